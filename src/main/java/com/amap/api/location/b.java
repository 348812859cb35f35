package com.amap.api.location;

import android.content.Context;

import com.obnotix.LocationManager;

/** The location client: it drives the engine's LocationManager. */
public class b {
    private final LocationManager manager;

    public b(Context context) {
        manager = new LocationManager(context);
    }

    public void a(e listener) {
        manager.setListener(listener);
    }

    public void a(c option) {
        manager.setOptions(option.once, option.extras());
    }

    /** Starts locating; in once mode each call gives one fix. */
    public void a() {
        manager.start();
    }
}
