/* Stand-in for Twitter Kit's TweetBuilder (see com.twitter.sdk.android.Twitter). */
package com.twitter.sdk.android.core.models;

public class TweetBuilder {

    private long id;
    private String text;
    private User user;

    public TweetBuilder setCreatedAt(String createdAt) {
        return this;
    }

    public TweetBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public TweetBuilder setIdStr(String idStr) {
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
        return this;
    }

    public TweetBuilder setSource(String source) {
        return this;
    }

    public TweetBuilder setEntities(TweetEntities entities) {
        return this;
    }

    public Tweet build() {
        return new Tweet(id, text, user);
    }
}
