/* Stand-in for Twitter Kit's TweetUi kit (see com.twitter.sdk.android.Twitter): nothing to start. */
package com.twitter.sdk.android.tweetui;

public class TweetUi {
}
