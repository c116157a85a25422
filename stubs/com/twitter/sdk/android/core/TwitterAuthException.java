/* Stand-in for Twitter Kit's TwitterAuthException (see com.twitter.sdk.android.Twitter): a failed or missing sign-in. */
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {

    public TwitterAuthException(String message) {
        super(message);
    }
}
