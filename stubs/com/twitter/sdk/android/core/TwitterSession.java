package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's signed-in user session (see com.twitter.sdk.android.Twitter).
 */
public class TwitterSession {

    private final long userId;

    public TwitterSession(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
