/* Stand-in for Twitter Kit's TweetEntities (see com.twitter.sdk.android.Twitter): urls, mentions, media, hashtags, symbols. */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {

    public TweetEntities(List<UrlEntity> urls, List<?> userMentions, List<MediaEntity> media, List<?> hashtags,
                         List<?> symbols) {
    }
}
