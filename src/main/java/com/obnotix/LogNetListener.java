/*
 * Uploads stored logs through LogUploader when network work completes, and logs any failure
 * instead of letting it propagate.
 */
package com.obnotix;

import android.content.Context;

final class LogNetListener implements NetCompleteListener {
    private Context context;

    LogNetListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onNetCompleted() {
        try {
            LogUploader.upload(this.context);
        } catch (Throwable e) {
            BaseCrashHandler.logError(e, "LogNetListener", "onNetCompleted");
        }
    }
}
