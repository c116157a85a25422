/*
 * Keeps one device identity record and syncs it with the identity backend over HTTP. The record is
 * cached in the identity field and persisted as JSON in SharedPreferences. initialize builds a
 * record from the current device and posts it through updateIdentity when none is stored, or
 * returns the stored one. A push token that arrives before the identity has an app id is held in
 * deviceToken and pushCallback, and updateIdentity's success handler replays the registration.
 * Location posts, user linking and external identities all reuse the cached record and send an
 * access_token header chosen by the API environment.
 */
package com.belrelia.sdk.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.enums.TargetAPIType;
import com.belrelia.sdk.core.enums.proximity.RegionAction;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpClient;
import com.belrelia.sdk.core.http.HttpClientFactory;
import com.belrelia.sdk.core.http.HttpUtils;
import com.belrelia.sdk.core.models.Device;
import com.belrelia.sdk.core.models.Identity;
import com.belrelia.sdk.core.models.Location;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.core.models.proximity.LatLngNode;
import com.belrelia.sdk.core.models.proximity.Region;
import com.belrelia.sdk.core.utils.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity Manager class, to manage identity operations for the SDK
 *
 */
public class AXSIdentityManager implements IdentityManager {

    /**
     * getIdentity and setIdentity must use this same file name and key pair, or a stored identity
     * will not be found on the next launch.
     */
    private static final String SHARED_PREFERENCES_KEY = "com.belrelia.sdk.core.shared_preferences";
    private static final String IDENTITY_PREFERENCES_KEY = "identity_preferences";
    /**
     * getAccessToken picks one of these tokens by environment, and every request in this class
     * sends it as the access_token header.
     */
    private static final String ACCESS_TOKEN_QA = "YOUR_IDENTITY_QA_ACCESS_TOKEN";
    private static final String ACCESS_TOKEN_PRODUCTION = "YOUR_IDENTITY_PRODUCTION_ACCESS_TOKEN";


    /**
     * Identity
     */
    private Identity identity;

    private Context context;
    private Gson serializer;
    /**
     * Bound to the identity host for the environment set at construction. Push registration does
     * not use it; it creates its own client for the notification host.
     */
    private final HttpClient httpClient;

    public static String TAG = AXSIdentityManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so the Settings context must already exist at that
     * point. While this initializer runs, instance is still null and the constructor's guard
     * passes. Any later direct constructor call throws IllegalStateException.
     */
    private static AXSIdentityManager instance = new AXSIdentityManager(Settings.getInstance().getContext());

    public AXSIdentityManager(Context context) {
        if(instance != null) throw new IllegalStateException("Already instantiated");
        this.context = context;
        this.serializer =  ResourceManager.getInstance().getGsonInstance();
        this.httpClient = HttpClientFactory.create(HttpUtils.getHost(Settings.getInstance().getApiEnvironment(), TargetAPIType.TargetAPITypeIdentity));
    }

    /**
     * Lazy load: the first call with an empty field reads the stored JSON. When nothing is stored,
     * Gson's fromJson returns null for a null string. The field then stays null and the
     * preferences are read again on the next call.
     */
    public Identity getIdentity() {
        if (identity == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
            String _identity = prefs.getString(IDENTITY_PREFERENCES_KEY, null);
            identity = serializer.fromJson(_identity, Identity.class);
        }
        return identity;
    }

    /**
     * The in-memory field is set before the asynchronous apply(), so getIdentity returns the new
     * value at once, even before the disk write finishes.
     */
    public void setIdentity(Identity identity) {
        this.identity = identity;

        String _identity = serializer.toJson(identity);
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(IDENTITY_PREFERENCES_KEY, _identity);
        prefsEditor.apply();
    }

    public static AXSIdentityManager getInstance() {
        return instance;
    }

    /**
     * These fields hold a push registration that is waiting for an identity with an app id.
     * updateIdentity's success path replays it.
     */
    private String deviceToken;
    private Callback pushCallback;

    @Override
    public void initialize(final Callback callback) {
        // Callers get different payloads: a new identity makes the callback receive the server's
        // JsonObject response, while a stored one passes the Identity object itself.
        if (getIdentity() == null) {
            Device currentDevice = DeviceManager.getInstance().getCurrentDevice();
            Identity identity = new Identity();
            identity.setAxsAppId(currentDevice.getId());
            identity.setClientId(Settings.getInstance().getShortClientId());
            identity.setType(currentDevice.getType());
            identity.setDeviceName(currentDevice.getName());
            identity.setOperatingSystem(currentDevice.getOs());
            identity.setAppVersion(currentDevice.getAppVersion());
            identity.setCarrier(DeviceUtils.getNetworkCarrier());
            updateIdentity(identity, callback);
        } else {
            callback.onSuccess(getIdentity());
        }
    }

    @Override
    public void registerForPushNotifications(String deviceToken, final Callback callback) {
        // An empty token returns without calling the callback.
        if (!deviceToken.isEmpty()) {
            // After getIdentity returns non-null, the identity field has been loaded, so reading
            // it directly here is valid. In this case the token and callback are parked until
            // updateIdentity succeeds.
            if (getIdentity() == null || identity.getAxsAppId() == null) {
                this.deviceToken = deviceToken;
                this.pushCallback = callback;
                return;
            }

            // With no short client id, the method returns without calling the callback and without
            // parking the token.
            if (Settings.getInstance().getShortClientId() == null) {
                return;
            }

            // The pending token is cleared before the request. On success this method calls
            // updateIdentity, whose handler only replays when deviceToken is non-null, so
            // registration does not repeat.
            this.deviceToken = null;


            final PackageInfo packageInfo = DeviceUtils.getPackageInfo();

            final JSONObject postData = new JSONObject();
            try {
                postData.put("pushToken", deviceToken);
                postData.put("platformType", "gcm");
                postData.put("applicationName", packageInfo.packageName);
                postData.put("platformEnvironment", "production");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, Object> headers = new HashMap<String, Object>() {{
                put("access_token", getAccessToken());
            }};

            Map<String, Object> clientIdHeader =  new HashMap<String, Object>() {{
                put("CLIENT-ID", Settings.getInstance().getShortClientId());
            }};

            // For example, app id "abc" gives the path "identity/abc/push/registration".
            String path = String.format("identity/%s/push/registration", identity.getAxsAppId());
            HttpClientFactory.create(HttpUtils.getHost(Settings.getInstance().getApiEnvironment(), TargetAPIType.TargetAPITypeNotification))
                    .put(path, headers, clientIdHeader, postData.toString(), false, JsonObject.class, new HttpClientCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (!isResponseSuccessful((JsonObject) response)) {
                                callback.onFailure(new Exception("Unable to register identity for push notifications"));
                                return;
                            }

                            // The update is made on a clone, so the cached identity keeps its old
                            // token until updateIdentity's success handler stores the clone
                            // through setIdentity.
                            Identity _identity = (Identity) identity.clone();
                            try {
                                // The token is read back from the request body that was sent. The
                                // current device's push id is also updated, before the identity
                                // update is confirmed.
                                String pushToken = postData.get("pushToken").toString();
                                _identity.setDeviceToken(pushToken);
                                DeviceManager.getInstance().getCurrentDevice().setPushId(pushToken);
                            } catch (JSONException e) {
                                callback.onFailure(new Exception("Unable to create identity"));
                            }

                            updateIdentity(_identity, callback);
                        }

                        @Override
                        public void onFailure(NetworkException e) {
                            callback.onFailure(new Exception("Unable to register identity for push notifications"));
                        }
                    });
        }
    }

    /**
     * The post runs only when a stored identity has a non-empty app id. The body holds the
     * geofence centre as location, the region with its boundary coordinates, the app and client
     * ids, meta, and user only when UserPreference has a user id. Region and coordinate timestamps
     * are in seconds, while meta.createdOn is in milliseconds.
     */
    public void postIdentityLocation(Region region, RegionAction action, HashMap<String, String> data) {

        if (getInstance().getIdentity() != null && !getInstance().getIdentity().getAxsAppId().isEmpty()) {
            JSONObject body = new JSONObject() {{

            }};

            try {
                if (region.getGeofence() != null) {
                    JSONObject location = new JSONObject();
                    location.put("longitude", region.getGeofence().getLongitude());
                    location.put("latitude", region.getGeofence().getLatitude());
                    body.put("location", location);
                }

                JSONObject regionJSON = new JSONObject();
                regionJSON.put("typeId", region.getType().getVal());
                regionJSON.put("id", region.getIdentifier());
                regionJSON.put("action", action.getVal());
                // Integer division turns milliseconds into whole seconds; for example, 1234567
                // becomes 1234.
                regionJSON.put("timestamp", System.currentTimeMillis() / 1000);

                JSONArray coordinates = new JSONArray();

                if (region.getGeofence() != null && region.getGeofence().getCoordinates() != null) {
                    for (final LatLngNode latLng : region.getGeofence().getCoordinates()) {
                        JSONObject coordinate = new JSONObject() {{
                            put("longitude", latLng.getLongitude());
                            put("latitude", latLng.getLatitude());
                            put("latitude", latLng.getLatitude());
                            put("timestamp", System.currentTimeMillis() / 1000);
                        }};
                        coordinates.put(coordinate);
                    }
                }

                regionJSON.put("coordinates", coordinates);
                body.put("region", regionJSON);

                JSONObject app = new JSONObject() {{
                    put("appId", getInstance().getIdentity().getAxsAppId());
                    put("clientId", Settings.getInstance().getShortClientId());
                }};

                body.put("app", app);


                JSONObject meta = new JSONObject() {{
                    // This value stays in milliseconds, unlike the region timestamps.
                    put("createdOn", System.currentTimeMillis());
                    put("platform", "Android");
                }};

                body.put("meta", meta);

                String userId = UserPreference.getInstance().getUserId();

                if (userId != null) {
                    JSONObject user = new JSONObject() {{
                        put("userId", userId);
                    }};

                    body.put("user", user);
                }

            } catch (JSONException e) {
                // After a JSON error, the request is still sent with whatever fields were added
                // before the failure.
                Log.e(TAG, "Invalid json for place hit post");
            }

            Map<String, Object> headers = new HashMap<String, Object>() {{
                put("access_token", getAccessToken());
            }};
            Map<String, Object> headers2 = new HashMap<String, Object>() {{
                put("Content-Type", "application/json");
            }};

            // The post is fire-and-forget: no callback is given to the caller, and a failure is
            // only logged.
            httpClient.post("identity/location", headers, headers2, body.toString(), false, JsonObject.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object response) {
                    // Nothing to do on success
                }

                @Override
                public void onFailure(NetworkException e) {
                    Log.e(TAG, "Failed to post place hit");
                }
            });

        }

    }

    /**
     * The serialized identity is posted with the access token and an SDK version header. On
     * success the order matters. setIdentity runs first, because the replayed
     * registerForPushNotifications checks getIdentity() for an app id. The callback receives the
     * raw response. The first successful update on an install marks the SDK installed and tracks
     * an "app launched" page view.
     */
    @Override
    public void updateIdentity(final Identity _identity, final Callback callback) {

        Map<String, Object> headers = new HashMap<String, Object>() {{
            put("access_token", getAccessToken());
        }};

        Map<String, Object> headers2 = new HashMap<String, Object>() {{
            put("AXSSDK-Version", "2.0");
        }};

        try {
            httpClient.post("identity", headers, headers2, serializer.toJson(_identity), false, JsonObject.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object response) {
                    if(!isResponseSuccessful((JsonObject) response)) {
                        callback.onFailure(new Exception("Unable to create identity"));
                        return;
                    }

                    setIdentity(_identity);
                    callback.onSuccess(response);

                    if (deviceToken != null && _identity.getAxsAppId() != null) {
                        registerForPushNotifications(deviceToken, pushCallback);
                    }

                    // saveSDKInstalled flips the status, so this analytics event fires only once
                    // until that status is reset.
                    if (!Settings.getInstance().getSDKInstalledStatus()) {
                        Settings.getInstance().saveSDKInstalled();
                        Map<String, String> data = new HashMap<>();
                        data.put("events", "event133");
                        AnalyticsManager.getInstance().trackPageView("app launched", data);
                    }
                }

                @Override
                public void onFailure(NetworkException e) {
                    callback.onFailure(new Exception("Unable to create identity"));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously by serialization or by post reach the callback
            // instead of propagating.
            callback.onFailure(e);
        }
    }

    /**
     * assertIdentityNotNull sits outside the try, so a missing identity throws
     * IllegalStateException to the caller rather than reaching the callback. On success the user
     * id is stored on the cached identity and persisted.
     */
    @Override
    public void linkIdentity(final int userId, final Callback callback) {
        assertIdentityNotNull();

        Map<String, Object> headers = new HashMap<>();
        headers.put("access_token", getAccessToken());
        try {
            httpClient.post("identity/named", headers, serializer.toJson(getIdentity()), false, JsonObject.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The identity field is read again at response time, since it is shared state
                    // that may have changed after the request was sent.
                    if(identity == null || !isResponseSuccessful((JsonObject) response)) {
                        callback.onFailure(new Exception("Unable to create identity"));
                        return;
                    }

                    identity.setAxsAppId(identity.getAxsAppId());
                    identity.setUserId(userId);
                    setIdentity(identity);
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(NetworkException e) {
                    callback.onFailure(new Exception("Unable to create identity"));
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    @Override
    public void linkExternalIdentity(final Map<String, String> externalIdentity) {
        // A null or empty map is ignored. Otherwise the identity field is used directly, so
        // initialize or getIdentity must have loaded it first. The update's result is discarded.
        if (externalIdentity == null || externalIdentity.size() <= 0) return;

        identity.setExternalIdentity(externalIdentity);
        updateIdentity(identity, new Callback() {
            @Override
            public void onSuccess(Object o) {
                // Nothing to do on success
            }

            @Override
            public void onFailure(Exception e) {
                // Failures are ignored
            }
        });
    }

    @Override
    public void updateLocationForIdentity(Location location, final Callback callback) {
        assertIdentityNotNull();
        Map<String, Object> headers = new HashMap<>();
        headers.put("access_token", getAccessToken());
        // This unbraced if governs the whole try. If the location or any of the listed fields is
        // null, nothing is sent and the callback is never called.
        if(location != null && location.getCity() != null && location.getStateProvince() != null && location.getCountryCode() != null && location.getLongitude() != null && location.getLatitude() != null)
        try {
            httpClient.post("identity/location", headers, serializer.toJson(location), false, JsonObject.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object response) {
                    if(!isResponseSuccessful((JsonObject) response)) {
                        callback.onFailure(new Exception("Unable to update identity location"));
                        return;
                    }

                    // Success reports Boolean true, not the response body.
                    callback.onSuccess(true);
                }

                @Override
                public void onFailure(NetworkException e) {
                    callback.onFailure(new Exception("Unable to update identity location"));
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Make sure identity is set
     */
    private void assertIdentityNotNull() {
        if (identity == null) {
            throw new IllegalStateException("Identity must be set before calling this method");
        }
    }

    /**
     * A null response is a failure. A response without a "success" member counts as success.
     * Otherwise the member's boolean decides. For example, {} gives true and {"success":false}
     * gives false.
     */
    private static boolean isResponseSuccessful(JsonObject response) {
        return (response != null && ((!response.has("success") || response.get("success").getAsBoolean())));
    }

    /**
     * DEVELOPMENT, QA and STAGING share the QA token, and PRODUCTION uses its own. Any other
     * environment value returns the empty initial string.
     */
    private String getAccessToken() {
        String accessToken = "";

        switch (Settings.getInstance().getApiEnvironment()) {
            case DEVELOPMENT:
            case QA:
            case STAGING:
                accessToken = ACCESS_TOKEN_QA;
                break;
            case PRODUCTION:
                accessToken = ACCESS_TOKEN_PRODUCTION;
                break;
        }

        return accessToken;
    }
}
