/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: DefaultTrackSelector.
 */
package com.google.android.exoplayer2.g;

public class c_2 extends h {
    public c_2(f.a_2 trackSelectionFactory) {
    }
}
