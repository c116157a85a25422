package com.belrelia.sdk.core.http;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.Environment;
import com.belrelia.sdk.core.enums.TargetAPIType;

/**
 * Hosts of the AXS APIs: the environment's base URL (Settings) with one path per API and version.
 */
public class HttpUtils {

    public static String getHost(Environment environment, TargetAPIType type) {
        return getHost(environment, type, 1);
    }

    public static String getHost(Environment environment, TargetAPIType type, int apiVersion) {
        String api;
        switch (type) {
            case TargetAPITypeIdentity: api = "identity"; break;
            case TargetAPITypeNotification: api = "notification"; break;
            case TargetAPITypeOAuth: api = "oauth"; break;
            case TargetAPITypeOrderHistory: api = "orderhistory"; break;
            default: api = "user"; break;
        }
        return String.format("%s/axs/%s/v%d/", Settings.getInstance().getApiHost(environment), api, apiVersion);
    }
}
