package com.belrelia.sdk.core.analytics;

import com.belrelia.sdk.core.models.flashseats.Event;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Context data the Flash Seats pages attach to their hits.
 */
public class AnalyticsUtils {

    public static Map<String, String> contextDataForEvent(Event event) {
        Map<String, String> data = new HashMap<>();
        if (event == null) return data;
        data.put("eVar10", String.valueOf(event.getEventId()));
        data.put("eVar11", event.getName());
        data.put("eVar12", event.getVenueName());
        if (event.getLocalStartDateTime() != null) {
            data.put("eVar13", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(event.getLocalStartDateTime()));
        }
        return data;
    }

    public static Map<String, String> contextDataForPageLoad(String pageName, String pageType) {
        Map<String, String> data = new HashMap<>();
        data.put("pageName", pageName);
        data.put("pageType", pageType);
        data.put("channel", "flash seats");
        return data;
    }

    public static Map<String, String> contextDataProducts(String name) {
        Map<String, String> data = new HashMap<>();
        data.put("&&products", ";" + name);
        return data;
    }

    public static Map<String, String> contextDataProducts(String name, String quantity, String total) {
        Map<String, String> data = new HashMap<>();
        data.put("&&products", ";" + name + ";" + quantity + ";" + total);
        return data;
    }
}
