/*
 * Its state fields are volatile because start and the setters run on the caller's thread, the
 * request steps run on ServiceHelper's handler thread, and delivery runs on the main looper.
 * started and once together decide whether another NetWorkTask gets queued, and result carries
 * each fix from the handler thread to the main one.
 */
package com.obnotix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.a;
import com.amap.api.location.e;
import com.location.core.data.model.LocationResult;

import org.json.JSONObject;

/**
 * Runs the location client's requests on the engine's thread (each run is a NetWorkTask): the first
 * starts the crash handler and LocationService, every one asks it to locate; each result goes to the listener on the main
 * thread as an a. In once mode a start gives one fix; otherwise fixes follow every two seconds.
 */
public final class LocationManager {
    private static final long INTERVAL = 2000L;
    final Context context;
    final LocationService service = new LocationService();
    final boolean waitingForStart = true;
    volatile boolean firstRequest = true;
    private volatile boolean started;
    private volatile boolean once;
    private volatile JSONObject extras = new JSONObject();
    private volatile e listener;
    private volatile LocationResult result;
    private final Handler main;

    public LocationManager(Context context) {
        // Only the application context is kept, so the manager holds no reference to an activity.
        this.context = context.getApplicationContext();
        main = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // listener is read once, so a setListener call between the check and the call
                // cannot change the target.
                e target = listener;
                // Only what 1 carries a fix; other codes are ignored, and with no listener the
                // result is dropped.
                if (message.what == 1 && target != null) {
                    target.a(toFix((LocationResult) message.obj));
                }
            }
        };
    }

    public void setListener(e listener) {
        this.listener = listener;
    }

    /** extras are LocationService's extra parameters ("reversegeo", "isLocationCacheEnable", ...). */
    public void setOptions(boolean once, JSONObject extras) {
        this.once = once;
        this.extras = extras;
    }

    public void start() {
        // In repeating mode a second start is ignored while fixes already recur; in once mode each
        // start queues one more request.
        if (started && !once) {
            return;
        }
        started = true;
        ServiceHelper.getInstance().handler().post(new NetWorkTask(this));
    }

    boolean isStarted() {
        return started;
    }

    boolean shouldRequest() {
        return started && listener != null;
    }

    static void initRequest(LocationManager manager) throws InvalidSdkException {
        CrashHandler.init(manager.context, ErrorLogger.baseSdkInfo());
        LocationService service = manager.service;
        service.setExtraParams(manager.extras);
        service.start(manager.context);
        service.initAuth(manager.context);
        service.startCollector();
        service.startUploadTimer();
    }

    static void startRequest(LocationManager manager) throws Exception {
        manager.service.setExtraParams(manager.extras);
        // Extras are set again on every request so a later setOptions reaches the next locate; the
        // filtered result, not the raw fix, is kept.
        manager.result = manager.service.filterLocation(manager.service.locate());
        if (manager.once) {
            // Clearing started lets the next start queue a fresh request.
            manager.started = false;
        } else {
            // The next request is queued 2000 ms after this one ends, so the period is two seconds
            // plus the time locate takes.
            ServiceHelper.getInstance().handler().postDelayed(new NetWorkTask(manager), INTERVAL);
        }
    }

    static void sendMessage(LocationManager manager, int what) {
        // The message carries the result stored by the last startRequest; before the first one it
        // is null.
        manager.main.obtainMessage(what, manager.result).sendToTarget();
    }

    private static a toFix(LocationResult result) {
        // The fix starts from the provider, set copies the result, and then each address field is
        // copied across.
        a fix = new a(result.getProvider());
        fix.set(result);
        fix.c(result.getCountry());
        fix.f(result.getProvince());
        fix.g(result.getCity());
        fix.h(result.getDistrict());
        fix.l(result.getRoad());
        fix.k(result.getPoiName());
        fix.e(result.getAddress());
        return fix;
    }
}
