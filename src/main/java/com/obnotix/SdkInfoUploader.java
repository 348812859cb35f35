/*
 * Stores one name-to-version entry per SDK as a JSON object under "sdks", in the same preferences
 * file that holds the log records.
 */
package com.obnotix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** Keeps the SDKs that started the crash handler (name and version); the log reports list them. */
final class SdkInfoUploader {
    private final SharedPreferences prefs;
    private final boolean replace;

    /** With replace set, a saved SDK's stored version is overwritten. */
    SdkInfoUploader(Context context, boolean replace) {
        this.prefs = context.getSharedPreferences(LogUploader.PREFS, 0);
        this.replace = replace;
    }

    void save(SdkInfo info) {
        JSONObject sdks = stored();
        try {
            // Without replace, the first version saved for a name stays; e.g. with "Location"
            // stored at 2.8.0, saving 2.9.0 changes it only when replace is set.
            if (replace || !sdks.has(info.getName())) {
                sdks.put(info.getName(), info.getVersion());
                prefs.edit().putString("sdks", sdks.toString()).commit();
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "SdkInfoUploader", "save");
        }
    }

    List<SdkInfo> load() {
        List<SdkInfo> list = new ArrayList<SdkInfo>();
        JSONObject sdks = stored();
        for (Iterator<String> names = sdks.keys(); names.hasNext(); ) {
            String name = names.next();
            list.add(new SdkInfo(name, sdks.optString(name)));
        }
        return list;
    }

    private JSONObject stored() {
        try {
            return new JSONObject(prefs.getString("sdks", "{}"));
        } catch (Throwable t) {
            // Unreadable stored text reads as empty, so load then returns no SDKs and the next
            // save writes only its own entry.
            return new JSONObject();
        }
    }
}
