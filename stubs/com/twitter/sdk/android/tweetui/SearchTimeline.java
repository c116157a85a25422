/*
 * Stand-in for Twitter Kit's SearchTimeline (see com.twitter.sdk.android.Twitter): the tweets matching a query, from
 * search/tweets of the stand-in server (see ApiTimeline).
 */
package com.twitter.sdk.android.tweetui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class SearchTimeline extends ApiTimeline {

    final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    String path() {
        return "search/tweets.json?q=" + encode(query);
    }

    @Override
    JsonArray statuses(JsonElement answer) {
        return answer.getAsJsonObject().getAsJsonArray("statuses");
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
