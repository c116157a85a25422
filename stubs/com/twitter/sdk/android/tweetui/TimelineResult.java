/* Stand-in for Twitter Kit's TimelineResult (see com.twitter.sdk.android.Twitter): one page of a timeline. */
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineResult<T> {

    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
