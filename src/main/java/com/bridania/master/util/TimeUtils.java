/*
 * Converts between device clock time, a fixed festival time zone and the account's server time
 * zone. Plain long values are Unix seconds unless a name ends in Millis. Each offset comes from
 * TimeZone.getOffset at the instant concerned, so daylight-saving changes are honored. Offset
 * differences are in milliseconds and are divided by 1000 before being applied to seconds.
 */
package com.bridania.master.util;

import com.bridania.master.config.PrefsRegistry;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    public static final TimeZone FESTIVAL_TIME_ZONE = TimeZone
            .getTimeZone("America/Chicago");

    public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Marks an unset time in compare; a real timestamp equal to -222 would be read as the current
     * time.
     */
    private static final int TIME_NOT_SET = -222;

    public static long getServerTime() {
        return serverToUserTime(getUserTime());
    }


    public static long getServerTimeMillis() {
        return getServerTime() * 1000;
    }

    /**
     * Comparison codes are plain int constants; values returns a copy, so callers cannot change
     * VALUES.
     */
    public final static class Comparison {
        protected Comparison() {}

        public final static int EQUAL = 1;
        public final static int LESS = 2;
        public final static int GREATER = 3;
        public final static int LESS_EQUAL = 4;
        public final static int GREATER_EQUAL = 5;

        private static final int[] VALUES = {EQUAL, LESS, GREATER, LESS_EQUAL, GREATER_EQUAL};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Adds the server-zone offset minus the device-zone offset, in milliseconds, to getServerTime;
     * both offsets are taken at the current device time.
     */
    public static long getFestivalTime(){
        long userTimeBefore = TimeUtils.getServerTime();
        long systemTime = System.currentTimeMillis() / 1000;

        long offset = getServerOffset(systemTime) - getDeviceOffset(systemTime);
        long userTimeAfter = userTimeBefore * 1000 + offset;
        long festivalTime = userTimeAfter / 1000;
        return festivalTime;
    }

    public static Date getFestivalDate() {
        return new Date(getServerTime() * 1000);
    }

    /**
     * Subtracts the festival-minus-device offset. For example, a device at UTC and a festival
     * offset of -6 h give -21600000 ms, so the result is serverTime + 21600.
     */
    private static long serverToUserTime(final long serverTime){
        final long timeMillis = serverTime * 1000;
        long offset = FESTIVAL_TIME_ZONE.getOffset(timeMillis)
                - TimeZone.getDefault().getOffset(timeMillis);
        return serverTime - (offset / 1000);
    }

    @SuppressWarnings("unused")
    public static long userToFestivalTime(final long timestamp) {
        return timestamp
                - ((getDeviceOffset(timestamp) - getFestivalOffset(timestamp)) / 1000);
    }

    public static long getUserTime(){
        long userTimeMillis = System.currentTimeMillis();
        return userTimeMillis / 1000;
    }

    public static Calendar getFestivalCalendar() {
        Calendar cal = Calendar.getInstance(FESTIVAL_TIME_ZONE, Locale.getDefault());
        cal.setTime(getFestivalDate());
        return cal;
    }

    /**
     * Both offsets are taken at the current time, not at eventTime.
     */
    public static long festivalToUserTime(long eventTime){
        long currentTime = System.currentTimeMillis() / 1000;
        long festivalOffset = getServerOffset(currentTime) - getFestivalOffset(currentTime);
        return (eventTime * 1000 - festivalOffset) / 1000;
    }

    private static int getFestivalOffset(final long timestamp) {
        return FESTIVAL_TIME_ZONE.getOffset(timestamp * 1000);
    }

    private static int getDeviceOffset(final long timestamp) {
        return TimeZone.getDefault().getOffset(timestamp * 1000);
    }

    private static int getServerOffset(final long timestamp) {
        long getServerOffset = PrefsRegistry.getAccountPrefs().getTimeZone().getOffset(timestamp * 1000);
        return (int ) getServerOffset;
    }

    public static boolean compare(final long time1, final int comparison, long time2) {
        // only the second time is converted; the first is used as given unless it is not set
        long serverTime1 = time1;
        long serverTime2 = TIME_NOT_SET;

        if(time2 != TIME_NOT_SET){
            serverTime2 = serverToUserTime(time2);
        }

        if(serverTime1 == TIME_NOT_SET){
            serverTime1 = serverToUserTime(getUserTime());
        }

        // An unset side becomes the converted current time, so compare(TIME_NOT_SET, LESS, t)
        // checks converted now against converted t.
        if(serverTime2 == TIME_NOT_SET){
            serverTime2 = serverToUserTime(getUserTime());
        }

    	boolean result = false;
    	switch(comparison){
    	case Comparison.EQUAL:
    		result = (serverTime1 == serverTime2);
    		break;
    	case Comparison.LESS:
    		result = (serverTime1 < serverTime2);
    		break;
    	case Comparison.GREATER:
    		result = (serverTime1 > serverTime2);
    		break;
    	case Comparison.LESS_EQUAL:
    		result = (serverTime1 <= serverTime2);
    		break;
    	case Comparison.GREATER_EQUAL:
    		result = (serverTime1 >= serverTime2);
    		break;
    	// An unknown comparison code gives false.
    	default:
    		break;
    	}

    	return result;
    }
}
