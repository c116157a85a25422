/*
 * Runs the SDK's account operations: creating a user, logging in with a username and password,
 * logging out, and starting a password reset. One shared instance holds an HTTP client whose host
 * is fixed when the instance is built. Login instead builds its own client for the OAuth host on
 * each call. Each request reports back through the listener passed in. Exceptions thrown while the
 * request is being sent go to the same failure callback as network errors. A successful login
 * stores the returned token through AccessToken before the listener hears of it, and logout clears
 * that token, the cache and the WebView cookies.
 */
package com.belrelia.sdk.core.managers;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.TargetAPIType;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.events.axsid.OnPasswordResetListener;
import com.belrelia.sdk.core.events.axsid.OnUserCreateListener;
import com.belrelia.sdk.core.events.axsid.OnUserLoginListener;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpClient;
import com.belrelia.sdk.core.http.HttpClientFactory;
import com.belrelia.sdk.core.http.HttpUtils;
import com.belrelia.sdk.core.models.AccessToken;
import com.belrelia.sdk.core.models.Location;
import com.belrelia.sdk.core.models.axsid.AuthResponse;
import com.belrelia.sdk.core.models.axsid.CreateUserResponse;
import com.belrelia.sdk.core.models.axsid.ForgotPasswordResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Login Manager class, to manage user authentication operations for the SDK
 *
 */
public class AXSLoginManager {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AXSLoginManager sharedInstance = null;


    /**
     * Host is worked out once, in the constructor, from the API environment at that moment, so
     * later changes to Settings do not move this client; login does not use it.
     */
    private final HttpClient httpClient;

    /**
     * HTTP Paths
     */
    private static final String USER_API_PATH = "users";
    /**
     * Paths are relative to the host of the client that posts them: users and forgotpassword go to
     * the user host, token to the OAuth host.
     */
    private static final String LOGIN_API_PATH = "token";
    private static final String FORGOT_PASSWORD_API_PATH = "forgotpassword";

    /**
     * API Params
     */
    private static final String ACCESS_TOKEN = "access_token";
    /**
     * Keys of the JSON bodies for createUser and resetPassword and of the form body for login.
     */
    private static final String FIRST_NAME_API_PARAM = "first_name";
    private static final String LAST_NAME_API_PARAM = "last_name";
    private static final String PASSWORD_API_PARAM = "password";
    private static final String EMAIL_API_PARAM = "email";
    private static final String CLIENT_ID_API_PARAM = "client_id";
    private static final String CLIENT_SECRET_API_PARAM = "client_secret";
    private static final String GRANT_TYPE_API_PARAM = "grant_type";
    private static final String USERNAME_API_PARAM = "username";
    private static final String DEVICES_API_PARAM = "devices";
    private static final String LOCATION_PARAM = "location";


    /**
     * Client type
     */
    private static final String CLIENT_TYPE_PASSWORD = "password";

    /**
     * getAccessToken picks one of these two by environment, and createUser and resetPassword send
     * it in the access_token header.
     */
    private static final String ACCESS_TOKEN_QA = "YOUR_USER_QA_ACCESS_TOKEN";
    private static final String ACCESS_TOKEN_PRODUCTION = "YOUR_USER_PRODUCTION_ACCESS_TOKEN";

    /**
     * Protected, so getInstance is the normal route; Settings must already hold an environment,
     * because the host lookup reads it here.
     */
    protected AXSLoginManager() {
        httpClient = HttpClientFactory.create(HttpUtils.getHost(Settings.getInstance().getApiEnvironment(), TargetAPIType.TargetAPITypeUser));
    }

    /***
     * Method to get login manager instance
     * @return Login Manager instance
     */
    public static AXSLoginManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AXSLoginManager();
        }
        return sharedInstance;
    }

    /***
     * Method to create a new user
     * @param email Email Id
     * @param password Password
     * @param firstName First name
     * @param lastName Last name
     * @param listener Listener object to pass on the result of create user operation
     */
    public void createUser(String email,
                           String password,
                           String firstName,
                           String lastName,
                           Location location,
                           final OnUserCreateListener listener) {

        // The header carries the environment token from getAccessToken, not the logged-in user's
        // token.
        Map<String, Object> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, getAccessToken());

        Map<String, Object> params = new HashMap<>();
        params.put(EMAIL_API_PARAM, email);
        params.put(PASSWORD_API_PARAM, password);
        params.put(FIRST_NAME_API_PARAM, firstName);
        params.put(LAST_NAME_API_PARAM, lastName);
        // The current device and the given location are nested objects, which Gson serializes as
        // nested JSON.
        params.put(DEVICES_API_PARAM, DeviceManager.getInstance().getCurrentDevice());
        params.put(LOCATION_PARAM, location);
        // The whole map becomes a single JSON string that is sent as the request body.
        String body = ResourceManager.getInstance().getGsonInstance().toJson(params);
        try {
            httpClient.post(USER_API_PATH, headers, body, false, CreateUserResponse.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object response) {
                    // The parsed CreateUserResponse is not used; the listener learns only that the
                    // call succeeded.
                    listener.onCreate();
                }

                @Override
                public void onFailure(NetworkException exception) {
                    listener.onCreateFailed(exception);
                }
            });
        } catch(Exception e) {
            // Catches anything post throws before the request starts, so callers need to handle
            // only onCreateFailed.
            listener.onCreateFailed(e);
        }
    }

    /***
     * Method to login an existing user
     * @param username Username/Email id
     * @param password Password
     * @param listener Listener object to pass on the result of login operation
     */
    public void login(String username, String password, final OnUserLoginListener listener) {
        // This local client hides the field and targets the OAuth host instead of the user host; a
        // new one is built on each login.
        HttpClient httpClient = HttpClientFactory.create(HttpUtils.getHost(Settings.getInstance().getApiEnvironment(), TargetAPIType.TargetAPITypeOAuth, 2));
        Map<String, Object> params = new HashMap<>();
        params.put(CLIENT_ID_API_PARAM, Settings.getInstance().getClientId());
        params.put(CLIENT_SECRET_API_PARAM, Settings.getInstance().getClientSecret());
        // Asks for the OAuth 2.0 resource owner password grant, which trades the username and
        // password for tokens.
        params.put(GRANT_TYPE_API_PARAM, CLIENT_TYPE_PASSWORD);
        params.put(USERNAME_API_PARAM, username);
        params.put(PASSWORD_API_PARAM, password);
        try {
            // The grant goes in a form body, so no URL (and no log of one) holds the password or the secret.
            Map<String, Object> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // HttpClient.encode turns the params map into the form-encoded string that the
            // Content-Type header announces.
            httpClient.post(LOGIN_API_PATH, null, headers, HttpClient.encode(params), false, AuthResponse.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Copies each token field into a new AccessToken and makes it current before
                    // onLoginSuccess, so the listener can already read it.
                    AuthResponse response = (AuthResponse) o;
                    AccessToken accessToken = new AccessToken();
                    accessToken.setAccessToken(response.getAccessToken());
                    accessToken.setExpiresIn(response.getExpiresIn());
                    accessToken.setRefreshToken(response.getRefreshToken());
                    accessToken.setScope(response.getScope());
                    accessToken.setTokenType(response.getTokenType());
                    AccessToken.setCurrentAccessToken(accessToken);
                    listener.onLoginSuccess();
                }

                @Override
                public void onFailure(NetworkException exception) {
                    listener.onLoginFailed(exception);
                }
            });
        } catch(Exception e) {
            listener.onLoginFailed(e);
        }
    }

    /***
     * Method to logout an authenticated user
     */
    public void logout() {
        // The token and cache are cleared first, so local session data is gone even if cookie
        // removal fails.
        AccessToken.clearTokenAndLogout();
        CacheManager.getInstance().clearAllData();

        // API 21 added the asynchronous removeAllCookies and removeSessionCookies; passing null
        // skips the completion callback.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.removeSessionCookies(null);
        } else {
            // Older releases need the CookieSyncManager built with a Context before use; the final
            // sync writes the cookie removals to storage.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(Settings.getInstance().getContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /***
     * Method to start password reset for an existing user
     * @param email Email for the user to reset password for
     * @param listener Listener object to pass on the result of the operation
     */
    public void resetPassword(String email, final OnPasswordResetListener listener) {
        Map<String, Object> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, getAccessToken());

        Map<String, Object> params = new HashMap<>();
        params.put(EMAIL_API_PARAM, email);
        try {
            // Same header and JSON-body pattern as createUser, using the shared user-host client.
            httpClient.post(FORGOT_PASSWORD_API_PATH, headers, ResourceManager.getInstance().getGsonInstance().toJson(params), false, ForgotPasswordResponse.class, new HttpClientCallback() {
                @Override
                public void onSuccess(Object o) {
                    ForgotPasswordResponse forgotPasswordResponse = (ForgotPasswordResponse) o;
                    // A response that arrives successfully can still report an error; it is turned
                    // into a NetworkException with code 400, so the listener sees one failure
                    // type.
                    if (forgotPasswordResponse.hasError()) {
                        listener.onFailure(new NetworkException(forgotPasswordResponse.getErrorDescription(), 400));
                    } else {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(NetworkException exception) {
                    listener.onFailure(exception);
                }
            });
        } catch(Exception e) {
            // As in createUser, an exception thrown while sending goes to the same failure
            // callback.
            listener.onFailure(e);
        }
    }

    /**
     * Chooses the header token for createUser and resetPassword from the current environment.
     */
    private String getAccessToken() {
        String accessToken = "";

        // DEVELOPMENT, QA and STAGING all share the QA token, while PRODUCTION gets its own; any
        // other value keeps the initial value.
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
