/*
 * POST request that keeps ApiJsonRequest's response parsing but replaces its headers: the
 * Authorization value is taken whole from the account preferences' authorization header instead of
 * being built from the upload key.
 */
package com.bridania.master.api;

import com.bridania.master.config.PrefsRegistry;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserJsonRequest extends ApiJsonRequest {

    public UserJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The stored upload key only decides whether Authorization is sent; its value is not used
        // here.
        if (PrefsRegistry.getAppPrefs().loadUploadKey() != null) {
            params.put("Authorization", PrefsRegistry.getAccountPrefs().getAuthorizationHeader());
        }
        params.put("Accept","application/vnd.vendor.app.cobra+json");
        params.put("Accept-Encoding", "gzip");
        params.put("X-Bridania-Deviceid", PrefsRegistry.getConfig().getUdid());
        params.put("Content-Type", "application/json");
        return params;
    }
}
