package com.obnotix;

import android.util.Log;

/** The engine's shared device facts and its error log, which the crash handler's store keeps. */
final class ErrorLogger {
    static String imei;
    static String imsi;
    static String cellExtra = "";
    /** Seconds between the collector's Wi-Fi scans. */
    static int scanInterval = 20;
    static volatile boolean serviceActive;

    private ErrorLogger() {
    }

    static SdkInfo baseSdkInfo() {
        return sdkInfo("Location", "2.8.0");
    }

    static SdkInfo sdkInfo(String name, String version) {
        return new SdkInfo(name, version);
    }

    static void log(Throwable error, String className, String method) {
        Log.w("Location", className + "." + method, error);
        CrashHandler.recordError(error, className, method);
    }
}
