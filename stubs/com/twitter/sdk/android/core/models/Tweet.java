/* Stand-in for Twitter Kit's Tweet model (see com.twitter.sdk.android.Twitter): the fields the app fills. */
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final String createdAt;
    public final long id;
    public final String idStr;
    public final String text;
    public final User user;
    public final boolean truncated;
    public final String source;
    public final TweetEntities entities;

    Tweet(String createdAt, long id, String idStr, String text, User user, boolean truncated, String source,
          TweetEntities entities) {
        this.createdAt = createdAt;
        this.id = id;
        this.idStr = idStr;
        this.text = text;
        this.user = user;
        this.truncated = truncated;
        this.source = source;
        this.entities = entities;
    }

    public long getId() {
        return id;
    }
}
