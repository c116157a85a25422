package com.bridania.master.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.R;
import com.bridania.master.util.AppContext;

/**
 * A Facebook account: its user id and name, handed between screens as an intent extra.
 */
public class FacebookAccount implements Parcelable {

    public String userId;
    public String name;

    public FacebookAccount(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    protected FacebookAccount(Parcel in) {
        userId = in.readString();
        name = in.readString();
    }

    /** The account's profile picture of the given size, from the Graph host the settings name. */
    public String getProfileImageUrl(int width, int height) {
        return pictureUrl(userId, width, height);
    }

    public static String pictureUrl(String userId, int width, int height) {
        return AppContext.context.getString(R.string.SP_FACEBOOK_GRAPH_URL) + "/" + userId
                + "/picture?width=" + width + "&height=" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
    }

    public static final Creator<FacebookAccount> CREATOR = new Creator<FacebookAccount>() {
        @Override
        public FacebookAccount createFromParcel(Parcel in) {
            return new FacebookAccount(in);
        }

        @Override
        public FacebookAccount[] newArray(int size) {
            return new FacebookAccount[size];
        }
    };
}
