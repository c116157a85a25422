/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: TrackSelection (with its Factory).
 */
package com.google.android.exoplayer2.g;

public interface f {
    interface a_2 {
    }
}
