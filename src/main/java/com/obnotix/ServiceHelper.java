package com.obnotix;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/** The engine's background thread, on which the location manager's requests run. */
final class ServiceHelper {
    private static final ServiceHelper INSTANCE = new ServiceHelper();
    private HandlerThread thread;
    private Handler handler;

    static ServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The thread's handler; a new thread is started after stop. */
    synchronized Handler handler() {
        if (thread == null) {
            thread = new HandlerThread("LocationWorker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Ends the thread once its current task is done. */
    synchronized void stop(Context context) {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
