package com.obnotix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import org.json.JSONObject;

/** The device's Wi-Fi: scans, their results and the connected network. */
final class WifiScanner {
    private final WifiManager wifiManager;
    private JSONObject extras;
    private boolean ignoreWifi;

    WifiScanner(Context context, WifiManager wifiManager, JSONObject extras) {
        this.wifiManager = wifiManager;
        this.extras = extras;
    }

    void setExtraParams(JSONObject extras) {
        this.extras = extras;
    }

    /** While set, Wi-Fi counts as off and no scans are made. */
    void setIgnoreWifi(boolean ignore) {
        this.ignoreWifi = ignore;
    }

    boolean isEnabled() {
        return !ignoreWifi && wifiManager != null && wifiManager.isWifiEnabled();
    }

    WifiInfo latestInfo() {
        return wifiManager.getConnectionInfo();
    }

    List<ScanResult> scanResults() {
        return wifiManager.getScanResults();
    }

    boolean requestScan() {
        return isEnabled() && wifiManager.startScan();
    }

    /** The active scan that systems before API 18 offer under a hidden name. */
    boolean startActiveScan() throws Exception {
        return isEnabled() && Boolean.TRUE.equals(ReflectCaller.invoke(wifiManager, "startScanActive"));
    }

    boolean isConnected(ConnectivityManager connectivity) {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}
