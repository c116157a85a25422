/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: DefaultDataSourceFactory.
 */
package com.google.android.exoplayer2.h;

import android.content.Context;

public class k {
    public final String userAgent;

    public k(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
