/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): login state callbacks.
 */
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {
    void onLoggedIn();
    void onLoggedOut();
    void onLoginFailed(Error error);
    void onTemporaryError();
    void onConnectionMessage(String message);
}
