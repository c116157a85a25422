/* Stand-in for Twitter Kit's TwitterAuthConfig (see com.twitter.sdk.android.Twitter): the app's consumer key and secret. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
