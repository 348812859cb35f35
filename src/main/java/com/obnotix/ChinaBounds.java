package com.obnotix;

/**
 * The area the location server gives addresses for (China and its offset box); a fix outside it
 * needs an address lookup of its own.
 */
public final class ChinaBounds {
    private ChinaBounds() {
    }

    public static boolean contains(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
