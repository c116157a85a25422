/*
 * Fetches Spotify Web API data through Volley and passes the parsed results to caller callbacks.
 * loadPlaylist reads a colon-separated "spotify:" URI and builds either an artist top-tracks URL
 * or a user playlist URL. It then creates a SpotifyJsonRequest whose listener runs each track
 * through parseTrack, and queues the request only when the network is connected. loadUserProfile
 * reads the signed-in account and stores its name, email, id, premium flag and country in app
 * prefs. The top-tracks query and the market filter in parseTrack both read that stored country.
 */
package com.bridania.master.radio.spotify;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.api.RequestQueueManager;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.util.AppUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotifyApiHelper {

    public static final String TAG = SpotifyApiHelper.class.getSimpleName();
    /**
     * Read once, when the class is first loaded; every request URL appends a path to this base.
     */
    private static final String apiUrl = PrefsRegistry.getConfig().getResString(R.string.GP_SPOTIFY_API_URL);

    /**
     * A status of 0 means there was no HTTP status: a bad URI, no connection, a local exception,
     * or an error with no network response.
     */
    public interface PlaylistCallback {
        void onError(int status);
        void onSuccess(Playlist playlist);
    }

    public interface ProfileCallback {
        void onSuccess();
        void onError(int status);
    }

    public static void loadPlaylist(Context context, String playlistUri, final PlaylistCallback callback) {
        
        // A URI that is null or lacks the "spotify:" prefix fails at once with status 0, and no
        // request is built.
        if (playlistUri == null || !playlistUri.startsWith("spotify:")) {
            callback.onError(0);
            return;
        }

        SpotifyJsonRequest request = null;

        try {
            // Example: "spotify:user:abc:playlist:xyz" splits into [spotify, user, abc, playlist,
            // xyz], so parts[2] is the user id and parts[4] the playlist id. For
            // "spotify:artist:abc", parts[2] is the artist id. Too few parts throw and reach the
            // outer catch, which reports status 0.
            String[] parts = playlistUri.split("[:]");
            String type = parts[1];

            //Handle artist's top tracks.
            if (type.equals("artist")) {
                // The stored country code limits the top tracks to that market.
                String url = apiUrl + "/v1/artists/" + parts[2] + "/top-tracks?country=" + PrefsRegistry.getAppPrefs().getSpotifyCountryCode();

                request = new SpotifyJsonRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Playlist playlist = new Playlist();

                        // Tracks that parseTrack rejects with null are skipped. If the response
                        // has no "tracks" array, the exception is logged and the playlist still
                        // goes to onSuccess without tracks set here.
                        try {
                            JSONArray tracks = response.getJSONArray("tracks");
                            ArrayList<Track> trackList = new ArrayList<>();
                            for (int i = 0; i < tracks.length(); i++) {
                                JSONObject trackResponse = tracks.getJSONObject(i);
                                Track track = parseTrack(trackResponse);
                                if (track != null) {
                                    trackList.add(track);
                                }
                            }
                            playlist.tracks = trackList;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callback.onSuccess(playlist);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // The server's HTTP status is passed on when it answered; otherwise 0.
                        callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });

            //General playlist.
            } else if (type.equals("user")){
                String url = apiUrl + "/v1/users/" + parts[2] + "/playlists/" + parts[4];

                request = new SpotifyJsonRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Playlist playlist = new Playlist();

                        try {
                            // Playlist items wrap each track in a "track" object, unlike the flat
                            // top-tracks array.
                            JSONArray tracks = response.getJSONObject("tracks").getJSONArray("items");
                            for (int i = 0; i < tracks.length(); i++) {
                                JSONObject trackStruct = tracks.getJSONObject(i);
                                JSONObject trackResponse = trackStruct.getJSONObject("track");
                                Track track = parseTrack(trackResponse);
                                if (track != null) {
                                    playlist.tracks.add(track);
                                }
                            }
                            // Metadata is read after the tracks, so a missing field stops parsing
                            // at that point. Whatever was set before it still goes to onSuccess;
                            // imageUrl takes the first image.
                            playlist.id = response.getString("id");
                            playlist.name = response.getString("name");
                            playlist.description = response.getString("description");
                            playlist.imageUrl = response.getJSONArray("images").getJSONObject(0).getString("url");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callback.onSuccess(playlist);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            }

            // Both branches only build the request. Nothing is sent until it is added to the
            // shared queue here; with no connection, onError(0) is called instead.
            if (AppUtils.isNetworkConnected(context.getApplicationContext())) {
                RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
            } else {
                callback.onError(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0);
        }

    }

    /**
     * Returns null when the track lists no markets or the user's country is not among them, and
     * the caller then drops it. Example: with markets [US, GB], country GB keeps the track and DE
     * returns null. If reading any field throws, the track comes back with only the fields set
     * before the failure, possibly none.
     */
    private static Track parseTrack(JSONObject json) {
        Track resultTrack = null;

        Track track = new Track();
        try {
            String currentUserCountry = PrefsRegistry.getAppPrefs().getSpotifyCountryCode();
            JSONArray availableMarkets = json.getJSONArray("available_markets");
            if (availableMarkets.length() > 0) {
                boolean isOutside = true;
                for (int i = 0; i < availableMarkets.length(); i++) {
                    String country = availableMarkets.getString(i);
                    if (country.equals(currentUserCountry)) {
                        isOutside = false;
                        break;
                    }
                }

                if (!isOutside) {
                    track.id = json.getString("id");
                    track.title = json.getString("name");
                    track.duration = json.getLong("duration_ms");
                    track.streamUrl = track.previewUrl = json.getString("preview_url");
                    track.premiumUri = json.getString("uri");
                    JSONObject album = json.getJSONObject("album");
                    track.albumName = album.getString("name");
                    // Album art takes the second image and imageUrl the first. Fewer than two
                    // images throws here, before imageUrl and artistName are set.
                    track.albumArtUrl = album.getJSONArray("images").getJSONObject(1).getString("url");
                    track.imageUrl = album.getJSONArray("images").getJSONObject(0).getString("url");
                    track.artistName = json.getJSONArray("artists").getJSONObject(0).getString("name");
                    resultTrack = track;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            resultTrack = track;
        }

        return resultTrack;
    }

    /**
     * Every field is read before any is saved, so a missing field saves nothing and reports
     * onError(0). Otherwise the five values go to app prefs and onSuccess follows.
     */
    public static void loadUserProfile(Context context, final ProfileCallback callback) {

        SpotifyJsonRequest request = new SpotifyJsonRequest(apiUrl + "/v1/me/",
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String name = response.getString("display_name");
                    String email = response.getString("email");
                    String userId = response.getString("id");
                    // Premium only when "product" is exactly "premium"; any other value stores
                    // false.
                    boolean isPremium = response.getString("product").equals("premium");
                    String countryCode = response.getString("country");

                    PrefsRegistry.getAppPrefs().setSpotifyDisplayName(name);
                    PrefsRegistry.getAppPrefs().setSpotifyEmail(email);
                    PrefsRegistry.getAppPrefs().setSpotifyId(userId);
                    PrefsRegistry.getAppPrefs().setSpotifyPremium(isPremium);
                    PrefsRegistry.getAppPrefs().setSpotifyCountryCode(countryCode);

                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
            }
        });

        if (AppUtils.isNetworkConnected(context.getApplicationContext())) {
            RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
        } else {
            callback.onError(0);
        }

    }
}
