package de.zenrevan;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Build facts of the SDK. BUILD_DATE bounds the sample window in TrackingController.doSample
 * (one day before it to 730 days after it).
 */
public final class BuildInfo {

    /** 2025-10-09, 00:00 UTC. */
    public static final Date BUILD_DATE;

    static {
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2025, Calendar.OCTOBER, 9);
        BUILD_DATE = c.getTime();
    }

    private BuildInfo() {
    }
}
