/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): player configuration.
 */
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {
    public final String clientId;
    public final String redirectUri;

    public Config(Context context, String clientId, String redirectUri) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }
}
