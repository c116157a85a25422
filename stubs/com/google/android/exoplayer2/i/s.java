/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: Util.
 */
package com.google.android.exoplayer2.i;

import android.content.Context;

public final class s {
    private s() { }

    /** getUserAgent */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
