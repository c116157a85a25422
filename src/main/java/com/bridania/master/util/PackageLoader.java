/*
 * Loads the app's content package into ModelCore and syncs the user's local saves with the server.
 * Creating a PackageLoader starts two background tasks. One downloads the package for the
 * configured app id and passes it to ModelCore.update; when the download yields nothing and the
 * account allows a local seed, it uses a seed file bundled in the assets instead, then notifies a
 * CompletionListener. The other caches tab-activity assets for each app id. Downloads go through
 * downloadPackage, which hands the text, or null when offline, to a PackageDataCallback.
 * UploadLikesTask collects dirty rows into one JSON post and clears their dirty flags only after
 * an HTTP 200 reply.
 */
package com.bridania.master.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.api.CallbackSubscriber;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.ResponseConsumer;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SharedPrefsHolder;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.TagModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.push.gcm.PushRegistration;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.twitter.sdk.android.Twitter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageLoader {

    /**
     * Log tag for the error messages written during the upload.
     */
    static final String TAG = PackageLoader.class.getSimpleName();

    /**
     * These two parts wrap the app id when a seed asset path is built in InitPackageTask.
     */
    public static final String PACKAGES_DIR_PREFIX = "pkgs" + File.separator;
    public static final String PACKAGE_JSON_PATH   = File.separator + "package.json";

    /**
     * Downloads the package of the given app when the network is available and hands it to the
     * callback; without a network the callback receives null.
     */
    private static void downloadPackage(Context context, int appId, PackageDataCallback callback) {
        // When there is no network, no request is made and the callback receives null. Both task
        // callbacks handle null the same way as an empty download.
        if (AppUtils.isNetworkConnected(context)) {
            // The package is requested with the code of the detected device language.
            String lang = LocaleUtils.toLanguage(LocaleUtils.detectLanguage()).code;
            // The return value is ignored; the static service field is read on the next line.
            FestApiClient.getInstance();
            // The same ItemCallback is given both to the exception fallback and to the consumer,
            // so both routes lead to the one PackageDataCallback.
            FestApiClient.ItemCallback responseCallback = data -> callback.onData(data);
            FestApiClient.service
                    .downloadPackage("packages", appId, lang)
                    .onExceptionResumeNext(new CallbackSubscriber(responseCallback))
                    .subscribe(new ResponseConsumer(responseCallback));
        } else {
            callback.onData(null);
        }
    }

    /**
     * Does the full load: it resets the load state, clears the ModelCore caches, downloads the
     * package and applies it. It falls back to the asset seed when the account allows it. The
     * class is not static, so an instance needs a PackageLoader; the PackageLoader constructor
     * creates it.
     */
    final class InitPackageTask extends AsyncTask {

        Context            context;
        CompletionListener listener;

        public InitPackageTask(Context context, CompletionListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the load state is reset before any
            // package data arrives.
            PrefsRegistry.getAccountPrefs().resetLoadState();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ModelCore modelCore = ModelCore.getInstance();
            // The caches are cleared before the download starts. LoadPackageTask, by contrast,
            // clears them inside its callback.
            modelCore.clearCaches();

            PackageDataCallback callback = new PackageDataCallback() {
                @Override
                public void onData(String data) {
                    // The app id is read when the data arrives. It chooses both the seed asset
                    // path and the app database that gets updated.
                    final int appId = PrefsRegistry.getConfig().getAppId();
                    // If a local seed is allowed, a missing or empty download is replaced by the
                    // bundled asset. If not, empty data leaves the model unchanged.
                    if (PrefsRegistry.getAccountPrefs().useLocalSeed()) {
                        InputStream seedJsonStream = null;
                        if ((data == null) || data.isEmpty()) {
                            // no downloaded package, fall back to the seed file in the assets
                            try {
                                String filePath = PACKAGES_DIR_PREFIX;
                                // Only the initial launch uses the language-tagged folder. For
                                // example, language code en and app id 12 give
                                // pkgs/_en12/package.json; later launches give
                                // pkgs/12/package.json (with / as the separator).
                                if (PrefsRegistry.getAccountPrefs().isInitialLaunch()) {
                                    filePath += "_" + LocaleUtils.toLanguage(LocaleUtils.detectLanguage()).code;
                                }
                                filePath += appId + PACKAGE_JSON_PATH;
                                // Opened through the application-wide context, not this task's
                                // context field. A missing asset throws; the exception is printed
                                // and the stream stays null, so no update runs.
                                seedJsonStream = AppContext.context.getAssets().open(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The downloaded text is encoded as UTF-8 bytes so ModelCore.update
                            // can read it as a stream.
                            seedJsonStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                        }
                        if (seedJsonStream != null) {
                            // Writes into the database of this app id, not the user database that
                            // the upload reads.
                            modelCore.update(seedJsonStream, DatabaseManager.getAppDatabase(appId), false);
                        }
                    } else {
                        if ((data != null) && !data.isEmpty()) {
                            final ByteArrayInputStream seedJsonStream = new ByteArrayInputStream(
                                    data.getBytes(StandardCharsets.UTF_8));
                            modelCore.update(seedJsonStream, DatabaseManager.getAppDatabase(appId),
                                    false);
                        }
                        // The likes upload starts only in the branch without a local seed. In that
                        // branch it runs even when no package data arrived.
                        AppUtils.executeAsyncTask(new UploadLikesTask());
                    }
                }
            };

            // Returns right after the download is started; the callback may run later, on the
            // thread where the API delivers its result.
            downloadPackage(context, PrefsRegistry.getConfig().getAppId(), callback);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread once doInBackground has returned, which can happen before
            // the package callback has run.
            listener.onDone();
        }
    }

    /**
     * Reloads the package without the seed fallback, the load-state reset or the likes upload, and
     * applies the download only when it is non-empty. Because the class is static, it can be
     * started without a PackageLoader.
     */
    public static final class LoadPackageTask extends AsyncTask {

        public Context context;

        public LoadPackageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final int appId = PrefsRegistry.getConfig().getAppId();
            final ModelCore modelCore = ModelCore.getInstance();
            PackageDataCallback callback = new PackageDataCallback() {
                @Override
                public void onData(String data) {
                    // The caches are cleared whenever the callback runs. A null or empty result,
                    // such as when offline, still empties them but leaves the database untouched.
                    modelCore.clearCaches();
                    if ((data != null) && !data.isEmpty()) {
                        final ByteArrayInputStream seedJsonStream = new ByteArrayInputStream(
                                data.getBytes(StandardCharsets.UTF_8));
                        modelCore.update(seedJsonStream, DatabaseManager.getAppDatabase(appId),
                                false);
                    }
                }
            };
            downloadPackage(context, appId, callback);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

        }
    }


    /**
     * Caches the assets named in the tab_activity_file_names array for every app id in
     * GP_APP_ID_LIST.
     */
    private final class TabActivityUpdateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // Each app id in the string resource is paired with every file name, so the work is
            // ids times names. For example, 2 ids and 3 names give 6 cacheAsset calls, made one
            // after another on this background thread.
            String liveAppIdListString =
                    PrefsRegistry.getConfig().getResString(R.string.GP_APP_ID_LIST);
            SharedPrefsHolder config = PrefsRegistry.getConfig();
            String[] tabActivityFileNames = config.context.getResources()
                    .getStringArray(R.array.tab_activity_file_names);

            for (int appId : AppUtils.parseIntArray(liveAppIdListString)) {
                for (String assetUrl : tabActivityFileNames) {
                    // A false result does not stop the loop; the remaining assets and app ids are
                    // still tried.
                    if (AssetLoader.cacheAsset(AppContext.context, assetUrl, appId,
                            "TabActivities")) {
                        new StringBuilder("Successfully updated ").append(assetUrl).append(" for appId ").append(appId);
                    } else {
                        new StringBuilder("Failed to update ").append(assetUrl).append(" for appId ").append(appId);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Notified by InitPackageTask from onPostExecute on the main thread.
     */
    public interface CompletionListener {

        void onDone();
    }

    /**
     * Receives the raw package JSON text, or null when there is no network. The callbacks in this
     * class treat null and an empty string the same way.
     */
    public interface PackageDataCallback {

        void onData(String data);
    }

    /**
     * Uploads the dirty artist likes, map pin likes, menu item tries and scheduled events
     * together with the user and device info, then clears the dirty flags.
     * Only one upload runs at a time.
     */
    public static final class UploadLikesTask extends AsyncTask<Object, Object, Object> {

        /**
         * Built once, when the class is initialized, from the configured server URL. A later
         * change to that URL does not reach this field.
         */
        private static final String PACKET_POST_URL = PrefsRegistry.getConfig()
                                                              .getServerUrl() + "/api/Fest.svc/packet/post/";
        /**
         * Shared by all instances and volatile, so a value written on one background thread is
         * seen on the others. Each return after it is set to true sets it back to false, which
         * lets a later upload start.
         */
        private static volatile boolean isUploading    = false;

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadLikes();
        }

        /**
         * Builds the payload from the dirty rows and posts it. Only after an HTTP 200 does it
         * clear the flags, and only for the rows collected into the lists below. A row that first
         * becomes dirty during the post stays dirty until the next run.
         */
        private static Void uploadLikes() {
            // A call made while an upload is running returns at once; the dirty rows stay flagged
            // for a later run.
            if (isUploading) {
                return null;
            }
            isUploading = true;

            // These lists record which rows went into the payload, so that exactly those rows are
            // cleared after a successful post.
            List<ArtistLike> artistLikeList     = new ArrayList<>();
            List<ScheduledEvent> scheduledEventList = new ArrayList<>();
            List<MapPinSave> mapPinSaveList = new ArrayList<>();
            List<POI> poiLikeList = new ArrayList<>();

            String payload;
            // Read before the try so that an empty stored id can be replaced by a fresh push token
            // further down and saved after the payload is built.
            String registrationId = PrefsRegistry.getLoginPrefs().getRegistrationId();
            try {
                //info to add to each package
                final String udid         = PrefsRegistry.getConfig().getUdid();
                final Profile profile     = Profile.getCurrentProfile();
                final String facebookId   = (profile != null) ? profile.getId() : null;
                // This Play services call must not run on the main thread, and here it runs from
                // doInBackground. Any exception it throws ends the upload through the generic
                // catch below.
                final String googleAdvId  = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.context).getId();
                // The result of getSocialPrefs is ignored; both flags come from static SocialPrefs
                // methods.
                PrefsRegistry.getSocialPrefs();
                final boolean isFbLoggedIn = SocialPrefs.isFacebookLoggedIn();
                PrefsRegistry.getSocialPrefs();
                final boolean isTwitterLinked = SocialPrefs.hasTwitterSdk();

                //create json payload
                final JSONObject jsonWrapper = new JSONObject();
                // The payload has the shape {AppId, AppDeviceTypeId, AllPackets: {MapPinLikes,
                // Likes, MapPinItemTries, Schedule, UserInfo, UserDeviceInfo}}. Every section is
                // sent, even when its packet array is empty.
                jsonWrapper.put("AppId", PrefsRegistry.getConfig().getAppId());
                jsonWrapper.put("AppDeviceTypeId", PrefsRegistry.getConfig()
                        .getResInteger(R.integer.GP_APP_DEVICE_TYPE_ID));
                final JSONObject allPackets = new JSONObject();

                //Artist Likes
                final JSONObject artistPackets = new JSONObject();
                final JSONArray artistLikePackets = new JSONArray();
                // Artist likes, menu tries and scheduled events are read from the user database;
                // POI likes are read from the active app database.
                Database db = DatabaseManager.getUserDatabase();

                for (long artistId : ArtistLike.getDirtyArtistIds(db)) {
                    final ArtistLike artistLike = new ArtistLike(artistId);
                    artistLikeList.add(artistLike);
                    final JSONObject likePacket = new JSONObject();
                    final ArtistLike dbArtistLike = new ArtistLike(artistLike.artistId);
                    likePacket.put("ArtistId", artistLike.artistId);
                    likePacket.put("IsLike", dbArtistLike.isLiked ? 1 : 0);
                    likePacket.put("PhoneDateUnix", dbArtistLike.lastModified);
                    artistLikePackets.put(likePacket);
                }

                //MapPin likes
                final JSONObject mapPinLikes = new JSONObject();
                final JSONArray mapPinLikePackets = new JSONArray();

                List<Long> poiIds = POI.getDirtyIds(DatabaseManager.getActiveAppDatabase());
                ModelCore core = ModelCore.getInstance();
                for (long poiId : poiIds) {
                    POI poiLike = new POI(poiId);
                    poiLikeList.add(poiLike);
                    JSONObject likePacket = new JSONObject();
                    // The favorite state and like time come from ModelCore's model, not from the
                    // POI object kept for clearing. If getModel returns null, the dereference
                    // throws and the generic catch ends the upload.
                    POI dbPOI = (POI) core.getModel(Model.ModelType.POI, poiId, false);
                    likePacket.put("IsLike", dbPOI.isFavorited ? 1 : 0);
                    likePacket.put("MapPinId", poiId);
                    likePacket.put("PhoneDateUnix", dbPOI.likedTime);
                    mapPinLikePackets.put(likePacket);
                }

                mapPinLikes.put("LikePackets", mapPinLikePackets);
                allPackets.put("MapPinLikes", mapPinLikes);

                artistPackets.put("LikePackets", artistLikePackets);
                artistPackets.put("Udid", udid);
                // FacebookId is added only while logged in to Facebook. Even then a null id leaves
                // the key out, because JSONObject.put with a null value removes the name.
                if (isFbLoggedIn) {
                    artistPackets.put("FacebookId", facebookId);
                }
                allPackets.put("Likes", artistPackets);

                //MapPin tries
                final JSONObject menuPackets = new JSONObject();
                final JSONArray menuTryPackets = new JSONArray();
                // Menu tries are collected only when AP_MY_MENU_ENABLED is set. Otherwise
                // MapPinItemTries is still sent, with an empty TryPackets array.
                if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_ENABLED)) {
                    List<Long> menuItemIds = MapPinSave.getDirtyMapPinIds(db);
                    if (menuItemIds != null) {
                        for (long menuItemId : menuItemIds) {
                            MapPinSave mapPinSave = new MapPinSave(menuItemId);
                            mapPinSaveList.add(mapPinSave);
                            JSONObject menuPacket = new JSONObject();
                            menuPacket.put("MenuItemId", mapPinSave.mapPinId);
                            menuPacket.put("IsTry", mapPinSave.isTried ? 1 : 0);
                            menuPacket.put("PhoneDateUnix", mapPinSave.timestamp);
                            menuTryPackets.put(menuPacket);
                        }
                    }
                }

                menuPackets.put("TryPackets", menuTryPackets);
                menuPackets.put("Udid", udid);
                if (isFbLoggedIn) {
                    menuPackets.put("FacebookId", facebookId);
                }
                allPackets.put("MapPinItemTries", menuPackets);

                //Scheduled events
                final JSONObject eventPackets = new JSONObject();
                final JSONArray eventScheduledPackets = new JSONArray();
                for (final long eventId : ScheduledEvent.getDirtyEventIds(db)) {
                    final ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);
                    scheduledEventList.add(scheduledEvent);
                    final JSONObject likePacket = new JSONObject();
                    likePacket.put("EventId", scheduledEvent.eventId);
                    likePacket.put("IsScheduled", scheduledEvent.isScheduled ? 1 : 0);
                    likePacket.put("PhoneDateUnix", scheduledEvent.scheduledTime);
                    eventScheduledPackets.put(likePacket);
                }
                eventPackets.put("SchedulePackets", eventScheduledPackets);
                eventPackets.put("Udid", udid);
                // Unlike Likes and MapPinItemTries, the Schedule section never carries a
                // FacebookId.
                allPackets.put("Schedule", eventPackets);

                final JSONObject accountInfo = new JSONObject();

                //Facebook
                if (isFbLoggedIn) {
                    JSONObject accountInfoPacket = new JSONObject();
                    accountInfoPacket.put("UserId", facebookId);
                    // If there is no current access token while the Facebook flag is set, this
                    // line throws and the generic catch ends the upload without posting.
                    accountInfoPacket.put("Token", AccessToken.getCurrentAccessToken().getToken());
                    accountInfo.put("Facebook", accountInfoPacket);
                }

                //Twitter
                if (isTwitterLinked) {
                    JSONObject accountInfoPacket = new JSONObject();
                    // A null active session here throws and ends the upload in the same way.
                    accountInfoPacket.put("UserId", String.valueOf(Twitter.getSessionManager()
                            .getActiveSession().getUserId()));
                    accountInfo.put("Twitter", accountInfoPacket);
                }

                //Spotify
                String spotifyUserId = PrefsRegistry.getAppPrefs().getSpotifyId();
                // Spotify info is sent only when an id is stored. A null stored token leaves out
                // the Token key.
                if (spotifyUserId != null) {
                    JSONObject spotifyInfo = new JSONObject();
                    spotifyInfo.put("UserId", spotifyUserId);
                    spotifyInfo.put("Token", PrefsRegistry.getAppPrefs().getSpotifyToken());
                    accountInfo.put("Spotify", spotifyInfo);
                }

                accountInfo.put("Udid", udid);
                allPackets.put("UserInfo", accountInfo);

                final JSONObject userDevicePackets = new JSONObject();
                final JSONObject pushPackets = new JSONObject();
                final JSONArray array = TagModel.getRegisteredNames();

                // An empty stored registration id is replaced with the current push token, which
                // is saved back to the login prefs after the payload is built.
                if (registrationId.isEmpty()) {
                    registrationId = PushRegistration.getRegistrationToken();
                }

                pushPackets.put("DeviceTypeId", PrefsRegistry.getConfig()
                        .getResInteger(R.integer.GP_APP_DEVICE_TYPE_ID));
                pushPackets.put("DeviceTokenId", registrationId);
                pushPackets.put("tags", array);
                // Device time in whole seconds; for example, 1700000000123 ms becomes 1700000000.
                pushPackets.put("PhoneDateUnix", (System.currentTimeMillis() / 1000));

                userDevicePackets.put("PushPackets", pushPackets);
                userDevicePackets.put("Udid", udid);
                userDevicePackets.put("GoogAdId", googleAdvId);
                // IDFA is always sent as an empty string.
                userDevicePackets.put("IDFA", "");

                //location info
                final double latitude = PrefsRegistry.getConfig().getSavedLatitude();
                final double longitude = PrefsRegistry.getConfig().getSavedLongitude();

                // A coordinate of exactly 0 counts as unset, so both values are left out when
                // either one is 0.
                if (latitude != 0 && longitude != 0) {
                    userDevicePackets.put("Latitude", latitude);
                    userDevicePackets.put("Longitude", longitude);
                }

                // getDefaultAdapter returns null on devices without Bluetooth, which is reported
                // as Bluetooth disabled.
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                userDevicePackets.put("IsBluetooth", bluetoothAdapter != null && bluetoothAdapter.isEnabled());
                allPackets.put("UserDeviceInfo", userDevicePackets);
                jsonWrapper.put("AllPackets", allPackets);
                payload = jsonWrapper.toString();
            } catch (JSONException e) {
                // Any failure while building the payload sends nothing, leaves every dirty flag
                // set and releases the guard.
                Log.e(TAG, "Failed to create payload", e);
                isUploading = false;
                return null;
            } catch (Exception e) {
                Log.e(TAG, "Unknown exception", e);
                isUploading = false;
                return null;
            }

            //upload payload
            PrefsRegistry.getLoginPrefs().setRegistrationId(registrationId);
            PrefsRegistry.getLoginPrefs().setRegistrationId(registrationId);

            // Uses the Apache HttpClient with AppUtils's parameters; the JSON text is sent as a
            // text/plain body.
            HttpClient      client  = new DefaultHttpClient(AppUtils.getHttpParams());
            HttpPost        request = new HttpPost(PACKET_POST_URL);
            StatusLine      status;

            request.addHeader("Content-Type", "text/plain");
            try {
                StringEntity stringEntity = new StringEntity(payload);
                request.setEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "what kind of encoding are you using???", e);
                isUploading = false;
                return null;
            }

            try {
                // A network or client error stops the upload before any flag is cleared, so the
                // same rows are sent again on the next run.
                status = client.execute(request).getStatusLine();
            } catch (IOException e) {
                Log.e(TAG, "Error during post", e);
                isUploading = false;
                return null;
            } catch (Exception e) {
                Log.e(TAG, "Error during post", e);
                isUploading = false;
                return null;
            }

            // Only status 200 counts as success. Any other code, including other 2xx codes, keeps
            // every collected row dirty.
            if (status.getStatusCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Response not OK. Status: " + status.toString());
                isUploading = false;
                return null;
            }

            // Flags are cleared one row at a time in each row's own database, using an id-equality
            // where clause. For example, event 42 updates ScheduledEvents where EventId=42.
            for (ScheduledEvent scheduledEvent : scheduledEventList) {
                scheduledEvent.isDirty = false;
                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDirty", 0);
                scheduledEvent.database.updateRows("ScheduledEvents", contentValues,
                        "EventId=" + scheduledEvent.eventId);
            }
            for (ArtistLike artistLike : artistLikeList) {
                // A fresh ArtistLike is built for the id, and its database handle is used for the
                // update.
                ArtistLike dbArtistLike = new ArtistLike(artistLike.artistId);
                dbArtistLike.isDirty = false;
                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDirty", 0);
                dbArtistLike.database.updateRows("ArtistLikes", contentValues,
                        "ArtistId=" + dbArtistLike.artistId);
            }
            for (MapPinSave mpSave : mapPinSaveList) {
                mpSave.isDirty = false;
                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDirty", 0);
                mpSave.database.updateRows("MapPinSaves", contentValues,
                        "MapPinId=" + mpSave.mapPinId);
            }
            // POI rows are cleared in the active app database, matched on MapPinId.
            for (POI poiLike : poiLikeList) {
                poiLike.isDirty = false;
                ContentValues contentValues = new ContentValues();
                contentValues.put("IsDirty", 0);
                DatabaseManager.getActiveAppDatabase().updateRows("POI", contentValues,
                        "MapPinId=" + poiLike.mapPinId);
            }

            isUploading = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Both tasks are handed to AppUtils.executeAsyncTask. The init task's listener is the only
     * completion signal; TabActivityUpdateTask reports nothing.
     */
    public PackageLoader(Context context, CompletionListener listener) {
        AppUtils.executeAsyncTask(new InitPackageTask(context, listener));
        AppUtils.executeAsyncTask(new TabActivityUpdateTask());
    }

}
