package com.obnotix;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The phone's identities. */
final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    static String imei(Context context) {
        return ((TelephonyManager) CommonUtil.systemService(context, "phone")).getImei();
    }
}
