/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: LoadControl.
 */
package com.google.android.exoplayer2;

public interface k {
}
