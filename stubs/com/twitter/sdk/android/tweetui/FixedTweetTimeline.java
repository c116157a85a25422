/* Stand-in for Twitter Kit's FixedTweetTimeline (see com.twitter.sdk.android.Twitter): a timeline of given tweets. */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class FixedTweetTimeline implements Timeline<Tweet> {

    private final List<Tweet> tweets;

    FixedTweetTimeline(List<Tweet> tweets) {
        this.tweets = tweets;
    }

    @Override
    public void next(Long minPosition, Callback<TimelineResult<Tweet>> callback) {
        callback.success(new Result<>(new TimelineResult<>(new ArrayList<>(tweets))));
    }

    public static class Builder {
        private List<Tweet> tweets = new ArrayList<>();

        public Builder setTweets(List<Tweet> tweets) {
            this.tweets = tweets;
            return this;
        }

        public FixedTweetTimeline build() {
            return new FixedTweetTimeline(tweets);
        }
    }
}
