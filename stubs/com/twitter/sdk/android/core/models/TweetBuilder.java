/* Stand-in for Twitter Kit's TweetBuilder (see com.twitter.sdk.android.Twitter). */
package com.twitter.sdk.android.core.models;

public class TweetBuilder {

    private String createdAt;
    private long id;
    private String idStr;
    private String text;
    private User user;
    private boolean truncated;
    private String source;
    private TweetEntities entities;

    public TweetBuilder setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public TweetBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public TweetBuilder setIdStr(String idStr) {
        this.idStr = idStr;
        return this;
    }

    public TweetBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TweetBuilder setUser(User user) {
        this.user = user;
        return this;
    }

    public TweetBuilder setTruncated(boolean truncated) {
        this.truncated = truncated;
        return this;
    }

    public TweetBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public TweetBuilder setEntities(TweetEntities entities) {
        this.entities = entities;
        return this;
    }

    public Tweet build() {
        return new Tweet(createdAt, id, idStr, text, user, truncated, source, entities);
    }
}
