package com.obnotix;

import android.location.Location;
import android.location.LocationListener;

/** Told of the system's fixes while the service is bound to them; marks the service ready (errorCode 0). */
final class ScanListener implements LocationListener {
    private final LocationService service;

    ScanListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        service.errorCode = 0;
    }
}
