package com.bridania.master.sharing;

import android.location.Location;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.facebook.sharing.FacebookLocationShare;
import com.bridania.master.util.AppContext;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shares the user's last location with Facebook friends and reads theirs, through Parse objects of
 * class "LocationShare" (userId = Facebook id, latitude, longitude, timestamp). Friends' locations
 * are kept in the app database table LocationShares.
 */
public final class LocationSharing {

    private static final String TAG = LocationSharing.class.getSimpleName();
    private static final String KEY_ENABLED = "location_sharing_enabled";
    private static final String KEY_SHARING = "location_sharing";

    public interface Callback {
        void onLocationShareLoaded(LocationShare locationShare);

        void onError();
    }

    private LocationSharing() {
    }

    public static boolean isAvailable() {
        return AppContext.context.getResources().getBoolean(R.bool.AP_LOCATION_SHARING_ENABLED);
    }

    public static boolean isEnabled() {
        return isAvailable() && ScheduleSharing.prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        ScheduleSharing.prefs().edit().putBoolean(KEY_ENABLED, enabled).commit();
        if (enabled) {
            ScheduleSharing.startParse(AppContext.context);
        }
    }

    public static void enable() {
        setEnabled(true);
    }

    public static boolean isSharing() {
        return isEnabled() && ScheduleSharing.prefs().getBoolean(KEY_SHARING, false);
    }

    /** Turning sharing off withdraws the published location. */
    public static void setSharing(boolean sharing) {
        ScheduleSharing.prefs().edit().putBoolean(KEY_SHARING, sharing).commit();
        if (!sharing && isEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    withdraw();
                }
            }).start();
        }
    }

    /** Publishes the location in the background while sharing is on. */
    public static void updateLocation(final Location location) {
        if (!isSharing()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                publish(location);
            }
        }).start();
    }

    static synchronized void publish(Location location) {
        String userId = ScheduleSharing.currentUserId();
        if (userId == null) {
            return;
        }
        try {
            ScheduleSharing.startParse(AppContext.context);
            List<ParseObject> found = ParseQuery.getQuery("LocationShare").whereEqualTo("userId", userId).find();
            ParseObject share = found.isEmpty() ? new ParseObject("LocationShare") : found.get(0);
            share.put("userId", userId);
            share.put("latitude", location.getLatitude());
            share.put("longitude", location.getLongitude());
            share.put("timestamp", new Date(location.getTime()));
            share.save();
        } catch (ParseException e) {
            Log.e(TAG, "Error publishing the location", e);
        }
    }

    static synchronized void withdraw() {
        String userId = ScheduleSharing.currentUserId();
        if (userId == null) {
            return;
        }
        try {
            ScheduleSharing.startParse(AppContext.context);
            for (ParseObject share : ParseQuery.getQuery("LocationShare").whereEqualTo("userId", userId).find()) {
                share.delete();
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error withdrawing the location", e);
        }
    }

    /** The friend's stored location, or null when the friend shares none. */
    public static LocationShare getFriendSharing(String friendId) {
        for (FacebookLocationShare share : FacebookShareRepository.loadLocations()) {
            if (share.shareId.equals(friendId)) {
                return toLocationShare(share);
            }
        }
        return null;
    }

    /**
     * The shared locations of the given friends, read from Parse and stored in LocationShares; the
     * stored ones when Parse cannot be reached.
     */
    public static List<LocationShare> getFriendShares(List<FacebookFriend> friends) {
        List<LocationShare> result = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (FacebookFriend friend : friends) {
            ids.add(friend.id);
        }
        try {
            ScheduleSharing.startParse(AppContext.context);
            List<FacebookLocationShare> rows = new ArrayList<>();
            for (ParseObject object : ParseQuery.getQuery("LocationShare").whereContainedIn("userId", ids).find()) {
                FacebookLocationShare row = new FacebookLocationShare();
                row.shareId = object.getString("userId");
                row.latitude = object.getDouble("latitude");
                row.longitude = object.getDouble("longitude");
                Date timestamp = object.getDate("timestamp");
                row.timestamp = timestamp != null ? timestamp.getTime() : 0;
                for (FacebookFriend friend : friends) {
                    if (friend.id.equals(row.shareId)) {
                        row.name = friend.name;
                        row.cover = friend.cover;
                    }
                }
                rows.add(row);
            }
            FacebookShareRepository.saveShares(new FacebookLocationShare(), rows);
            for (FacebookLocationShare row : rows) {
                result.add(toLocationShare(row));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading friends' locations", e);
            for (FacebookLocationShare row : FacebookShareRepository.loadLocations()) {
                if (ids.contains(row.shareId)) {
                    result.add(toLocationShare(row));
                }
            }
        }
        return result;
    }

    /** Loads the user's own published location; the callback gets null when none is published. */
    public static void fetchLocationShare(String fbUserId, final Callback callback) {
        ScheduleSharing.startParse(AppContext.context);
        ParseQuery.getQuery("LocationShare").whereEqualTo("userId", fbUserId).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    callback.onError();
                } else if (objects.isEmpty()) {
                    callback.onLocationShareLoaded(null);
                } else {
                    ParseObject object = objects.get(0);
                    callback.onLocationShareLoaded(new LocationShare(object.getString("userId"),
                            object.getDouble("latitude"), object.getDouble("longitude"), object.getDate("timestamp")));
                }
            }
        });
    }

    private static LocationShare toLocationShare(FacebookLocationShare row) {
        LocationShare share = new LocationShare(row.shareId, row.latitude, row.longitude, new Date(row.timestamp));
        share.friend = row.toFacebookFriend();
        return share;
    }
}
