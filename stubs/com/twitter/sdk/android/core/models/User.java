/* Stand-in for Twitter Kit's User model (see com.twitter.sdk.android.Twitter): the fields the app fills. */
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;
    public final String screenName;

    User(String name, String screenName) {
        this.name = name;
        this.screenName = screenName;
    }
}
