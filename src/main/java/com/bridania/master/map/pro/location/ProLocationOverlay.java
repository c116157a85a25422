/*
 * Rebuilds the map's pin groups from friends' location shares and the user's own share, which the
 * fragment sets on myLocationShare before refreshing. Each refresh downloads 97x97 avatars into
 * friendBitmaps, keyed by friend name or the own-location string. addFriendPinBitmaps then draws
 * each avatar onto a pin frame and stores the icon in pinIcons under the key's hashCode; the same
 * hash is each marker's sortOrder. The fragment reads friendBitmaps and pinsByKey through this
 * class.
 */
package com.bridania.master.map.pro.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.MapMarker;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.ocpsoft.prettytime.PrettyTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProLocationOverlay extends MapPinManager {

    private static final String TAG = ProLocationOverlay.class.getSimpleName();

    /**
     * Replaced on each refresh that gets a non-null friend list; null until then.
     */
    HashMap<String, Bitmap> friendBitmaps;
    /**
     * Written by the fragment's fetch callback; read, not written, by onRefresh.
     */
    LocationShare myLocationShare;


    //region BOILERPLATE

    public ProLocationOverlay(Context context, MapConfiguration mapConfiguration, GoogleMap map) {
        super(context, mapConfiguration, map, false, false, new ArrayList<>(), Integer.MIN_VALUE);
    }

    //endregion

    //region LIFE CYCLE

    @Override
    public final void onRefresh() {

        reset();

        // Get List of friends
        List<FacebookFriend> facebookFriends = FacebookShareRepository.fetchFriends();

        // A null friend list builds nothing, and friendBitmaps keeps its previous value.
        if (facebookFriends != null) {
            // fetch friends with locaiton shares
            List<LocationShare> friendLocShares = LocationSharing.getFriendShares(facebookFriends);

            PrettyTime prettyTime = new PrettyTime();

            // The extra slot is for the user's own avatar.
            friendBitmaps = new HashMap<>(friendLocShares.size() + 1);


            // for every friend with a LOC
            for (LocationShare locShare : friendLocShares) {
                // get facebook friend
                FacebookFriend friend = locShare.getFriend();
                String key = friend.name;

                // Keys are names, so friends sharing a name share one avatar and it is downloaded
                // once.
                if (!friendBitmaps.containsKey(key)) {

                    try {
                        // get friend profile
                        InputStream is = AppUtils.openConnectionStream(friend.getPictureUrl(97, 97));
                        // A null stream or undecodable bytes fall back to the default drawable; an
                        // exception is only logged, leaving that key without a bitmap or icon.
                        byte[] imageData = is != null ? AppUtils.readBytes(is) : null;
                        Bitmap bitmap = imageData != null ? AppUtils.decodeBitmap(imageData) : null;

                        if (bitmap != null) {
                            friendBitmaps.put(key, bitmap);
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_view_default_ic);
                            friendBitmaps.put(key, bitmap);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading friend profile images", e);
                    }
                }
            }

            // and for me

            LocationShare myLocationShare = this.myLocationShare;
            if (myLocationShare != null) {

                Profile profile = Profile.getCurrentProfile();

                // friendBitmaps is new this refresh, so this is skipped only when a friend entry
                // already uses the own-location key.
                if (profile != null && !friendBitmaps.containsKey(context.getString(R.string.map_my_last_location))) {
                    try {
                        // get my profile picture
                        InputStream is = AppUtils.openConnectionStream(profile.getProfilePictureUri(97, 97).toString());
                        byte[] imageData = is != null ? AppUtils.readBytes(is) : null;
                        Bitmap bitmap = imageData != null ? AppUtils.decodeBitmap(imageData) : null;

                        if (bitmap != null) {
                            friendBitmaps.put(context.getString(R.string.map_my_last_location), bitmap);
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_view_default_ic);
                            friendBitmaps.put(context.getString(R.string.map_my_last_location), bitmap);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading my profile images", e);
                    }
                }
            }

            // Icons are built for every key in friendBitmaps before any pin is created.
            addFriendPinBitmaps();

            // generate friend loc pins
            for (LocationShare locShare : friendLocShares) {
                MapMarker pin = new MapMarker();
                FacebookFriend f = null;

                // mutual friendly match
                for (FacebookFriend friend : facebookFriends) {
                    if (locShare.userId.equalsIgnoreCase(friend.id)) {
                        f = friend;
                        break;
                    }
                }

                if (f != null) {
                    pin.snippet = f.name;
                    // PrettyTime renders the share's timestamp as relative text, such as "5
                    // minutes ago"; the name goes in the snippet.
                    pin.title = prettyTime.format(locShare.timestamp);

                    pin.position = new LatLng(locShare.latitude, locShare.longitude);
                    pin.model = locShare;
                    pin.sortOrder = f.name.hashCode();

                    List<MapMarker> pins;
                    String key = f.name;

                    // Several shares under one name go into one list, while filterKeys and groups
                    // gain that key only once.
                    if (pinsByKey.containsKey(key)) {
                        pins = pinsByKey.get(key);
                    } else {
                        pins = new ArrayList<>();
                        pinsByKey.put(key, pins);
                    }

                    if (!filterKeys.contains(key)) {
                        filterKeys.add(key);
                        PinGroup pinGroup = new PinGroup(key);
                        groups.add(pinGroup);
                    }

                    pins.add(pin);
                }
            }


            // generate MY loc pins
            myLocationShare = this.myLocationShare;
            if (myLocationShare != null) {
                MapMarker myPin = new MapMarker();
                myPin.snippet = context.getString(R.string.map_my_last_location);
                myPin.title = prettyTime.format(myLocationShare.timestamp);

                myPin.position = new LatLng(myLocationShare.latitude, myLocationShare.longitude);
                myPin.model = myLocationShare;
                myPin.sortOrder = myPin.snippet.hashCode();

                List<MapMarker> pins;
                String key = myPin.snippet;

                pins = new ArrayList<>();
                pins.add(myPin);

                // The own pin is added only when the key is free, and its group goes to index 0 so
                // it is listed first.
                if (!pinsByKey.containsKey(key)) {
                    pinsByKey.put(key, pins);
                    filterKeys.add(key);
                    PinGroup pinGroup = new PinGroup(key);
                    groups.add(0, pinGroup);
                }
            }
        }
    }

    private void addFriendPinBitmaps() {

        // Each icon is a 102x118 canvas with the frame stretched over it and the avatar drawn in
        // Rect(5, 5, 97, 97), a 92x92 square. A missing frame gives the default marker instead.
        for (String friendKey : friendBitmaps.keySet()) {

            Bitmap pin = loadDefaultPinBitmap();
            Bitmap avatar = friendBitmaps.get(friendKey);

            Bitmap loadedBitmap = null;

            if (pin != null) {
                // draw the avatar inside the pin frame
                loadedBitmap = Bitmap.createBitmap(102, 118, AppUtils.getBitmapConfig());
                Canvas canvas = new Canvas(loadedBitmap);

                canvas.drawBitmap(pin, null, new Rect(0, 0, 102, 118), null);

                if (avatar == null) {
                    avatar = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.list_view_default_ic);
                }

                canvas.drawBitmap(avatar, null, new Rect(5, 5, 97, 97), null);
            }

            if (loadedBitmap != null) {
                pinIcons.put(friendKey.hashCode(), BitmapDescriptorFactory.fromBitmap(loadedBitmap));
            } else {
                pinIcons.put(friendKey.hashCode(), BitmapDescriptorFactory.defaultMarker());
            }
        }
    }


    /**
     * Reads and decodes the asset on each call; an IOException returns null, which makes callers
     * use the default marker.
     */
    private static Bitmap loadDefaultPinBitmap() {

        Bitmap profileTest = null;
        try {
            InputStream is = AppContext.context.getAssets().open("map_friend_pin.png");
            profileTest = AppUtils.decodeBitmapStream(is);
        } catch (IOException e) {
            Log.e(TAG, "Error loading profileTest", e);
        }

        return profileTest;
    }

    /**
     * Returns the position of the first pin in the named group.
     */
    public final LatLng getPinLocation(String friendName) {
        return pinsByKey.get(friendName).get(0).position;
    }
    //endregion

}
