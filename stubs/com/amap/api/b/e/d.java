package com.amap.api.b.e;

/**
 * Stand-in for the geocode search SDK's listener: a(g) gets the result on the main thread.
 */
public interface d {
    void a(g result);
}
