/*
 * One bit per platform, so values combine with bitwise OR into a single byte; IOS | ANDROID gives
 * 0x5, and NONE sets no bits.
 */
package com.solsanor.onesafe.persistence;

public interface LBPreviewAvailability {

    public static final byte NONE = 0x0;
    public static final byte IOS = 0x1;
    public static final byte MAC = 0x2;
    public static final byte ANDROID = 0x4;
    public static final byte WINDOWS = 0x8;
    public static final byte WEB = 0x10;
}
