package com.bridania.master.facebook.sharing;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.util.AppContext;
import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's Facebook friends (Graph "me/friends" on the host the settings name) and the
 * share records of friends kept in the app database.
 */
public final class FacebookShareRepository {

    private static final String TAG = FacebookShareRepository.class.getSimpleName();

    private FacebookShareRepository() {
    }

    /** The friends of the signed-in user; empty when logged out or when the request fails. */
    public static List<FacebookFriend> fetchFriends() {
        List<FacebookFriend> friends = new ArrayList<>();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return friends;
        }
        String url = AppContext.context.getString(R.string.SP_FACEBOOK_GRAPH_URL)
                + "/me/friends?fields=id,name,cover&limit=5000&access_token=" + Uri.encode(token.getToken());
        try {
            while (url != null) {
                JSONObject page = new JSONObject(get(url));
                JSONArray data = page.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    JSONObject cover = item.optJSONObject("cover");
                    friends.add(new FacebookFriend(item.getString("id"), item.optString("name"),
                            cover != null ? cover.optString("source", null) : null));
                }
                JSONObject paging = page.optJSONObject("paging");
                url = paging != null ? paging.optString("next", null) : null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error fetching Facebook friends", e);
        }
        return friends;
    }

    /** Friends whose shared schedule holds the event. */
    public static List<FacebookFriend> findFriendsAttending(Long eventId) {
        List<FacebookFriend> friends = new ArrayList<>();
        for (ScheduleShare share : loadSchedules()) {
            if (share.eventIds.contains(eventId)) {
                friends.add(share.toFacebookFriend());
            }
        }
        return friends;
    }

    public static List<ScheduleShare> loadSchedules() {
        List<ScheduleShare> shares = new ArrayList<>();
        Cursor cursor = DatabaseManager.getActiveAppDatabase().rawQuery("SELECT * FROM ScheduleShares");
        try {
            while (cursor.moveToNext()) {
                ScheduleShare share = new ScheduleShare();
                share.readFrom(cursor);
                shares.add(share);
            }
        } finally {
            cursor.close();
        }
        return shares;
    }

    public static List<FacebookLocationShare> loadLocations() {
        List<FacebookLocationShare> shares = new ArrayList<>();
        Cursor cursor = DatabaseManager.getActiveAppDatabase().rawQuery("SELECT * FROM LocationShares");
        try {
            while (cursor.moveToNext()) {
                FacebookLocationShare share = new FacebookLocationShare();
                share.readFrom(cursor);
                shares.add(share);
            }
        } finally {
            cursor.close();
        }
        return shares;
    }

    /** Replaces the rows of the shares' table with the given shares. */
    public static void saveShares(FacebookShare table, List<? extends FacebookShare> shares) {
        Database database = DatabaseManager.getActiveAppDatabase();
        database.deleteRows(table.getTableName(), null);
        for (FacebookShare share : shares) {
            database.insertOrReplace(table.getTableName(), share.toContentValues());
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
