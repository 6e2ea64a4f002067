/*
 * Stand-in for com.google.android.vending.licensing.LicenseChecker (Google Play Licensing library,
 * not served by Maven Central). There is no Google Play licence server here: like a server that
 * finds no licence, every check answers dontAllow(Policy.NOT_LICENSED). Only the members the app
 * calls.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /**
     * @param context the app context
     * @param policy the policy for the server's answers
     * @param encodedPublicKey the app's Base64 licensing public key
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Checks the licence: always refused.
     *
     * @param callback gets dontAllow(Policy.NOT_LICENSED)
     */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
