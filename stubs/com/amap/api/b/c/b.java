package com.amap.api.b.c;

/**
 * Stand-in for the geocode search SDK's point: latitude and longitude.
 */
public class b {
    public final double lat, lng;

    public b(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
