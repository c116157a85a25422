/*
 * Stand-in for Twitter Kit's UserTimeline (see com.twitter.sdk.android.Twitter): the tweets of one screen name, from
 * statuses/user_timeline of the stand-in server (see ApiTimeline).
 */
package com.twitter.sdk.android.tweetui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class UserTimeline extends ApiTimeline {

    final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    String path() {
        return "statuses/user_timeline.json?screen_name=" + encode(screenName);
    }

    @Override
    JsonArray statuses(JsonElement answer) {
        return answer.getAsJsonArray();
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
