package com.amap.api.location;

/** Told of each fix, on the main thread. */
public interface e {
    void a(a location);
}
