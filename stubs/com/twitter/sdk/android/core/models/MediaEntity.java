/* Stand-in for Twitter Kit's MediaEntity (see com.twitter.sdk.android.Twitter): a photo or video of a tweet. */
package com.twitter.sdk.android.core.models;

public class MediaEntity extends UrlEntity {

    public final long id;
    public final String idStr;
    public final String mediaUrl;
    public final String mediaUrlHttps;
    public final Sizes sizes;
    public final long sourceStatusId;
    public final String sourceStatusIdStr;
    public final String type;
    public final VideoInfo videoInfo;

    public MediaEntity(String url, String expandedUrl, String displayUrl, int start, int end, long id, String idStr,
                       String mediaUrl, String mediaUrlHttps, Sizes sizes, long sourceStatusId,
                       String sourceStatusIdStr, String type, VideoInfo videoInfo) {
        super(url, expandedUrl, displayUrl, start, end);
        this.id = id;
        this.idStr = idStr;
        this.mediaUrl = mediaUrl;
        this.mediaUrlHttps = mediaUrlHttps;
        this.sizes = sizes;
        this.sourceStatusId = sourceStatusId;
        this.sourceStatusIdStr = sourceStatusIdStr;
        this.type = type;
        this.videoInfo = videoInfo;
    }

    public static class Size {
        public final int w;
        public final int h;
        public final String resize;

        public Size(int w, int h, String resize) {
            this.w = w;
            this.h = h;
            this.resize = resize;
        }
    }

    public static class Sizes {
        public final Size thumb;
        public final Size small;
        public final Size medium;
        public final Size large;

        public Sizes(Size thumb, Size small, Size medium, Size large) {
            this.thumb = thumb;
            this.small = small;
            this.medium = medium;
            this.large = large;
        }
    }
}
