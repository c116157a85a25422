/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): player callbacks.
 */
package com.spotify.sdk.android.player;

public interface Player {
    interface OperationCallback {
        void onSuccess();
        void onError(Error error);
    }

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);
        void onPlaybackError(Error error);
    }
}
