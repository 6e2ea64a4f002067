/*
 * Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback (Google Play Licensing
 * library, not served by Maven Central): the three answers of a licence check. Only the members the
 * app calls.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    /** The licence server allows use of the app; reason is a Policy code. */
    void allow(int reason);

    /** The licence server refuses use of the app; reason is a Policy code. */
    void dontAllow(int reason);

    /** The check could not be made; errorCode says why (1..6). */
    void applicationError(int errorCode);
}
