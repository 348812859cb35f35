package com.data.carrier_v4;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the data-collector plug-in that LocationService loads by name. Started, it records
 * the device's Wi-Fi scan at each locate; the engine's upload timer wraps its own record in, takes
 * the pending records as one report, uploads it and reports the outcome back.
 */
public final class CollectorManager {
    private final WifiManager wifiManager;
    private final List<String> pending = new ArrayList<>();
    private boolean started;
    private int inReport;
    private int uploaded;
    private int failures;

    public CollectorManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public synchronized void start() {
        started = true;
        collect();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void destroy() {
        started = false;
        pending.clear();
    }

    /** Called at each locate: records the current scan; returns the number of records uploaded so far. */
    public synchronized int getColUpHist() {
        if (started) {
            collect();
        }
        return uploaded;
    }

    public String getInnerString(String key) {
        return "version".equals(key) ? "1.0" : null;
    }

    public synchronized void callBackWrapData(String record) {
        pending.add(record);
    }

    /** The pending records as one JSON array, or null when none are left. */
    public synchronized byte[] getReportDate() {
        inReport = pending.size();
        return inReport == 0 ? null : ("[" + String.join(",", pending) + "]").getBytes(StandardCharsets.UTF_8);
    }

    /** With an id from the server the report's records are done; returns the failures in a row. */
    public synchronized int setUploadResult(String csid, int code) {
        if (csid == null || csid.isEmpty()) {
            return ++failures;
        }
        pending.subList(0, Math.min(inReport, pending.size())).clear();
        uploaded += inReport;
        failures = 0;
        return failures;
    }

    public synchronized int getLeftUploadNum() {
        return pending.size();
    }

    private void collect() {
        List<ScanResult> scans = wifiManager.getScanResults();
        if (scans == null || scans.isEmpty()) {
            return;
        }
        try {
            JSONArray wifis = new JSONArray();
            for (ScanResult scan : scans) {
                wifis.put(new JSONObject().put("bssid", scan.BSSID).put("level", scan.level));
            }
            pending.add(new JSONObject().put("t", System.currentTimeMillis()).put("wifi", wifis).toString());
        } catch (JSONException ignored) {
        }
    }
}
