package com.belrelia.sdk.core.models;

import android.webkit.CookieManager;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.managers.ResourceManager;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

/**
 * The signed-in user's AXS token. The current token is kept in the SDK's preferences, so it
 * outlives the process until logout.
 */
public class AccessToken extends BaseModel {

    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String COOKIE_NAME = "axs_token";
    private static AccessToken currentAccessToken;

    public String accessToken;
    private String refreshToken;
    private String scope;
    private String tokenType;
    private int expiresIn;

    public static AccessToken getCurrentAccessToken() {
        if (currentAccessToken == null && Settings.getInstance().getContext() != null) {
            String json = Settings.getInstance().getSharedPreferences().getString(ACCESS_TOKEN_KEY, null);
            currentAccessToken = ResourceManager.getInstance().getGsonInstance().fromJson(json, AccessToken.class);
        }
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
        Settings.getInstance().getSharedPreferences().edit()
                .putString(ACCESS_TOKEN_KEY, token == null ? null : token.toJson()).apply();
    }

    /** Forgets the token and the user's preferences. */
    public static void clearTokenAndLogout() {
        currentAccessToken = null;
        Settings.getInstance().getSharedPreferences().edit().remove(ACCESS_TOKEN_KEY).apply();
        UserPreference.getInstance().clearPreference();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    /** Hands the token and the user's name to the SDK's web pages as a cookie on the API host. */
    public void saveTokenToCookie() {
        UserPreference user = UserPreference.getInstance();
        TokenCookie cookie = new TokenCookie();
        cookie.type = tokenType;
        cookie.email = user.getEmail();
        cookie.name.firstName = user.getFirstName();
        cookie.name.lastName = user.getLastName();
        cookie.oauth.accessToken = accessToken;
        cookie.oauth.refreshToken = refreshToken;
        try {
            String value = URLEncoder.encode(cookie.toJson(), "UTF-8");
            CookieManager.getInstance().setCookie(Settings.getInstance().getApiHost(Settings.getInstance().getApiEnvironment()),
                    COOKIE_NAME + "=" + value);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
