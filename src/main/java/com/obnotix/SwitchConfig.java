package com.obnotix;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The switches the SDK's server hands out (version "ver", "collector", "offline", "offdata",
 * "cachetime" in seconds), kept in the engine's preferences between runs.
 */
final class SwitchConfig {
    static final String CONFIG_URL = "http://apiinit.location.example/sdk/config";
    private static volatile JSONObject switches = new JSONObject();

    private SwitchConfig() {
    }

    /** Takes the switches stored by the last load. */
    static void init(Context context) {
        try {
            switches = new JSONObject(context.getSharedPreferences("pref", 0).getString("switches", "{}"));
        } catch (Throwable t) {
            ErrorLogger.log(t, "SwitchConfig", "init");
        }
    }

    /** Fetches the switches for this app and stores them; on failure the stored ones stay. */
    static void load(Context context) {
        try {
            byte[] data = UploadHelper.fetch(CONFIG_URL + "?key=" + CommonUtil.appKey(context), null);
            String text = new String(data, StandardCharsets.UTF_8);
            switches = new JSONObject(text);
            context.getSharedPreferences("pref", 0).edit().putString("switches", text).apply();
        } catch (Throwable t) {
            ErrorLogger.log(t, "SwitchConfig", "load");
        }
    }

    static int authVersion() {
        return switches.optInt("ver", -1);
    }

    static boolean isCollectorEnabled() {
        return switches.optBoolean("collector", false);
    }

    static boolean isOfflineEnabled() {
        return switches.optBoolean("offline", false);
    }

    /** Whether the offline locator's data may be used. */
    static boolean isOfflineAvailable() {
        return switches.optBoolean("offdata", false);
    }

    /** Whether a fix made at time (ms) is young enough to be served again. */
    static boolean isCacheValid(long time) {
        return CommonUtil.nowMillis() - time < switches.optLong("cachetime", 30) * 1000L;
    }
}
