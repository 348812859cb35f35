/*
 * Allows an upload at most once per process, and only while the stored first-launch flag is still
 * set, consuming that flag when it allows one. Keys are hashes of the SDK name plus the formatted
 * current time.
 */
package com.obnotix;

import android.content.Context;
import android.os.Looper;

import java.util.Date;
import java.util.List;

public final class FirstLaunchStrategy extends BaseCheckStrategy {
    /**
     * Static, so the once-per-process rule holds across every instance.
     */
    private static boolean firstRun = true;

    protected FirstLaunchStrategy(int type) {
        super(type);
    }

    @Override
    protected final boolean isAllowed(Context context) {
        boolean allowed = true;

        if (firstRun) {
            // The flag is cleared before the store is read, so every later call returns false even
            // if loading fails.
            firstRun = false;
            synchronized (Looper.getMainLooper()) {
                SettingsStore settingsStore = new SettingsStore(context);
                UploadFlags flags = settingsStore.load();
                // With no stored flags, the upload is still allowed.
                if (flags != null) {
                    if (flags.isFirstLaunchUpload()) {
                        flags.setFirstLaunchUpload(false);
                        settingsStore.save(flags);
                    } else {
                        allowed = false;
                    }
                }
            }
        } else {
            allowed = false;
        }
        return allowed;
    }

    @Override
    protected final String generateKey(String sdkName) {
        // The key changes whenever the formatted time value changes, for the same SDK name.
        return StringHasher.hash(sdkName + (TimeFormatter.format(new Date().getTime())));
    }

    @Override
    protected final String filterSdks(List<SdkInfo> sdkInfoList) {
        return null;
    }
}
