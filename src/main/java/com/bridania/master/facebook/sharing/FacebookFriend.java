package com.bridania.master.facebook.sharing;

import com.bridania.master.facebook.FacebookAccount;

/**
 * A Facebook friend of the signed-in user: id, name and cover picture URL.
 */
public class FacebookFriend extends FacebookAccount {

    public String id;
    public String cover;

    public FacebookFriend(String id, String name, String cover) {
        super(id, name);
        this.id = id;
        this.cover = cover;
    }

    public String getPictureUrl(int width, int height) {
        return getProfileImageUrl(width, height);
    }
}
