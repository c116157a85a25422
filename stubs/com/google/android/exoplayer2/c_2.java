/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: DefaultLoadControl.
 */
package com.google.android.exoplayer2;

public class c_2 implements k {
}
