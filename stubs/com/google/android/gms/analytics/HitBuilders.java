package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (GA is not served): builds the hit parameter maps
 * a recording Tracker keeps. a_2 is ScreenViewBuilder, b_2 is EventBuilder; a() is build().
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** ScreenViewBuilder. */
    public static class a_2 {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /** EventBuilder: a/b/c(String) set category, action and label, a(long) the value. */
    public static class b_2 {
        private final Map<String, String> hit = new HashMap<>();

        public b_2() {
            hit.put("&t", "event");
        }

        public b_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public b_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public b_2 c(String label) {
            hit.put("&el", label);
            return this;
        }

        public b_2 a(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
