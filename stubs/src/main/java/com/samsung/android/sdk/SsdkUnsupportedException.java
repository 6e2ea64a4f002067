/*
 * Stand-in for com.samsung.android.sdk.SsdkUnsupportedException of the Samsung Pass SDK, which is
 * not served by any public repository. Thrown when the device or the SDK can't provide a feature;
 * the Spass stand-in of this folder always throws it, so Samsung fingerprint is reported unsupported.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    /** The device is not a Samsung device. */
    public static final int VENDOR_NOT_SUPPORTED = 0;

    private final int type;

    /**
     * @param message what is unsupported
     * @param type    the reason code, e.g. {@link #VENDOR_NOT_SUPPORTED}
     */
    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    /** @return the reason code given at construction */
    public int getType() {
        return type;
    }
}
