/* Stand-in for Twitter Kit's MediaEntity (see com.twitter.sdk.android.Twitter): a photo or video of a tweet. */
package com.twitter.sdk.android.core.models;

public class MediaEntity extends UrlEntity {

    public MediaEntity(String url, String expandedUrl, String displayUrl, int start, int end, long id, String idStr,
                       String mediaUrl, String mediaUrlHttps, Sizes sizes, long sourceStatusId,
                       String sourceStatusIdStr, String type, VideoInfo videoInfo) {
        super(url, expandedUrl, displayUrl, start, end);
    }

    public static class Size {
        public Size(int w, int h, String resize) {
        }
    }

    public static class Sizes {
        public Sizes(Size thumb, Size small, Size medium, Size large) {
        }
    }
}
