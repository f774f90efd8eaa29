package jp.ralravex.smaad.util.date;

import java.util.TimeZone;

/**
 * Times are epoch milliseconds. format gives the local calendar day as a day number, so callers
 * can compare two dates and subtract them as days.
 */
public final class DateFormatter {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Days since 1970-01-01 in the device's time zone, e.g. "19723".
     */
    public static String format(final long time) {
        return String.valueOf((time + TimeZone.getDefault().getOffset(time)) / DAY_MILLIS);
    }
}
