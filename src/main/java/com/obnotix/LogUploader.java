/*
 * Keeps a JSON array under "records" in the sdk_log preferences and posts it to the log server.
 * store trims and appends, checkAndUpload drops week-old records before calling upload, and upload
 * sends the whole array in one report. Each rewrite holds LOCK, so reading, changing and
 * committing the array never interleave between threads, and commit puts the array on disk before
 * the method returns.
 */
package com.obnotix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log store: crash (kind 0), error (kind 1) and log (kind 2) records, kept in preferences (at
 * most 50, the oldest go first) and uploaded to the SDK's log server when a check strategy allows.
 */
final class LogUploader {
    static final String PREFS = "sdk_log";
    static final String LOG_URL = "http://log.location.example/sdk/log";
    private static final int MAX_RECORDS = 50;
    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private static final long MAX_AGE = 7L * 24 * 3600 * 1000;
    private static final Object LOCK = new Object();

    private LogUploader() {
    }

    static void saveLog(Context context, SdkInfo sdkInfo, String className, String method) {
        // Log records hold the SDK's name and version under "sdk", e.g. "Location 2.8.0".
        store(context, 2, className, method, "sdk", sdkInfo.getName() + " " + sdkInfo.getVersion());
    }

    static void saveError(Context context, Throwable error, int errorType, String className, String method) {
        // errorType becomes the record's kind (0 crash or 1 error); the stack trace goes under
        // "trace".
        store(context, errorType, className, method, "trace", Log.getStackTraceString(error));
    }

    /** At start: drops records older than a week, then uploads the rest. */
    static void checkAndUpload(Context context) {
        synchronized (LOCK) {
            JSONArray records = records(context);
            JSONArray young = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                // Age is measured from the record's "ms" stamp; a record without one reads as 0
                // and is dropped.
                if (CommonUtil.nowMillis() - record.optLong("ms") < MAX_AGE) {
                    young.put(record);
                }
            }
            prefs(context).edit().putString("records", young.toString()).commit();
        }
        // upload runs after the lock is released and takes LOCK itself.
        upload(context);
    }

    /**
     * Uploads the stored records under the first strategy that allows it (first launch, then SIM
     * check); uploaded records are dropped. Without records no strategy is asked.
     */
    static void upload(Context context) {
        synchronized (LOCK) {
            JSONArray records = records(context);
            // An empty store returns before SdkInfoUploader or any strategy is asked.
            if (records.length() == 0) {
                return;
            }
            try {
                List<SdkInfo> sdks = new SdkInfoUploader(context, false).load();
                BaseCheckStrategy[] strategies = { new FirstLaunchStrategy(1), new SimCheckStrategy(2) };
                for (BaseCheckStrategy strategy : strategies) {
                    // A null report means this strategy allows no upload and the next is tried; if
                    // none allows one, the records stay.
                    JSONObject report = strategy.report(context, sdks);
                    if (report != null) {
                        report.put("records", records);
                        UploadHelper.fetch(LOG_URL, report.toString().getBytes(StandardCharsets.UTF_8));
                        JSONArray left = records(context);
                        JSONArray rest = new JSONArray();
                        // Records at indexes below the count that was sent are dropped and any
                        // beyond it are kept; e.g. 12 sent out of 12 stored leaves an empty array.
                        for (int i = records.length(); i < left.length(); i++) {
                            rest.put(left.get(i));
                        }
                        prefs(context).edit().putString("records", rest.toString()).commit();
                        return;
                    }
                }
            } catch (Throwable t) {
                // A failed send or strategy is only logged; the records stay stored for the next
                // upload.
                Log.w("Location", "log upload", t);
            }
        }
    }

    static JSONArray records(Context context) {
        try {
            return new JSONArray(prefs(context).getString("records", "[]"));
        } catch (Throwable t) {
            // Missing or unreadable stored text yields an empty array, so the next write replaces
            // it.
            return new JSONArray();
        }
    }

    private static void store(Context context, int kind, String className, String method, String name,
            String value) {
        synchronized (LOCK) {
            try {
                long now = CommonUtil.nowMillis();
                JSONArray records = records(context);
                JSONArray kept = new JSONArray();
                // Keeps at most the newest 49 so the appended record makes 50; e.g. with 50 stored
                // the copy starts at index 1 and index 0 is dropped.
                for (int i = Math.max(0, records.length() - MAX_RECORDS + 1); i < records.length(); i++) {
                    kept.put(records.get(i));
                }
                // Each record has its kind, class, method, a millisecond stamp, a formatted time
                // and one named value.
                kept.put(new JSONObject().put("kind", kind).put("class", className).put("method", method)
                        .put("ms", now).put("time", TimeFormatter.format(now)).put(name, value));
                prefs(context).edit().putString("records", kept.toString()).commit();
            } catch (JSONException e) {
                // On a JSON error nothing is written and the stored array stays as it was.
                Log.w("Location", "log store", e);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
