package com.amap.api.b.e;

import com.amap.api.b.c.b;

/**
 * Stand-in for the geocode search SDK's query: the point to look up and its coordinate type.
 */
public class f {
    final b point;
    final String type;

    public f(b point, String type) {
        this.point = point;
        this.type = type;
    }
}
