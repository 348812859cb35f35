/*
 * Base64 helpers using Android's codec with NO_WRAP, so encoded text has no line breaks.
 */
package com.obnotix;

import android.util.Base64;

final class Base64Util {
    private Base64Util() {
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
