/*
 * Client for the app's account and content endpoints, built on Volley: each public method builds a
 * JSON request, usually with RefreshRetryPolicy, and adds it to the shared RequestQueueManager
 * queue. Results come back through one of the nested callback interfaces. Session state lives in
 * preferences: saveSession stores the user id, auth token and refresh token from a login reply,
 * and ApiJsonRequest reads the token back into its Authorization header when the request is sent.
 * ensureLoggedIn creates an anonymous session before several calls when no token is stored, and
 * refreshToken is the blocking path RefreshRetryPolicy takes on a 401.
 */
package com.bridania.master.api;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.UserPrefs;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.News;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.RequestFuture;
import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi<T> {
    public static final String TAG = ServerApi.class.getSimpleName();

    /**
     * Outcome of a request that returns nothing to the caller; any response data is handled inside
     * ServerApi before onSuccess fires.
     */
    public interface SuccessErrorCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Signals that the session check in ensureLoggedIn has finished, whether or not a session was
     * obtained.
     */
    public interface AuthCallback {
        void onAuthenticated();
    }

    /**
     * onError receives the server's ResponseMessage text, or null when there is none to parse.
     */
    public interface MessageCallback {
        void onSuccess();
        void onError(String errorMessage);
    }

    /**
     * Adds a trailing slash when it is missing, so endpoint paths join cleanly: a base of "api/v2"
     * yields "api/v2/users/anonymous". getAlphaOption must not return null, because endsWith is
     * called on the result.
     */
    private static String getBaseUrl() {
        String url = PrefsRegistry.getAccountPrefs().getAlphaOption();
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    public static String getAnonymousUserUrl() {
        String endPoint = "users/anonymous";
        return getBaseUrl() + endPoint;
    }

    /**
     * Returns the sign in URL
     */
    private static String getSignInUrl() {
        String endPoint = "users/sign_in";
        return getBaseUrl() + endPoint;
    }


    /**
     * Built from the beta option, the id stored by setUploadTime and the fixed timeline id; with
     * base "t" and user id 42 the result is "t/42/1/".
     */
    public static String getTimelineUrl() {
        String url = PrefsRegistry.getAccountPrefs().getBetaOption();
        String userId = String.valueOf(PrefsRegistry.getAppPrefs().getUploadTime());
        // the timeline id in the URL is fixed at 1
        int timelineId = 1;

        if (!url.endsWith("/")) url += "/";
        return url + userId + "/" + timelineId + "/";
    }

    public static void postRequest(Context context, String url, final SuccessErrorCallback callback) {

        // Posts an empty JSON object and treats the reply as a login response, storing its id and
        // tokens before reporting success.
        ApiJsonRequest req = new ApiJsonRequest(Method.POST, url, new JSONObject(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                saveSession(object);
                callback.onSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError();
            }
        });

        req.setRetryPolicy(new RefreshRetryPolicy());

        // When offline, nothing is queued and onError fires synchronously on the calling thread.
        if (AppUtils.isNetworkConnected(context.getApplicationContext())) {
            RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(req);
        } else {
            callback.onError();
        }
    }

    /**
     * Creates an anonymous session when the device is online and no upload key is stored.
     * onAuthenticated fires in every branch, even when anonymous sign-in fails or the device is
     * offline, so the caller's request is still sent, possibly without Authorization.
     */
    private static void ensureLoggedIn(final AuthCallback callback) {
        if (AppUtils.isNetworkConnected(AppContext.context)) {
            //Check for an auth session
            if (PrefsRegistry.getAppPrefs().loadUploadKey() == null) {
                postRequest(AppContext.context, getAnonymousUserUrl(), new SuccessErrorCallback() {
                    @Override
                    public final void onSuccess() {
                        callback.onAuthenticated();
                    }

                    @Override
                    public final void onError() {
                        callback.onAuthenticated();
                    }
                });
                // Returning here keeps onAuthenticated from firing twice; the anonymous request's
                // callbacks fire it instead.
                return;
            }
        }

        //Otherwise, keep making the request
        callback.onAuthenticated();
    }

    /**
     * Creates a user account using the facebook_token
     * If the response is empty, signs in with the same token instead
     */
    public static void createUserWithFacebook(final Context context, final String facebookToken, final SuccessErrorCallback callback) {

        // The request body is {"user":{"facebook_token":token}}, posted to the base URL plus
        // "users".
        JSONObject request = new JSONObject();
        JSONObject user = new JSONObject();

        try {
            user.put("facebook_token", facebookToken);
            request.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ApiJsonRequest req = new ApiJsonRequest(Method.POST, getBaseUrl()+"users", request, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // ApiJsonRequest delivers null only for a 304 reply. An empty body arrives as an
                // empty object and goes to saveSession, which logs the missing fields.
                if (object == null) {
                    signInWithFacebook(context, facebookToken, callback);
                } else {
                    saveSession(object);
                    // Marks the session as Facebook-backed; refreshToken checks this flag to
                    // decide whether it may sign in again with Facebook.
                    PrefsRegistry.getAppPrefs().setUploadPending();
                    callback.onSuccess();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError();
            }
        });

        req.setRetryPolicy(new RefreshRetryPolicy());

        // The request is queued only after ensureLoggedIn finishes, so an anonymous token created
        // there is in the Authorization header when this request is sent.
        ensureLoggedIn(new AuthCallback() {
            @Override
            public void onAuthenticated() {
                RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(req);
            }
        });
    }
    /**
     * Posts {"facebook_token":token} to the sign-in URL. CobraJsonRequest sends only Accept
     * headers, so no stored token or device id goes with it. On success the session is saved and
     * marked Facebook-backed, as with account creation.
     */
    public static void signInWithFacebook(final Context context, final String facebookToken, final SuccessErrorCallback callback) {

        JSONObject request = new JSONObject();

        try {
            request.put("facebook_token", facebookToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CobraJsonRequest req = new CobraJsonRequest(getSignInUrl(), request, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                saveSession(object);
                PrefsRegistry.getAppPrefs().setUploadPending();
                callback.onSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError();
            }
        });

        req.setRetryPolicy(new RefreshRetryPolicy());

        ensureLoggedIn(new AuthCallback() {
            @Override
            public void onAuthenticated() {
                RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(req);
            }
        });
    }

    /**
     * Maps a login reply into preferences: "id" through setUploadTime, token.body through
     * saveUploadKey and token.refresh through setUploadUrl. A missing field throws a
     * JSONException, which is only logged. Because the id is written first, a reply with an id but
     * no token updates the id and keeps the old tokens.
     */
    private static void saveSession(final JSONObject object) {

        try {
            UserPrefs userPrefs = PrefsRegistry.getAppPrefs();

            long userId = object.getLong("id");
            PrefsRegistry.getAppPrefs().setUploadTime(userId);

            // Get the token
            JSONObject token = object.getJSONObject("token");
            if (token != null) {
                String authToken = token.getString("body");
                String refreshToken = token.getString("refresh");

                UserPrefs.saveUploadKey(authToken);
                userPrefs.setUploadUrl(refreshToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * NOTE** MUST BE WRAPPED IN A VOLLEY REQUEST THREAD
     * <p/>
     * Requests an updated token from the server
     * On failure, re-authenticates with Facebook or clears the stored upload key
     */
    public static void refreshToken() {
        // The future serves as both listener and error listener, so a failed request surfaces as
        // an exception from get rather than as a callback.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JSONObject request = new JSONObject();
        try {
            request.put("refresh_token", PrefsRegistry.getAppPrefs().getUploadUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts {"refresh_token": stored refresh value} to the sign-in URL, the same endpoint that
        // Facebook sign-in uses.
        final CobraJsonRequest req = new CobraJsonRequest(getSignInUrl(), request, future, future);
        RequestQueueManager.getInstance(AppContext.context).getRequestQueue().add(req);

        try {
            // Blocks for up to 30 seconds while Volley's response delivery completes the future,
            // so the wait runs on a worker thread such as the network dispatcher calling
            // RefreshRetryPolicy.retry. A timeout, an error response or an interruption all land
            // in the catch.
            JSONObject response = future.get(30, TimeUnit.SECONDS);
            // CobraJsonRequest returns null for a 304, and in that case the stored tokens are left
            // unchanged.
            if (response != null) {
                try {
                    saveSession(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null when no Facebook login is active.
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            final String facebookToken = accessToken != null ? accessToken.getToken() : null;
            // With a Facebook-backed session and a live Facebook token, signs in again
            // asynchronously without waiting. Otherwise it clears the upload key, so the next
            // ensureLoggedIn call creates an anonymous session.
            if (PrefsRegistry.getAppPrefs().isUploadPending() && facebookToken != null) {
                signInWithFacebook(AppContext.context, facebookToken, new SuccessErrorCallback() {
                    @Override
                    public void onSuccess() {
                        // re-authenticated; nothing more to do
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "FACEBOOK RE-AUTH FAILED!");
                    }
                });
            } else {
                //remove the current upload key
                PrefsRegistry.getAppPrefs().saveUploadKey(null);
            }
        }
    }

    /**
     * Sends the user's push device info to the API
     */
    public static void registerPushDevice(Context context, JSONObject request, final SuccessErrorCallback callback) {
        // Sends the caller's JSON as a PUT to "me/push_device"; the response body is ignored.
        String registerUrl = getBaseUrl() + "me/push_device";

        final ApiJsonRequest req = new ApiJsonRequest(Method.PUT, registerUrl, request, new Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                callback.onSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError();
            }
        });

        req.setRetryPolicy(new RefreshRetryPolicy());

        // Checked before ensureLoggedIn, so an offline call reports onError at once instead of
        // queueing.
        if (!AppUtils.isNetworkConnected(context.getApplicationContext())) {
            callback.onError();
            return;
        }

        ensureLoggedIn(new AuthCallback() {
            @Override
            public void onAuthenticated() {
                RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(req);
            }
        });
    }

    /**
     * Fetches the share code, and saves it to the preferences
     */
    public static void fetchShareCode(Context context, final SuccessErrorCallback callback) {

        // The URL is the gamma option plus "timelines/<user id>/1", e.g. "g/timelines/42/1" for
        // user 42. Unlike most calls here, this one skips ensureLoggedIn, the connectivity check
        // and RefreshRetryPolicy, so Volley's default retry applies.
        String baseUrl = PrefsRegistry.getAccountPrefs().getGammaOption();
        String userId = String.valueOf(PrefsRegistry.getAppPrefs().getUploadTime());
        int timelineId = 1;

        String url = baseUrl;
        if (!url.endsWith("/")) url += "/";
        url += "timelines/" + userId + "/" + timelineId;

        Listener<JSONObject> responseListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without share_code is only logged; onSuccess still fires and the
                    // stored code is unchanged.
                    PrefsRegistry.getAppPrefs().setUserToken(response.getString("share_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess();
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError();
            }
        };

        // Setup request with above listeners
        ApiJsonRequest request = new ApiJsonRequest(Method.GET, url, null, responseListener, errorListener);
        RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
    }

    public static void fetchPushNotifications(Context context, final SuccessErrorCallback callback) {

        String url = getBaseUrl() + "me/push_notifications";

        Listener<JSONObject> responseListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // A missing field or an unparsable date ends the loop, and the rows already
                    // written are kept. onSuccess fires regardless, so a partial import looks the
                    // same as a full one.
                    JSONArray notifications = object.getJSONArray("push_notifications");

                    for (int i = 0; i < notifications.length(); i++) {
                        JSONObject obj = notifications.getJSONObject(i);

                        long id = obj.getLong("id");
                        String subject = obj.getString("subject");
                        String message = obj.getString("message");
                        String publishedDate = obj.getString("published_at");
                        String createdDate = obj.getString("created_at");

                        // Each parsed date is divided by 1000 using integer division, so
                        // 1500000000123 becomes 1500000000.
                        long published = AppUtils.parseIsoDate(publishedDate) / 1000;
                        long createdAt = AppUtils.parseIsoDate(createdDate) / 1000;
                        // Every row gets the same getNextPollTime value as its account id.
                        long accountId = PrefsRegistry.getAccountPrefs().getNextPollTime();

                        // stored under the negated id
                        id *= -1;

                        // A notification with id 17 is therefore written with id -17.
                        News news = new News(id, subject, message, published, createdAt, accountId);
                        ContentValues values = new ContentValues();
                        values = news.fillContentValues(values);
                        DatabaseManager.getActiveAppDatabase().insertOrReplace("News", values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess();
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                callback.onError();
            }
        };

        // Setup request with above listeners
        ApiJsonRequest request = new ApiJsonRequest(Method.GET, url, null, responseListener, errorListener);
        request.setRetryPolicy(new RefreshRetryPolicy());
        RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Returns the ResponseMessage field of a JSON error body, or null when the text is null, is
     * not JSON or lacks that field; failures are only logged.
     */
    private static String parseErrorMessage(String data) {
        String errorMessage = null;

        try {
            JSONObject json = new JSONObject(data);
            errorMessage = json.getString("ResponseMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorMessage;
    }

    /**
     * Posts the payload with a text/plain content type and an empty header map, so no
     * Authorization, Accept or device id header is sent. No retry policy is set, so Volley's
     * default applies.
     */
    public static void postJsonWithError(Context context, String url, JSONObject jsonPayload, final MessageCallback callback) {

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, jsonPayload,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess();
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                String errorMessage = null;

                if (error.networkResponse != null) {
                    // Decoded with the platform default charset. Without a networkResponse, as on
                    // a timeout or with no connection, onError gets null.
                    errorMessage = new String(error.networkResponse.data);
                }
                callback.onError(parseErrorMessage(errorMessage));
            }
        }) {
            @Override
            public final String getBodyContentType() {
                return "text/plain";
            }

            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                //don't send a json header
                return new HashMap<String, String>();
            }
        };
        RequestQueueManager.getInstance(context).getRequestQueue().add(request);
    }

    public static void postAnalytics(final Context context) {

        // Returns early without touching the failure flag when no Facebook user id is stored.
        final String facebookId = PrefsRegistry.getAppPrefs().getFacebookUserId();
        if (facebookId == null || facebookId.isEmpty()) {
            return;
        }

        String url = getBaseUrl() + "expositions/1/analytics";
        // The body is
        // {"analytic":{"exposition_id":1,"capture":{"device_id_with_facebook_id":{device_id,
        // facebook_id, facebook_app_id}}}}.
        JSONObject request = new JSONObject();
        JSONObject analytic = new JSONObject();
        JSONObject capture = new JSONObject();
        JSONObject identifiers = new JSONObject();

        //contruct the json request set
        try {
            analytic.put("exposition_id", 1);
            identifiers.put("device_id", PrefsRegistry.getConfig().getUdid());
            identifiers.put("facebook_id", facebookId);
            identifiers.put("facebook_app_id", PrefsRegistry.getSocialPrefs().getFacebookAppId());
            capture.put("device_id_with_facebook_id", identifiers);
            analytic.put("capture", capture);
            request.put("analytic", analytic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // UserJsonRequest takes its Authorization value from account preferences. The outcome is
        // stored with setAnalyticsPostFailed: false on success, true on error.
        ApiJsonRequest analyticsRequest = new UserJsonRequest(url, request, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PrefsRegistry.getAppPrefs().setAnalyticsPostFailed(false);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                PrefsRegistry.getAppPrefs().setAnalyticsPostFailed(true);
            }
        });

        analyticsRequest.setRetryPolicy(new RefreshRetryPolicy());

        // When offline, nothing is queued and the failure flag keeps its previous value.
        if (AppUtils.isNetworkConnected(context.getApplicationContext())) {
            ensureLoggedIn(new AuthCallback() {
                @Override
                public void onAuthenticated() {
                    RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(analyticsRequest);
                }

            });
        }
    }

}
