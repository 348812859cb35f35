package com.obnotix;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.location.core.data.model.LocationResult;

/**
 * The service's way to the system's own location service: bound, it hears the passive provider's
 * fixes; its last fix stands in when neither cells nor Wi-Fi give a key.
 */
final class ServiceBinder {
    private final android.location.LocationManager locationManager;
    private ScanListener listener;
    private boolean bound;

    ServiceBinder(Context context) {
        locationManager = (android.location.LocationManager) CommonUtil.systemService(context, Context.LOCATION_SERVICE);
    }

    void setListener(ScanListener listener) {
        this.listener = listener;
    }

    void bind() throws SecurityException {
        if (!bound && listener != null) {
            locationManager.requestLocationUpdates(android.location.LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener,
                    Looper.getMainLooper());
            bound = true;
        }
    }

    void unbind() {
        if (bound) {
            locationManager.removeUpdates(listener);
            bound = false;
        }
    }

    void release() {
        unbind();
        listener = null;
    }

    /** The system's last passive fix, or null. */
    LocationResult getLastLocation() throws SecurityException {
        Location last = locationManager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);
        if (last == null) {
            return null;
        }
        LocationResult result = new LocationResult();
        result.set(last);
        result.setProvider("lbs");
        return result;
    }
}
