package com.obnotix;

import android.content.Context;

/** The crash handler's base: the one instance, the handler it replaced, and the record hooks. */
public abstract class BaseCrashHandler {
    protected static BaseCrashHandler instance;
    protected Thread.UncaughtExceptionHandler defaultHandler;
    protected boolean installed;

    protected abstract void runAsync(Context context, SdkInfo sdkInfo, boolean firstRun);

    protected abstract void writeLog(SdkInfo sdkInfo, String className, String method);

    protected abstract void writeError(Throwable error, int errorType, String className, String method);

    /** Records an error of the SDK itself (type 1); before init it is dropped. */
    public static void logError(Throwable error, String className, String method) {
        BaseCrashHandler handler = instance;
        if (handler != null) {
            handler.writeError(error, 1, className, method);
        }
    }
}
