/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): network state handed to the player.
 */
package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

public enum Connectivity {
    OFFLINE,
    MOBILE,
    WIRELESS;

    public static Connectivity fromNetworkType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIRELESS;
    }
}
