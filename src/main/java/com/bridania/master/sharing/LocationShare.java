package com.bridania.master.sharing;

import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.modelcore.Model;

import java.util.Date;

/**
 * One shared location: whose it is, where and when it was taken.
 */
public class LocationShare extends Model {

    public String userId;
    public double latitude;
    public double longitude;
    public Date timestamp;
    FacebookFriend friend;

    public LocationShare(String userId, double latitude, double longitude, Date timestamp) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    /** A map pin's model: shares are told apart by their user. */
    @Override
    public long getItemId() {
        return userId.hashCode();
    }

    @Override
    public ModelType getModelType() {
        return ModelType.LOCATION_SHARE;
    }

    /** The friend the location belongs to; null for the user's own share. */
    public FacebookFriend getFriend() {
        return friend;
    }
}
