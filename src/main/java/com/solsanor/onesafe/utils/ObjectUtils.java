/*
 * Null-tolerant helpers: equality checks that treat two nulls as equal and a single null as
 * unequal, a max for nullable Floats, null defaulting, a null-or-empty byte array test, and a
 * sleep that logs a banner first.
 */
package com.solsanor.onesafe.utils;

import com.dd.plist.NSDictionary;

import java.util.Arrays;
import java.util.Date;

/**
 * Utility class for generic objects
 */
public class ObjectUtils {
    private ObjectUtils() {

    }

    /**
     * Check if two dates are equal :
     *      - both null : equal = true
     *      - one null only : equal = false
     *      - one get same date : equal = true
     * @param value1 Date
     * @param value2 Date
     * @return boolean
     */
    public static boolean equal (Date value1, Date value2){
        if (value1 == null && value2 == null)
            return true;
        if (value1 == null && value2 != null)
            return false;
        if(value1 != null && value2 == null)
            return false;
        return value1.equals(value2);
    }

    /**
     * Returns 0 when both are null and the non-null value when only one is set; otherwise
     * Float.compareTo decides, which ranks NaN above every number and -0.0 below 0.0, so max(-0f,
     * 0f) gives 0f.
     */
    public static Float max(Float value1, Float value2) {
        if (value1 == null && value2 == null) {
            return Float.valueOf(0f);
        }

        if (value1 != null && value2 == null) {
            return value1;
        }

        if (value1 == null && value2 != null) {
            return value2;
        }

        int comp = value1.compareTo(value2);

        if (comp <= 0) {
            if (comp < 0) {
                return value2;
            } else {
                // Equal values return value1.
                return value1;
            }
        }

        return value1;
    }

    /**
     * Overload resolution uses the static argument types, so byte arrays passed as Object end up
     * here and are compared by reference, not by content.
     */
    public static boolean equal (Object value1, Object value2) {
        if (value1 == null && value2 == null)
            return true;
        if (value1 == null && value2 != null)
            return false;
        if(value1 != null && value2 == null)
            return false;
        return value1.equals(value2);
    }

    /**
     * Check if two byte array are equal :
     *      - both null : equal = true
     *      - one null only : equal = false
     *      - check tab content
     * @param value1 byte[]
     * @param value2 byte[]
     */
    public static boolean equal (byte[] value1, byte[] value2) {
        if (value1 == null && value2 == null)
            return true;
        if (value1 == null && value2 != null)
            return false;
        if(value1 != null && value2 == null)
            return false;
        // Arrays.equals requires the same length and equal bytes at every index.
        return Arrays.equals(value1, value2);
    }

    public static boolean isEmpty(byte[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean equal(NSDictionary dico1, NSDictionary dico2){
        if (dico1 == null && dico2 == null)
            return true;

        if(dico1 == null && dico2 != null){
            return false;
        }

        if(dico1 != null && dico2 == null){
            return false;
        }

        return dico1.equals(dico2);
    }

    public static float getValue(Float nullableFloat, float defaultValue) {
        if(nullableFloat != null) {
            return nullableFloat.floatValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Logs the message at error level between star banners, then blocks for time milliseconds.
     */
    public static void threadSleep(String TAG, String message, int time) {
        try {
            OSLog.e(TAG, "********************************** " + message + " **********************************");
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the sleep
            // ends early in that case.
            Thread.currentThread().interrupt();
        }
    }
}
