/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: ExoPlayerFactory.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.g.h;

public final class f_2 {
    private f_2() { }

    /** newSimpleInstance */
    public static q a(Context context, h trackSelector, k loadControl) {
        return new q();
    }
}
