package com.bridania.master.util;

import android.content.Context;

/**
 * Loads classes named in resources or in ActivityClass, for screens that a build may or may not
 * include.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The class of that name, or null when the name is empty or no such class is in the app. */
    public static Class<?> loadClass(Context context, String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            return Class.forName(className, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Class names of optional screens; those whose module is not part of this build load as null.
     */
    public static final class ActivityClass {

        public static final String EvertbriteActivity = "com.bridania.master.eventbrite.EvertbriteActivity";
        public static final String GroupMeActivity = "com.bridania.master.groupme.GroupMeActivity";
        public static final String GroupMeFragment = "com.bridania.master.groupme.GroupMeFragment";
        public static final String CreateGroupActivity = "com.bridania.master.groupme.CreateGroupActivity";
        public static final String SlackerActivity = "com.bridania.master.radio.slacker.SlackerActivity";
        public static final String SpotifyPlusDefaultRadioTabActivity = "com.bridania.master.radio.spotify.SpotifyPlusDefaultRadioTabActivity";
        public static final String PoiExploreActivity = "com.bridania.master.retail.PoiExploreActivity";
        public static final String EventsActivity = "com.bridania.master.tour.EventsActivity";
        public static final String PartnersActivity = "com.bridania.master.lineup.partner.PartnersActivity";
        public static final String TourCoreLineupActivity = "com.bridania.master.tour.TourCoreLineupActivity";
        public static final String TourWebViewTabActivity = "com.bridania.master.tour.TourWebViewTabActivity";

        private ActivityClass() {
        }
    }
}
