package com.belrelia.sdk.core.http;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.TargetAPIType;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.managers.ResourceManager;
import com.belrelia.sdk.core.models.AccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * A request on behalf of the signed-in user: the current access token goes with the params. The
 * default host is the user API's.
 */
public class HttpRequest {

    private final String path;
    private final Map<String, Object> params;
    private final Class<?> responseClass;
    private final String host;
    private final HttpClientCallback callback;

    public HttpRequest(String path, Map<String, Object> params, Class<?> responseClass, HttpClientCallback callback) {
        this(path, params, responseClass, TargetAPIType.TargetAPITypeUser,
                HttpUtils.getHost(Settings.getInstance().getApiEnvironment(), TargetAPIType.TargetAPITypeUser), callback);
    }

    public HttpRequest(String path, Map params, Class<?> responseClass, TargetAPIType type, String host, HttpClientCallback callback) {
        this.path = path;
        this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        this.responseClass = responseClass;
        this.host = host;
        this.callback = callback;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && token.getAccessToken() != null) {
            this.params.put("access_token", token.getAccessToken());
        }
    }

    public void performGetRequest() {
        HttpClientFactory.create(host).get(path, params, false, responseClass, callback);
    }

    public void performPostRequest(HashMap<String, Object> body) {
        String json = body == null ? null : ResourceManager.getInstance().getGsonInstance().toJson(body);
        HttpClientFactory.create(host).post(path, params, json, false, responseClass, callback);
    }
}
