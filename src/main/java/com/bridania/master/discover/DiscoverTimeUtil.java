/*
 * Decides whether the featured footer is hidden by comparing the user's current time with an
 * expiry stored in account preferences.
 */
package com.bridania.master.discover;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.TimeUtils;

public final class DiscoverTimeUtil {

    public static boolean shouldHideFooter() {
        // Both sides are scaled by 1000 so they compare in milliseconds; e.g. a stored 100 gives
        // 100000, a user time of 99 gives 99000 < 100000, so the footer stays hidden until user
        // time reaches 100.
        return TimeUtils.getUserTime() * 1000L < getExpiryMillis();
    }

    public static long getExpiryMillis() {
        // stored value is in seconds
        return Long.valueOf(PrefsRegistry.getAccountPrefs().getFeaturedFooterTime() * 1000L);
    }
}
