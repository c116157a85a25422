package com.belrelia.sdk.ui.utilities;

import android.net.Uri;

import com.belrelia.sdk.core.Settings;

/**
 * The AXS web pages the SDK shows, on the current environment's host.
 */
public class WebURLUtilities {

    public static String signInURL() {
        Settings settings = Settings.getInstance();
        return Uri.parse(settings.getApiHost(settings.getApiEnvironment()) + "/axs/web/signin").buildUpon()
                .appendQueryParameter("client_id", settings.getShortClientId()).build().toString();
    }

    public static String seatUpgradesURL() {
        Settings settings = Settings.getInstance();
        return settings.getApiHost(settings.getApiEnvironment()) + "/axs/web/seatupgrades";
    }
}
