package com.obnotix;

import java.util.TimerTask;

import org.json.JSONObject;

final class UploadTimerTask extends TimerTask {
    final LocationService service;
    final int type;

    UploadTimerTask(LocationService actv) {
        this.service = actv;
        this.type = 2;
    }

    @Override
    public final void run() {
        try {
            Thread.currentThread().setPriority(1);
            long runTime = CommonUtil.nowMillis() - service.startTime;
            if (service.isCollectorReady() && service.leftUploadCount() == 0) {
                service.cancelTimers();
            }
            if (runTime >= 10000L) {
                if (service.hasWifiConnection()) {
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
                                Object collector = service.collector;
                                JSONObject obj = new JSONObject();
                                obj.put("e", 1);
                                obj.put("d", reportCode);
                                obj.put("u", 1);
                                String payload = obj.toString();
                                ReflectCaller.invoke(collector, "callBackWrapData", payload);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            Object reportDate;
                            try {
                                reportDate = ReflectCaller.invoke(service.collector, "getReportDate");
                            } catch (Throwable t) {
                                reportDate = null;
                            }
                            if (reportDate != null) {
                                String csid = UploadHelper.writeData((byte[]) reportDate, service.context, "https://collector.example/collection/writedata?ver=v1.0_ali&");
                                if (service.isCollectorReady()) {
                                    try {
                                        Object o = ReflectCaller.invoke(service.collector, "setUploadResult", csid, reportCode);
                                        service.uploadResult = ((Integer) o);
                                    } catch (Throwable t) {
                                        service.uploadResult = 3;
                                    }
                                }
                            }
                            service.checkUploadQuota();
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
                    service.cancelTimers();
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "timerTaskU run");
        }
    }
}
