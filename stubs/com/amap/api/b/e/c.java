package com.amap.api.b.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import geocode.Places;

/**
 * Stand-in for the geocode search SDK's search: a(f) looks the query's point up in the table of
 * {@link Places} (its nearest place) and hands the result to the listener on the main thread.
 */
public class c {
    private d listener;

    public c(Context context) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(f query) {
        final g result = new g(Places.nearest(query.point.lat, query.point.lng, Double.MAX_VALUE));
        final d to = listener;
        new Handler(Looper.getMainLooper()).post(() -> to.a(result));
    }
}
