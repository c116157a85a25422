package com.bridania.master.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker; GA is not
 * served): it records the values and hits it is given and sends nothing. The one-letter names are
 * the obfuscated ones the code calls.
 */
public class Tracker {

    public final String trackingId;
    public final Map<String, String> values = new HashMap<>();
    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public boolean advertisingIdCollection;
    public boolean exceptionReporting;
    public boolean autoActivityTracking;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** setScreenName(String). */
    public void a(String screenName) {
        values.put("&cd", screenName);
    }

    /** set(String, String). */
    public void a(String key, String value) {
        values.put(key, value);
    }

    /** send(Map): records the hit together with the values set so far. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(values);
        sent.putAll(hit);
        sentHits.add(sent);
    }

    /** setAppName(String). */
    public void b(String appName) {
        values.put("&an", appName);
    }

    /** enableAdvertisingIdCollection(true). */
    public void b() {
        advertisingIdCollection = true;
    }

    /** enableExceptionReporting(true). */
    public void c() {
        exceptionReporting = true;
    }

    /** enableAutoActivityTracking(true). */
    public void d() {
        autoActivityTracking = true;
    }
}
