/*
 * Reports device connectivity from Android system services reached through the Context held by
 * Settings: whether airplane mode is on, and whether an active network is connected or connecting.
 */
package com.belrelia.sdk.core.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.belrelia.sdk.core.Settings;

/**
 * Network / connection status manager
 */
public class ConnectionManager
{

    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance()
    {
        return instance;
    }

    public boolean isAirplaneModeOn()
    {
        Context context = Settings.getInstance().getContext();

        // Before API 17 the flag is read from Settings.System, from then on from Settings.Global;
        // a missing value defaults to 0, which reads as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    public boolean isConnected()
    {
        ConnectivityManager conManager = (ConnectivityManager) Settings.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting already counts as
        // connected.
        return networkInfo == null ? false : networkInfo.isConnectedOrConnecting();
    }
}
