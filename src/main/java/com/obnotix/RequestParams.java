/*
 * Builds a URL-encoded form from every non-null instance field, so a field added to the class is
 * sent with every request under its own name.
 */
package com.obnotix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The fields of a location request; sent as a form under the field names. */
final class RequestParams {
    int reqType;
    String productId;
    String licenseKey;
    String model;
    String os;
    String appKey;
    String cdmaFlag;
    String fixedFlag;
    String reportFlag;
    String spareFlag;
    String reserveFlag;
    String extraFlag;
    String deviceKey;
    String imei;
    String imsi;
    String randomSeq;
    String mac;
    String sdkVersion;
    String collVersion;
    String poiId;
    String cellExtra;
    String cellDesc;
    String netState;
    String cellType;
    String cellXml;
    String neighborCells;
    String wifiList;
    String wifiAge;
    String accessWifi;

    byte[] toForm() {
        StringBuilder form = new StringBuilder();
        try {
            for (Field field : RequestParams.class.getDeclaredFields()) {
                // Fields are read through reflection; any failure stops the loop, and the form
                // built so far is still returned.
                Object value = field.get(this);
                // reqType, an int, is boxed and so always present; e.g. reqType 1 and model "A B"
                // give reqType=1&model=A+B, in the order reflection lists the fields.
                if (value != null && !Modifier.isStatic(field.getModifiers())) {
                    form.append(form.length() == 0 ? "" : "&").append(field.getName()).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "RequestParams", "toForm");
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
