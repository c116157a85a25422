/* Stand-in for Twitter Kit's User model (see com.twitter.sdk.android.Twitter): the fields the app fills. */
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String idStr;
    public final String name;
    public final String screenName;
    public final String location;
    public final String url;
    public final boolean profileUseBackgroundImage;
    public final String profileImageUrl;

    User(long id, String idStr, String name, String screenName, String location, String url,
         boolean profileUseBackgroundImage, String profileImageUrl) {
        this.id = id;
        this.idStr = idStr;
        this.name = name;
        this.screenName = screenName;
        this.location = location;
        this.url = url;
        this.profileUseBackgroundImage = profileUseBackgroundImage;
        this.profileImageUrl = profileImageUrl;
    }
}
