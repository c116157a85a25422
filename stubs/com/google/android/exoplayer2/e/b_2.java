/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: ExtractorMediaSource.
 */
package com.google.android.exoplayer2.e;

import android.net.Uri;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.h.k;

public class b_2 {
    public final Uri uri;

    public b_2(Uri uri, k dataSourceFactory, c_2 extractorsFactory) {
        this.uri = uri;
    }
}
