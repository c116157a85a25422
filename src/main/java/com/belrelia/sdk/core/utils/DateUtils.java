package com.belrelia.sdk.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The Flash Seats API's date form, e.g. 2030-05-01T19:30:00 (local to the event), with optional fraction. */
    public static Date parseFlashSeatsDate(String value) {
        if (value == null) return null;
        int fraction = value.indexOf('.');
        String plain = fraction > 0 ? value.substring(0, fraction) : value;
        try {
            return dateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(plain);
        } catch (ParseException e) {
            return null;
        }
    }

    public static SimpleDateFormat dateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static boolean isToday(Date date) {
        if (date == null) return false;
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
