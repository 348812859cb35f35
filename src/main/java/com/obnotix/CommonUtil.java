package com.obnotix;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.location.core.data.model.LocationResult;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/** Small helpers of the engine: clocks, device facts, checks of results and scans. */
final class CommonUtil {
    private static final Random RANDOM = new Random();
    private static String appKey;

    private CommonUtil() {
    }

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    static long uptimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    static int sdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    static String deviceModel() {
        return Build.MODEL;
    }

    static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    static Object systemService(Context context, String name) {
        return context.getSystemService(name);
    }

    /** The app's key: its package name, remembered until clearCaches. */
    static String appKey(Context context) {
        if (appKey == null) {
            appKey = context.getPackageName();
        }
        return appKey;
    }

    static void clearCaches() {
        appKey = null;
    }

    static boolean hasKey(JSONObject json, String key) {
        return json != null && json.has(key);
    }

    /** The connected network's type, or -1 when there is none. */
    static int networkType(NetworkInfo info) {
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** The operator (MCC and MNC) the phone is registered with. */
    static String cellInfoStr(TelephonyManager tm) {
        return tm == null ? "" : tm.getNetworkOperator();
    }

    /** In airplane mode the radios are off; cells are then read on demand only. */
    static boolean isCellOnly(Context context) {
        return context != null
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Cache keys start with the language, as the answers' addresses are in it. */
    static String cellPrefix() {
        return Locale.getDefault().getLanguage();
    }

    /** Whether networks are sent under their names (in China) or under their index. */
    static boolean defaultWifiOrder() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    static boolean isValidScan(ScanResult scan) {
        return scan != null && !TextUtils.isEmpty(scan.BSSID) && !scan.BSSID.equals("00:00:00:00:00:00")
                && !scan.BSSID.contains(" :");
    }

    /** A result without error that holds a position. */
    static boolean isValidResult(LocationResult result) {
        return result != null && result.getCode() == 0 && (result.getLatitude() != 0 || result.getLongitude() != 0);
    }

    static int storedVersion(Context context) {
        return context.getSharedPreferences("pref", 0).getInt("auth_ver", -1);
    }

    static void saveAuthVersion(Context context, int version) {
        context.getSharedPreferences("pref", 0).edit().putInt("auth_ver", version).apply();
    }
}
