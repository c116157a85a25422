/* Stand-in for Twitter Kit's UserBuilder (see com.twitter.sdk.android.Twitter). */
package com.twitter.sdk.android.core.models;

public class UserBuilder {

    private String name;
    private String screenName;

    public UserBuilder setId(long id) {
        return this;
    }

    public UserBuilder setIdStr(String idStr) {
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
        return this;
    }

    public UserBuilder setUrl(String url) {
        return this;
    }

    public UserBuilder setProfileUseBackgroundImage(boolean profileUseBackgroundImage) {
        return this;
    }

    public UserBuilder setProfileImageUrl(String profileImageUrl) {
        return this;
    }

    public User build() {
        return new User(name, screenName);
    }
}
