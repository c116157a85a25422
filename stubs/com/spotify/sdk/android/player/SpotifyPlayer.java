/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): the streaming player. Streaming needs Spotify's servers, so
 * this one keeps the state that the calls set (URI, playing, position) and answers every operation at once.
 */
package com.spotify.sdk.android.player;

import java.util.ArrayList;
import java.util.List;

public class SpotifyPlayer implements Player {
    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);
        void onError(Throwable error);
    }

    private final Config config;
    private final PlaybackState state = new PlaybackState();
    private final List<NotificationCallback> notificationCallbacks = new ArrayList<>();
    private final List<ConnectionStateCallback> connectionCallbacks = new ArrayList<>();
    private Connectivity connectivity = Connectivity.OFFLINE;
    private String uri;

    SpotifyPlayer(Config config) {
        this.config = config;
    }

    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        this.connectivity = connectivity;
        callback.onSuccess();
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.add(callback);
    }

    public void login(String token) {
        for (ConnectionStateCallback callback : connectionCallbacks) {
            if (token == null || connectivity == Connectivity.OFFLINE) callback.onLoginFailed(Error.kSpErrorFailed);
            else callback.onLoggedIn();
        }
    }

    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        this.uri = uri;
        state.positionMs = positionMs;
        state.isPlaying = uri != null;
        if (uri == null) callback.onError(Error.kSpErrorFailed);
        else callback.onSuccess();
    }

    public void resume(OperationCallback callback) {
        state.isPlaying = uri != null;
        callback.onSuccess();
    }

    public void pause(OperationCallback callback) {
        state.isPlaying = false;
        callback.onSuccess();
    }

    public void seekToPosition(OperationCallback callback, int positionMs) {
        state.positionMs = positionMs;
        callback.onSuccess();
    }

    public PlaybackState getPlaybackState() {
        return state;
    }
}
