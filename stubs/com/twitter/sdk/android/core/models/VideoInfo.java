/* Stand-in for Twitter Kit's VideoInfo (see com.twitter.sdk.android.Twitter): aspect ratio and the video files. */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class VideoInfo {

    public VideoInfo(List<Integer> aspectRatio, List<Variant> variants) {
    }

    public static class Variant {
        public Variant(long bitrate, String contentType, String url) {
        }
    }
}
