/*
 * Stand-in for Twitter Kit's SearchTimeline (see com.twitter.sdk.android.Twitter): the Twitter API is not rebuilt, so
 * loading reports a failure.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public class SearchTimeline implements Timeline<Tweet> {

    final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    public void next(Long minPosition, Callback<TimelineResult<Tweet>> callback) {
        callback.failure(new TwitterException("The Twitter API is not available for " + query));
    }

    public static class Builder {
        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
