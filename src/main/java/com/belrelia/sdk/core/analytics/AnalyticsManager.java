package com.belrelia.sdk.core.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page views and actions the SDK tracks. The analytics collector is an outside service that is not
 * rebuilt here: hits are kept in memory (newest last) and written to the log.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    private static AnalyticsManager instance;

    private final List<Map<String, Object>> hits = new ArrayList<>();

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void trackPageView(String pageName) {
        trackPageView(pageName, new HashMap<String, Object>());
    }

    public void trackPageView(String pageName, Map contextData) {
        Map<String, Object> hit = new HashMap<>();
        if (contextData != null) hit.putAll(contextData);
        hit.put("pageName", pageName);
        record(hit);
    }

    public void trackAction(String page, String action, String element) {
        Map<String, Object> hit = new HashMap<>();
        hit.put("pageName", page);
        hit.put("action", action);
        hit.put("element", element);
        record(hit);
    }

    public synchronized List<Map<String, Object>> getHits() {
        return new ArrayList<>(hits);
    }

    private synchronized void record(Map<String, Object> hit) {
        hits.add(hit);
        Log.d(TAG, hit.toString());
    }
}
