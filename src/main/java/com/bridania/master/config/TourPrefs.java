/*
 * Keeps per-app tour preferences under fixed TP_PREF_ keys; the shown methods read TP_PREF_000 and
 * write TP_PREF_029. Each accessor is synchronized on the instance, so these reads and writes on
 * one holder do not interleave.
 */
package com.bridania.master.config;

import android.content.Context;

public class TourPrefs extends IndexedPrefs {

    private final String tourPrefKey0 = "TP_PREF_000";
    private final String tourPrefKey1 = "TP_PREF_001";
    private final String tourPrefKey2 = "TP_PREF_002";
    private final String tourPrefKey3 = "TP_PREF_003";
    private final String tourPrefKey4 = "TP_PREF_004";
    private final String tourPrefKey5 = "TP_PREF_005";
    private final String tourPrefKey6 = "TP_PREF_006";
    private final String tourPrefKey7 = "TP_PREF_007";
    private final String tourPrefKey8 = "TP_PREF_008";
    private final String tourPrefKey9 = "TP_PREF_009";
    private final String tourPrefKey10 = "TP_PREF_010";
    private final String tourPrefKey11 = "TP_PREF_011";
    private final String tourPrefKey12 = "TP_PREF_012";
    private final String tourPrefKey13 = "TP_PREF_013";
    private final String tourPrefKey14 = "TP_PREF_014";
    private final String tourPrefKey15 = "TP_PREF_015";
    private final String tourPrefKey16 = "TP_PREF_016";
    private final String tourPrefKey17 = "TP_PREF_017";
    private final String tourPrefKey18 = "TP_PREF_018";
    private final String tourPrefKey22 = "TP_PREF_022";
    private final String tourPrefKey23 = "TP_PREF_023";
    private final String tourPrefKey24 = "TP_PREF_024";
    private final String tourPrefKey25 = "TP_PREF_025";
    private final String tourPrefKey26 = "TP_PREF_026";
    private final String tourPrefKey27 = "TP_PREF_027";
    private final String tourPrefKey28 = "TP_PREF_028";
    private final String tourPrefKey29 = "TP_PREF_029";
    private final String tourPrefKey30 = "TP_PREF_030";

    /**
     * Package-private; PrefsRegistry.getTourPrefs creates one instance per app id and caches it.
     */
    TourPrefs(Context c, int index) {
        super(c, TourPrefs.class.getSimpleName(), index);
    }

    // Get TourPref Value
    public synchronized String getTourPrefValue() {
        return getString(tourPrefKey0, "");
    }

    // Is TourPref Set
    public synchronized boolean isTourPrefSet() {
        // A key that was never written reads back as "", so this is false both before any value is
        // stored and after "" is stored.
        return !getTourPrefValue().equals("");
    }

    public synchronized void setTourPref29(String value) {
        putString(tourPrefKey29, value);
    }

}
