/* Stand-in for Twitter Kit's UserBuilder (see com.twitter.sdk.android.Twitter). */
package com.twitter.sdk.android.core.models;

public class UserBuilder {

    private long id;
    private String idStr;
    private String name;
    private String screenName;
    private String location;
    private String url;
    private boolean profileUseBackgroundImage;
    private String profileImageUrl;

    public UserBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public UserBuilder setIdStr(String idStr) {
        this.idStr = idStr;
        return this;
    }

    public UserBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public UserBuilder setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public UserBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    public UserBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public UserBuilder setProfileUseBackgroundImage(boolean profileUseBackgroundImage) {
        this.profileUseBackgroundImage = profileUseBackgroundImage;
        return this;
    }

    public UserBuilder setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
        return this;
    }

    public User build() {
        return new User(id, idStr, name, screenName, location, url, profileUseBackgroundImage, profileImageUrl);
    }
}
