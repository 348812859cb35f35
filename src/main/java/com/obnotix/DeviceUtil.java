/*
 * Reads the device's Android id from secure settings through the context's content resolver.
 */
package com.obnotix;

import android.content.Context;
import android.provider.Settings;

final class DeviceUtil {
    private DeviceUtil() {
    }

    /** The device's Android id. */
    static String deviceKey(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
