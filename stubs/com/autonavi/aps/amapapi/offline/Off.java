package com.autonavi.aps.amapapi.offline;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the offline-location plug-in that LocationService loads by name. Its offline data
 * is a table of access points it is given; it answers from them, else from the position a CDMA cell
 * broadcasts, else with the last online fix it was told of.
 */
public final class Off {
    private static final Map<String, double[]> DATA = new ConcurrentHashMap<>();
    private boolean started;
    private double[] cdma;
    private JSONObject lastLoc;

    public Off(Context context) {
    }

    /** Adds an access point to the offline data. */
    public static void put(String bssid, double lat, double lon, int radius) {
        DATA.put(bssid.toLowerCase(), new double[] {lat, lon, radius});
    }

    public synchronized void startOff(JSONObject extras, String cellKey) {
        started = true;
    }

    public synchronized void stopOff() {
        started = false;
    }

    public synchronized void destroy() {
        started = false;
        cdma = null;
        lastLoc = null;
    }

    /** The size of the offline data. */
    public int getOffDlHist() {
        return DATA.size();
    }

    public synchronized void setLastLoc(JSONObject location) {
        lastLoc = location;
    }

    public synchronized void resetPureOfflineCache() {
        lastLoc = null;
    }

    /** A CDMA station's position, in quarter seconds of arc. */
    public synchronized void setCdmaLatLon(int lat, int lon) {
        cdma = new double[] {lat / 14400.0, lon / 14400.0, 1000};
    }

    public synchronized void resetCdmaData() {
        cdma = null;
    }

    /** The answer as JSON; "{}" when there is none. */
    public synchronized String getPureOfflineLocation(String cellKey, String wifiKey, JSONObject extras, String cgi)
            throws JSONException {
        if (!started) {
            return "{}";
        }
        double lat = 0;
        double lon = 0;
        double radius = 0;
        int known = 0;
        for (String part : wifiKey.split("#")) {
            double[] ap = DATA.get(part.split(",")[0].toLowerCase());
            if (ap != null) {
                lat += ap[0];
                lon += ap[1];
                radius = Math.max(radius, ap[2]);
                known++;
            }
        }
        if (known > 0) {
            return position(lat / known, lon / known, radius).toString();
        } else if (cdma != null) {
            return position(cdma[0], cdma[1], cdma[2]).toString();
        }
        return lastLoc != null ? lastLoc.toString() : "{}";
    }

    private static JSONObject position(double lat, double lon, double radius) throws JSONException {
        return new JSONObject().put("lat", lat).put("lon", lon).put("radius", radius).put("retype", "offline");
    }
}
