/*
 * Chained options: each setter returns this. mode starts as Battery_Saving, once and needAddress
 * start false.
 */
package com.amap.api.location;

import org.json.JSONException;
import org.json.JSONObject;

/** The client's options. */
public class c {
    d mode = d.Battery_Saving;
    boolean once;
    boolean needAddress;

    public c a(d mode) {
        this.mode = mode;
        return this;
    }

    /** One fix per start. */
    public c e() {
        once = true;
        return this;
    }

    /** Fixes come with their address. */
    public c g() {
        needAddress = true;
        return this;
    }

    /**
     * Only the address flag goes into the JSON, under "reversegeo"; mode and once are not
     * included.
     */
    JSONObject extras() {
        JSONObject extras = new JSONObject();
        try {
            extras.put("reversegeo", needAddress);
        } catch (JSONException ignored) {
        }
        return extras;
    }
}
