package com.solsanor.onesafe.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String helpers used across the application: emptiness tests, UTF-8 conversions and the
 * resource-name form of a text (the key under which its translation is looked up in strings.xml).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true if the text is not null and not empty
     */
    public static boolean hasLength(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * @return true if the text is not null and holds at least one character that isn't whitespace
     */
    public static boolean hasText(CharSequence text) {
        if (!hasLength(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe equality of two strings (two nulls are equal).
     */
    public static boolean equal(String value1, String value2) {
        return value1 == null ? value2 == null : value1.equals(value2);
    }

    /**
     * @return the UTF-8 bytes of the string, or null for null
     */
    public static byte[] getBytes(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the string decoded from UTF-8 bytes, or null for null
     */
    public static String toString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * @return the value, or the default value when it is null
     */
    public static String getStringValue(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Turns a text into its resource name: lower case, every run of characters other than letters
     * and digits replaced by one underscore, no underscore at either end
     * ("Card Holder" gives "card_holder", "can't" gives "can_t"). A resource name is left unchanged.
     *
     * @return the resource name, or null for null
     */
    public static String generateResourceKey(String text) {
        if (text == null) {
            return null;
        }
        String key = text.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "_");
        int start = 0;
        int end = key.length();
        while (start < end && key.charAt(start) == '_') {
            start++;
        }
        while (end > start && key.charAt(end - 1) == '_') {
            end--;
        }
        return key.substring(start, end);
    }

    /**
     * Looks the text up as a string resource (by its resource name) and returns the translation;
     * a text without a resource is returned as it is.
     */
    public static String getStringResourceByName(Context context, String name) {
        if (!hasText(name)) {
            return name;
        }
        int resId = context.getResources().getIdentifier(generateResourceKey(name), "string",
                context.getPackageName());
        return resId != 0 ? context.getString(resId) : name;
    }
}
