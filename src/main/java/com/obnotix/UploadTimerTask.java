/*
 * Uploads collector data from the timer that LocationService.startUploadTimer runs every 2 s, once
 * 10 s have passed since start and while a Wi‑Fi connection exists. Each run passes a report code
 * to the collector as JSON, fetches the report bytes, uploads them through UploadHelper.writeData
 * and hands the returned csid back to the collector. The timer is cancelled when the upload quota
 * reaches zero, when the upload result is 3 or more, or when there is no Wi‑Fi connection after
 * the warm-up.
 */
package com.obnotix;

import java.util.TimerTask;

import org.json.JSONObject;

final class UploadTimerTask extends TimerTask {
    final LocationService service;
    /**
     * Fixed at 2 by the only constructor, so run always takes the case 2 branch of the switch.
     */
    final int type;

    UploadTimerTask(LocationService service) {
        this.service = service;
        this.type = 2;
    }

    @Override
    public final void run() {
        try {
            // Lowered to minimum priority so uploads compete least with other threads.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            long runTime = CommonUtil.nowMillis() - service.startTime;
            // A zero or unreadable quota cancels the timer, but the current run still continues.
            if (service.isCollectorReady() && service.leftUploadCount() == 0) {
                service.cancelTimers();
            }
            // Runs during the first 10 s after start do nothing.
            if (runTime >= 10000L) {
                if (service.hasWifiConnection()) {
                    // Starts at the Wi‑Fi default; case 2 sets another code when the Wi‑Fi
                    // connection still holds.
                    int reportCode = 674234367;
                    if (service.isCollectorReady() && SwitchConfig.isCollectorEnabled()) {
                        try {
                            switch (type) {
                                case 0:
                                    reportCode = 70254591;
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    if (service.hasWifiConnection()) {
                                        reportCode = 2083520511;
                                    }
                                    break;
                                default:
                                    reportCode = 70254591;
                                    break;
                            }
                            try {
                                // The collector receives the code in a small JSON object with keys
                                // e, d and u; a failure only prints the stack trace.
                                JSONObject data = new JSONObject();
                                data.put("e", 1);
                                data.put("d", reportCode);
                                data.put("u", 1);
                                ReflectCaller.invoke(service.collector, "callBackWrapData", data.toString());
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            Object reportDate;
                            try {
                                reportDate = ReflectCaller.invoke(service.collector, "getReportDate");
                            } catch (Throwable t) {
                                reportDate = null;
                            }
                            // The report bytes are uploaded, and the returned csid with the report
                            // code goes to setUploadResult. If that call throws, the result is set
                            // to 3, which cancels the timer below.
                            if (reportDate != null) {
                                String csid = UploadHelper.writeData((byte[]) reportDate, service.context, "https://collector.example/collection/writedata?ver=v1.0_ali&");
                                if (service.isCollectorReady()) {
                                    try {
                                        service.uploadResult = (Integer) ReflectCaller.invoke(service.collector, "setUploadResult", csid, reportCode);
                                    } catch (Throwable t) {
                                        service.uploadResult = 3;
                                    }
                                }
                            }
                            service.checkUploadQuota();
                            // The quota is checked again after the upload; an exhausted quota or
                            // an upload result of 3 or more stops further runs.
                            if (service.isCollectorReady() && service.leftUploadCount() == 0) {
                                service.cancelTimers();
                            } else {
                                if (service.uploadResult >= 3) {
                                    service.cancelTimers();
                                }
                            }
                        } catch (Throwable t) {
                            ErrorLogger.log(t, "APS", "up");
                        }
                    }
                } else {
                    // Losing the Wi‑Fi connection after the warm-up cancels the timer, and only
                    // another startUploadTimer call creates a new one.
                    service.cancelTimers();
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "timerTaskU run");
        }
    }
}
