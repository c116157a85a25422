/*
 * Sends asynchronous Graph API GET requests with the SDK's current access token, one for a node's
 * cover photo and one for its email, and reports each outcome through a callback. Each request
 * asks only for the field it needs, and a Graph error becomes a plain Exception passed to onError.
 * The callbacks run when the SDK completes the request, after the fetch method has started it with
 * executeAsync.
 */
package com.bridania.master.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraphHelper {
    public static final String TAG = FacebookGraphHelper.class.getSimpleName();

    public interface CoverCallback extends ErrorCallback {
        void onCoverReceived(String coverUrl);
    }

    public interface EmailCallback extends ErrorCallback {
        void onEmailReceived(String email);
    }

    /**
     * Private, yet callers still implement onError through the public interfaces that extend it.
     */
    private interface ErrorCallback {
        void onError(Exception e);
    }

    /**
     * pageId is used as the Graph path, so the request targets that node with fields=cover.
     */
    public static void fetchCoverPhoto(String pageId, final CoverCallback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                pageId,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();

                        if (error == null) {
                            try {
                                JSONObject result = response.getJSONObject();
                                JSONObject cover = result.optJSONObject("cover");
                                // A node without a cover gives an empty URL; a cover without
                                // "source" throws JSONException, which is only logged, so no
                                // callback method runs.
                                String url = (cover != null) ? cover.getString("source") : "";
                                callback.onCoverReceived(url);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error getting cover photo", e);
                            }
                        } else {
                            callback.onError(new Exception(error.toString()));
                        }
                    }
                });

        try {
            Bundle params = new Bundle();
            params.putString("fields", "cover");
            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(params);
            request.executeAsync();
        } catch (Exception e) {
            // Failures while setting up or starting the request go to onError instead of reaching
            // the caller.
            callback.onError(e);
        }
    }

    public static void fetchEmail(String pageId, final EmailCallback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                pageId,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A Graph error is passed on as a plain Exception holding the error text.
                        FacebookRequestError error = response.getError();

                        // request errors are passed to the callback's onError
                        if (error == null) {
                            try {
                                JSONObject result = response.getJSONObject();
                                // get throws JSONException when the response has no email field,
                                // and the catch below passes that exception to onError.
                                String email = result.get("email").toString();
                                if (email != null) {
                                    callback.onEmailReceived(email);
                                }
                            } catch (JSONException e) {
                                callback.onError(e);
                            }
                        } else {
                            callback.onError(new Exception(error.toString()));
                        }
                    }
                });
        try {
            Bundle params = new Bundle();
            params.putString("fields", "email");
            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(params);
            request.executeAsync();
        } catch (Exception e) {
            e.toString();
        }
    }

}
