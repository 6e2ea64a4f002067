/*
 * Stand-in for com.google.android.vending.licensing.Policy (Google Play Licensing library, not
 * served by Maven Central): turns licence server answers into allow or refuse. Only the answer code
 * the stand-in checker gives.
 */
package com.google.android.vending.licensing;

public interface Policy {

    /** The server says the user holds no licence for the app. */
    int NOT_LICENSED = 0x0231;
}
