/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: DefaultExtractorsFactory.
 */
package com.google.android.exoplayer2.c;

public class c_2 {
}
