/*
 * Writes straight into the LocationService's fields, so scanResults is shared with whatever code
 * reads it under the same scanLock.
 */
package com.obnotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/** Hands new scan results to the service and drops its Wi-Fi state when Wi-Fi goes off. */
final class WifiStateReceiver extends BroadcastReceiver {
    private final LocationService service;

    WifiStateReceiver(LocationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // The scanner is read once into a local, so the null check and the scanResults call
            // use the same object.
            WifiScanner scanner = service.wifiScanner;
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) && scanner != null) {
                List<ScanResult> results = scanner.scanResults();
                // Clearing and refilling inside one lock means a reader holding scanLock never
                // sees a half-filled list; a null result from the system leaves it empty.
                synchronized (service.scanLock) {
                    service.scanResults.clear();
                    if (results != null) {
                        service.scanResults.addAll(results);
                    }
                }
                service.lastScanRequestTime = CommonUtil.nowMillis();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                    && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED) {
                service.clearWifiState();
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "WifiStateReceiver", "onReceive");
        }
    }
}
