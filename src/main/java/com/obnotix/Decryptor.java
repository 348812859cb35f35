package com.obnotix;

import java.nio.charset.StandardCharsets;

/** Opens the location server's answer, which comes Base64-encoded. */
final class Decryptor {
    private Decryptor() {
    }

    /** The decoded bytes, or null when the answer is not in the encoding. */
    static byte[] decrypt(byte[] data) {
        try {
            return Base64Util.decode(new String(data, StandardCharsets.US_ASCII).trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
