package com.google.android.gms.analytics;

import android.content.Context;

import com.bridania.master.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (GA is not served): hands out one recording
 * Tracker per tracking id and sends nothing. a(Context) is getInstance, a(String) is newTracker.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics a(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker a(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
