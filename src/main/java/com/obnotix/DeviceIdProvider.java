/*
 * Reads the phone's IMEI and SIM state through the telephony service that CommonUtil.systemService
 * returns; getSimState also gives 0 when that service is missing.
 */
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

    /** 1 when a SIM is in and ready, else 0. */
    static int getSimState(Context context) {
        TelephonyManager tm = (TelephonyManager) CommonUtil.systemService(context, "phone");
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }
}
