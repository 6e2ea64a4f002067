package com.solsanor.onesafe.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that fits in the preferences and back
 * (Java serialisation, written as hexadecimal text).
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    /**
     * @return the object serialised as hexadecimal text ("" for null)
     */
    public static String serialize(Serializable object) throws IOException {
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16));
            builder.append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }

    /**
     * @return the object read back from {@link #serialize(Serializable)}'s text (null for an empty text)
     */
    public static Object deserialize(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(text.charAt(2 * i), 16) << 4) + Character.digit(text.charAt(2 * i + 1), 16));
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
