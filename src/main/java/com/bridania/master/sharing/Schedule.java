package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.facebook.FacebookAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's shared schedule: the friend's Facebook id and the ids of the events on it.
 */
public class Schedule implements Parcelable {

    public String userId;
    public String friendId;
    public List<Long> eventIds = new ArrayList<>();

    public Schedule(String userId, List<Long> eventIds) {
        this.userId = userId;
        this.friendId = userId;
        this.eventIds = eventIds;
    }

    protected Schedule(Parcel in) {
        userId = in.readString();
        friendId = in.readString();
        long[] ids = in.createLongArray();
        for (long id : ids) {
            eventIds.add(id);
        }
    }

    public String getProfileImageUrl(int width, int height) {
        return FacebookAccount.pictureUrl(userId, width, height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(friendId);
        long[] ids = new long[eventIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = eventIds.get(i);
        }
        dest.writeLongArray(ids);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
