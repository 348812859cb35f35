package com.amap.api.location;

import android.content.Context;

/** Made with the app's context on each fix; it holds that context and nothing else. */
public class g {
    private final Context context;

    public g(Context context) {
        this.context = context;
    }
}
