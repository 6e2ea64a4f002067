/*
 * Stand-in for com.samsung.android.sdk.pass.Spass of the Samsung Pass SDK, which is not served by
 * any public repository. This stand-in stands for a device without Samsung Pass: initialize always
 * throws SsdkUnsupportedException and no feature is ever enabled, so the app takes its
 * BiometricPrompt path.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    /** Feature id of the fingerprint sensor. */
    public static final int DEVICE_FINGERPRINT = 0;

    private boolean initialized = false;

    /**
     * Checks that the device supports Samsung Pass.
     *
     * @param context any context
     * @throws SsdkUnsupportedException always: no Samsung Pass on this device
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not available on this device",
                SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
    }

    /**
     * @param feature a feature id such as {@link #DEVICE_FINGERPRINT}
     * @return false: no Samsung Pass feature is enabled here
     * @throws IllegalStateException when called before a successful initialize
     */
    public boolean isFeatureEnabled(int feature) {
        if (!initialized) {
            throw new IllegalStateException("Spass is not initialized");
        }
        return false;
    }
}
