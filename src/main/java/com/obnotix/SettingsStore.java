/*
 * Persists the three UploadFlags booleans under fixed keys in the SharedPreferences file named by
 * LogUploader.PREFS; load rebuilds an UploadFlags from them and save writes all three back.
 */
package com.obnotix;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the UploadFlags in the log store's preferences. */
final class SettingsStore {
    private final SharedPreferences prefs;

    SettingsStore(Context context) {
        prefs = context.getSharedPreferences(LogUploader.PREFS, 0);
    }

    /** The stored flags, or null when none were ever saved. */
    UploadFlags load() {
        // save always writes all three keys together, so a missing flag_first means save never
        // ran, and null is returned instead of three false flags.
        if (!prefs.contains("flag_first")) {
            return null;
        }
        UploadFlags flags = new UploadFlags();
        flags.setExtraUpload(prefs.getBoolean("flag_extra", false));
        flags.setFirstLaunchUpload(prefs.getBoolean("flag_first", false));
        flags.setSimCheckUpload(prefs.getBoolean("flag_sim", false));
        return flags;
    }

    void save(UploadFlags flags) {
        // commit writes synchronously, so a load made right after sees these values.
        prefs.edit().putBoolean("flag_extra", flags.isExtraUpload()).putBoolean("flag_first", flags.isFirstLaunchUpload())
                .putBoolean("flag_sim", flags.isSimCheckUpload()).commit();
    }
}
