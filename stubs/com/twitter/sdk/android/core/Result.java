/* Stand-in for Twitter Kit's Result (see com.twitter.sdk.android.Twitter): the data a call returned. */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
