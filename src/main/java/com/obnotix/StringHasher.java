/*
 * A static-only digest helper; the private constructor keeps it from being instantiated.
 */
package com.obnotix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class StringHasher {
    private StringHasher() {
    }

    /** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
    static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and prints a negative byte as its unsigned value, so
                // each of MD5's 16 bytes gives two characters: always 32 in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
