/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: TrackSelector.
 */
package com.google.android.exoplayer2.g;

public abstract class h {
}
