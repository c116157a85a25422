/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): creates and destroys players, one per owner.
 */
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class Spotify {
    private static final Map<Object, SpotifyPlayer> players = new HashMap<>();

    private Spotify() { }

    /** Creates the owner's player and reports it initialized on the main thread, as the SDK does. */
    public static SpotifyPlayer getPlayer(Config config, Object owner, final SpotifyPlayer.InitializationObserver observer) {
        final SpotifyPlayer player = new SpotifyPlayer(config);
        players.put(owner, player);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(player);
            }
        });
        return player;
    }

    public static void destroyPlayer(Object owner) {
        players.remove(owner);
    }
}
