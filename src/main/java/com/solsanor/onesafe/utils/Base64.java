package com.solsanor.onesafe.utils;

/**
 * Base64 decoding of the texts found in property lists (which may be split over lines).
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * @return the bytes encoded in the Base64 text (line breaks and spaces are ignored)
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
