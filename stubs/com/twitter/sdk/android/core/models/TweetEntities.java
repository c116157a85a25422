/* Stand-in for Twitter Kit's TweetEntities (see com.twitter.sdk.android.Twitter): urls, mentions, media, hashtags, symbols. */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {

    public final List<UrlEntity> urls;
    public final List<?> userMentions;
    public final List<MediaEntity> media;
    public final List<?> hashtags;
    public final List<?> symbols;

    public TweetEntities(List<UrlEntity> urls, List<?> userMentions, List<MediaEntity> media, List<?> hashtags,
                         List<?> symbols) {
        this.urls = urls;
        this.userMentions = userMentions;
        this.media = media;
        this.hashtags = hashtags;
        this.symbols = symbols;
    }
}
