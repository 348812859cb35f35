package com.obnotix;

import android.content.Context;
import android.content.SharedPreferences;

import com.location.core.data.model.LocationResult;

import org.json.JSONObject;

/** The last good fix per cell key, kept in the engine's preferences between runs. */
final class LocationHistory {
    private static final LocationHistory INSTANCE = new LocationHistory();
    private JSONObject history = new JSONObject();

    static LocationHistory getInstance() {
        return INSTANCE;
    }

    synchronized void init(Context context) {
        try {
            history = new JSONObject(prefs(context).getString("history", "{}"));
        } catch (Throwable t) {
            ErrorLogger.log(t, "LocationHistory", "init");
        }
    }

    /** Stores a valid fix under its cell key; at most 20 keys are kept, the oldest go first. */
    synchronized void record(Context context, String cellKey, LocationResult result) {
        if (context == null || cellKey == null || !CommonUtil.isValidResult(result)) {
            return;
        }
        try {
            history.remove(cellKey);
            if (history.length() >= 20) {
                history.remove(history.keys().next());
            }
            history.put(cellKey, result.getLocation(1));
            prefs(context).edit().putString("history", history.toString()).apply();
        } catch (Throwable t) {
            ErrorLogger.log(t, "LocationHistory", "record");
        }
    }

    synchronized void clear() {
        history = new JSONObject();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }
}
