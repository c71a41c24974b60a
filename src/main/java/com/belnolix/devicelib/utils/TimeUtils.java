package com.belnolix.devicelib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Devices keep local time: UTC seconds plus the zone offset, with DST.
 */
public class TimeUtils {

    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return the zone offset in seconds
     */
    public static int getZoneOffset() {
        Calendar calendar = Calendar.getInstance();
        // Both offsets are in ms: UTC+8 without DST gives 28800000 / 1000 = 28800. DST is taken
        // for now, not for any other instant.
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }

    public static int getTimeZoneForSecond() {
        return getZoneOffset();
    }

    /**
     * @return local time in seconds, as devices keep it
     */
    public static long getLocalUTC() {
        // At UTC+8, a UTC time of 0 s becomes 28800, which reads as local wall time.
        return System.currentTimeMillis() / 1000 + getZoneOffset();
    }

    /**
     * @return now, UTC seconds
     */
    public static long getNowTimeUtc() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @return now, ms (时间戳)
     */
    public static long getTimeChuo() {
        return System.currentTimeMillis();
    }

    /**
     * @param msText a timestamp in ms
     */
    public static String stampToDate(String msText) {
        // SimpleDateFormat is not thread-safe, hence a new one per call. Non-numeric text throws
        // NumberFormatException.
        return new SimpleDateFormat(YMDHMS, Locale.getDefault()).format(new Date(Long.parseLong(msText)));
    }

    /**
     * @return time as "yyyy-MM-dd HH:mm:ss", or unchanged if it cannot be read as such
     */
    public static String formtYMDHMS(String time) {
        SimpleDateFormat format = new SimpleDateFormat(YMDHMS, Locale.getDefault());
        try {
            // Parsing is lenient and may stop before the end of the text, so out-of-range fields
            // roll over and trailing text is ignored.
            return format.format(format.parse(time));
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }
}
