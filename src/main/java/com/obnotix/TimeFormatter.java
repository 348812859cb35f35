package com.obnotix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class TimeFormatter {
    private TimeFormatter() {
    }

    /** The time (ms) as yyyyMMddHHmmss in the device's zone. */
    static String format(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }
}
