/*
 * Stand-in for the Spotify Android Player SDK (deprecated beta, not served): playback state.
 */
package com.spotify.sdk.android.player;

public class PlaybackState {
    public boolean isPlaying;
    public long positionMs;
}
