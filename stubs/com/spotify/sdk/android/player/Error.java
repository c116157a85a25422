/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): player errors.
 */
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorFailed,
    kSpErrorNeedsPremium
}
