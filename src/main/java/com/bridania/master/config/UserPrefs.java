/*
 * Holds account, upload and linked-service data for the user in a holder named after the class.
 * The upload key is the exception: it lives in an EncryptedSharedPreferences store opened afresh
 * from AppContext.context on each static call, so it can be read or written without a UserPrefs
 * instance. clearAccount spans both stores, removing the upload time, upload URL and user token
 * here and writing null as the upload key there.
 */
package com.bridania.master.config;

import android.content.Context;

import com.bridania.master.security.EncryptedSharedPreferences;
import com.bridania.master.util.AppContext;

public class UserPrefs extends SharedPrefsHolder {

    UserPrefs(Context context) {
        super(context, UserPrefs.class.getSimpleName());
    }

    private static final String
            UP_PREF_001 = "UP_PREF_001",
            UP_PREF_003 = "UP_PREF_003",
            UP_PREF_007 = "UP_PREF_007",
            UP_PREF_009 = "UP_PREF_009",
            UP_PREF_010 = "UP_PREF_010",
            FACEBOOK_USER_ID = "FACEBOOK_USER_ID",
            SPOTIFY_DISPLAY_NAME = "SPOTIFY_DISPLAY_NAME",
            SPOTIFY_ID = "SPOTIFY_ID",
            SPOTIFY_TOKEN = "SPOTIFY_TOKEN",
            SPOTIFY_PREMIUM = "SPOTIFY_PREMIUM",
            SPOTIFY_EMAIL = "SPOTIFY_EMAIL",
            SPOTIFY_COUNTRY_CODE = "SPOTIFY_COUNTRY_CODE",
            V3_ANALYTICS_POST_FAILED = "V3_ANALYTICS_POST_FAILED";


    ////////////////////////
    ///// Upload key
    ////////////////////////

    public static void saveUploadKey(String newKey) {
        // Opens a new encrypted store on each call and commits at once; passing null, as
        // clearAccount does, writes null for the key.
        EncryptedSharedPreferences preferences = new EncryptedSharedPreferences(AppContext.context);
        EncryptedSharedPreferences.SettingsEditor prefs = preferences.getEditor();
        prefs.putString(UP_PREF_001, newKey);
        prefs.commit();
    }

    public final static String loadUploadKey(){

        EncryptedSharedPreferences preferences = new EncryptedSharedPreferences(AppContext.context);
        // Null when no key has been saved.
        return preferences.getString(UP_PREF_001, null);
    }

    /**
     * Forgets the signed-in account: the session ServerApi saved (user id, refresh token, share
     * code) and the upload key.
     */
    public final void clearAccount() {
        // Removes the upload time, upload URL and user token; the pending-upload flag, the
        // Facebook id and the Spotify values remain.
        remove(UP_PREF_003);
        remove(UP_PREF_007);
        remove(UP_PREF_010);
        saveUploadKey(null);
    }

    public final void setUploadUrl(String url) {
        putString(UP_PREF_007, url);
    }

    public final String getUploadUrl() {
        return getString(UP_PREF_007, null);
    }

    public final boolean isUploadPending() {
        // False until setUploadPending stores true; this class has no method that sets it back to
        // false.
        return getBoolean(UP_PREF_009, false);
    }

    public final void setUploadPending() {
        putBoolean(UP_PREF_009, true);
    }

    public final void setUploadTime(long lastUploadTime) {
       putLong(UP_PREF_003, lastUploadTime);
    }

    public final long getUploadTime() {
        // -1 means no upload time is recorded, as after clearAccount.
        return getLong(UP_PREF_003, -1);
    }

    ////////////////////////
    ///// User ids
    ////////////////////////

    // Facebook

    public final void setFacebookUserId(String id) {
        putString(FACEBOOK_USER_ID, id);
    }

    public final String getFacebookUserId() {
        return getString(FACEBOOK_USER_ID, null);
    }

    public final void setUserToken(String userToken) {
        putString(UP_PREF_010, userToken);
    }

    public final String getUserToken() {
        // Returns an empty string, not null, when no token is stored, unlike the other id getters
        // here.
        return getString(UP_PREF_010, "");
    }

    // Spotify

    public final void setSpotifyToken(String accessToken) {
        putString(SPOTIFY_TOKEN, accessToken);
    }

    public final String getSpotifyToken() {
        return getString(SPOTIFY_TOKEN, null);
    }

    public final void setSpotifyPremium(boolean premiumAccount) {
        putBoolean(SPOTIFY_PREMIUM, premiumAccount);
    }

    public final boolean isSpotifyPremium() {
        // Premium defaults to false, while the Spotify id, token and country code getters return
        // null until they are set.
        return getBoolean(SPOTIFY_PREMIUM, false);
    }

    public final void setSpotifyId(String id) {
        putString(SPOTIFY_ID, id);
    }

    public final String getSpotifyId() {
        return getString(SPOTIFY_ID, null);
    }

    public final void setSpotifyDisplayName(String displayName) {
        putString(SPOTIFY_DISPLAY_NAME, displayName);
    }

    public final void setSpotifyEmail(String email) {
        putString(SPOTIFY_EMAIL, email);
    }

    public final void setSpotifyCountryCode(String countryCode) {
        putString(SPOTIFY_COUNTRY_CODE, countryCode);
    }

    public final String getSpotifyCountryCode() {
        return getString(SPOTIFY_COUNTRY_CODE, null);
    }

    ////////////////////////
    ///// Analytics
    ////////////////////////

    public final void setAnalyticsPostFailed(boolean value) {
        putBoolean(V3_ANALYTICS_POST_FAILED, value);
    }

    public final boolean isAnalyticsPostFailed() {
        // False until setAnalyticsPostFailed(true) has run.
        return getBoolean(V3_ANALYTICS_POST_FAILED, false);
    }

}
