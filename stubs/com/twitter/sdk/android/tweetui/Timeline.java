/* Stand-in for Twitter Kit's Timeline (see com.twitter.sdk.android.Twitter): a source of items, page by page. */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {

    /** Loads the items newer than minPosition (null: the newest page). */
    void next(Long minPosition, Callback<TimelineResult<T>> callback);
}
