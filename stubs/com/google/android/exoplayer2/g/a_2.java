/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: AdaptiveTrackSelection (with its Factory).
 */
package com.google.android.exoplayer2.g;

public class a_2 {
    public static class a_3 implements f.a_2 {
    }
}
