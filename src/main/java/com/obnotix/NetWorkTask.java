/*
 * Runnable that starts network location requests once the manager is started or no longer waiting
 * for start. Otherwise it waits two seconds and returns without retrying itself.
 */
package com.obnotix;

final class NetWorkTask implements Runnable {
    final LocationManager locationManager;

    NetWorkTask(LocationManager manager) {
        this.locationManager = manager;
    }

    @Override
    public final void run() {
        try {
            if (locationManager.isStarted() || !locationManager.waitingForStart) {
                if (locationManager.firstRequest) {
                    // The flag is cleared before initRequest runs, so a failing initialisation is
                    // not attempted again.
                    locationManager.firstRequest = false;
                    LocationManager.initRequest(locationManager);
                }
                // The request is started and message 1 is sent only when shouldRequest approves.
                if (locationManager.shouldRequest()) {
                    LocationManager.startRequest(locationManager);
                    LocationManager.sendMessage(locationManager, 1);
                }
                return;
            }
            try {
                // An interruption during the two-second wait is ignored, and run then ends.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, "AMapLocationManager$NetWorkTask", "run");
        }
    }
}
