/*
 * Stand-in for Twitter Kit's UserTimeline (see com.twitter.sdk.android.Twitter): the Twitter API is not rebuilt, so
 * loading reports a failure.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public class UserTimeline implements Timeline<Tweet> {

    final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void next(Long minPosition, Callback<TimelineResult<Tweet>> callback) {
        callback.failure(new TwitterException("The Twitter API is not available for @" + screenName));
    }

    public static class Builder {
        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
