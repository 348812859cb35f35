/*
 * Allows an upload at most once per process, only when the SIM state equals 1 and the stored
 * SIM-check flag is still set; the flag is then cleared. A missing stored record still allows it.
 */
package com.obnotix;

import android.content.Context;
import android.os.Looper;

import java.util.List;

public final class SimCheckStrategy extends BaseCheckStrategy {
    private static boolean firstRun = true;

    protected SimCheckStrategy(int type) {
        super(type);
    }

    @Override
    protected final boolean isAllowed(Context context) {
        int simStatus;
        boolean allowed = true;

        // firstRun is consumed only when the SIM state is 1, so calls made while it differs leave
        // the one allowed check for later.
        if (DeviceIdProvider.getSimState(context) != 1) {
            simStatus = -1;
        } else if (firstRun) {
            simStatus = 0;
            firstRun = false;
        } else {
            simStatus = -1;
        }

        if (simStatus != 0) {
            allowed = false;
        } else {
            // Locked on the main looper object, like the other flag writers, so this
            // read-modify-write does not race them.
            synchronized (Looper.getMainLooper()) {
                SettingsStore store = new SettingsStore(context);
                UploadFlags flags = store.load();
                if (flags != null) {
                    if (flags.isSimCheckUpload()) {
                        flags.setSimCheckUpload(false);
                        store.save(flags);
                    } else {
                        allowed = false;
                    }
                }
            }
        }
        return allowed;
    }

    @Override
    protected final String filterSdks(List<SdkInfo> list) {
        return null;
    }
}
