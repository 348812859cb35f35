/*
 * Records uncaught crashes and reported errors through LogUploader, then passes each crash on to
 * whatever default handler was installed before. It also saves SDK info and upload flags on one
 * shared background thread. init builds a single shared instance, kept in the inherited instance
 * field. Later init calls only queue the SDK-info save, with installed cleared, so the flag reset
 * and log check run only when the constructor in that same call installed this handler. recordLog
 * and recordError do nothing until init has run, and shutdown stops the executor, may restore the
 * earlier handler and drops the instance.
 */
package com.obnotix;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class CrashHandler extends BaseCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Static, so it is shared by every init call; getExecutor recreates it after shutdown has
     * stopped it.
     */
    private static ExecutorService executor;
    Context    context;

    private CrashHandler(Context context) {
        this.context = context;
        // Registers a listener that uploads stored logs when network work completes.
        ListenerRegistry.register(new LogNetListener(context));
        try {
            // The current default is captured before it is replaced so that uncaughtException and
            // shutdown can chain back to it.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultHandler == null) {
                Thread.setDefaultUncaughtExceptionHandler(this);
                installed = true;
            } else if (defaultHandler.toString().indexOf("com.amap.api") != -1) {
                // Another handler of the same SDK is already installed; leave it in place
                installed = false;
            } else {
                Thread.setDefaultUncaughtExceptionHandler(this);
                installed = true;
            }
        } catch (Throwable e) {
            // Failures during installation are printed and swallowed, and installed keeps whatever
            // value it already had.
            e.printStackTrace();
        }
    }

    /**
     * A null SDK info, or a null or empty name, throws; any later failure is only printed, and the
     * returned instance is null if the constructor never completed.
     */
    public static synchronized CrashHandler init(Context context, SdkInfo sdkInfo) throws InvalidSdkException {
        if (sdkInfo == null) {
            throw new InvalidSdkException("sdk info is null");
        } else if (sdkInfo.getName() == null || "".equals(sdkInfo.getName())) {
            throw new InvalidSdkException("sdk name is invalid");
        }

        try {
            if (instance == null) {
                instance = new CrashHandler(context);
            } else {
                // Clearing installed makes runAsync's firstRun false, which skips the flag reset
                // and the log check for every call after the first.
                instance.installed = false;
            }
            instance.runAsync(context, sdkInfo, instance.installed);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return (CrashHandler) instance;
    }

    public static synchronized void shutdown() {
        try {
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (instance != null) {
                // The earlier handler is restored only while this object is still the default; a
                // handler set by other code afterwards is left in place, and with no earlier
                // handler the default keeps pointing here.
                if (Thread.getDefaultUncaughtExceptionHandler() == instance && instance.defaultHandler != null) {
                    Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
                }
                instance = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void runAsync(final Context context, final SdkInfo sdkInfo, final boolean firstRun) {
        try {
            // getExecutor recreates a shut-down executor, so this check fails only if creating one
            // threw.
            ExecutorService service = getExecutor();
            if (service != null && !service.isShutdown()) {
                service.submit(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Work is locked on the main looper object, the same lock the check
                            // strategies hold, so reads and writes of the stored flags do not
                            // interleave.
                            synchronized (Looper.getMainLooper()) {
                                new SdkInfoUploader(context, true).save(sdkInfo);
                            }
                            if (firstRun) {
                                synchronized (Looper.getMainLooper()) {
                                    SettingsStore settingsStore = new SettingsStore(context);
                                    // All three flags are set true; the first-launch and SIM-check
                                    // strategies each consume their own flag by setting it back to
                                    // false.
                                    UploadFlags flags = new UploadFlags();
                                    flags.setExtraUpload(true);
                                    flags.setFirstLaunchUpload(true);
                                    flags.setSimCheckUpload(true);
                                    settingsStore.save(flags);
                                }
                                LogUploader.checkAndUpload(CrashHandler.this.context);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (RejectedExecutionException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the executor lazily, and again after shutdown; a creation failure is printed and the
     * old or null value is returned.
     */
    public static synchronized ExecutorService getExecutor() {
        try {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return executor;
    }

    /**
     * Static entry points; calls made before init or after shutdown are dropped.
     */
    public static void recordLog(SdkInfo sdkInfo, String className, String method) {
        if (instance != null) {
            instance.writeLog(sdkInfo, className, method);
        }
    }

    public static void recordError(Throwable error, String className, String method) {
        if (instance != null) {
            // Reported errors use type 1, while uncaught crashes use type 0 with no class or
            // method.
            instance.writeError(error, 1, className, method);
        }
    }

    @Override
    protected final void writeLog(SdkInfo sdkInfo, String className, String method) {
        LogUploader.saveLog(context, sdkInfo, className, method);
    }

    @Override
    protected final void writeError(Throwable error, int errorType, String className, String method) {
        LogUploader.saveError(context, error, errorType, className, method);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            // A null throwable is ignored completely and is neither recorded nor forwarded.
            writeError(throwable, 0, null, null);
            if (defaultHandler != null) {
                try {
                    // The default goes back to the earlier handler before delegating, so any
                    // further uncaught exception goes straight to it.
                    Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                } catch (Throwable ignored) {
                }
                // The earlier handler decides what happens next; with no earlier handler this
                // method simply returns after recording.
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
