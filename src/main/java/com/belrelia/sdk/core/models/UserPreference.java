/*
 * Keeps one shared copy of the user's profile and alert settings, loaded lazily from a JSON string
 * in SharedPreferences. fetchUserPreferences and updateUserPreferences call the
 * users/0/preferences endpoint by GET and POST. On success each one replaces the shared instance
 * with the server's object, passes it to the callback and writes it back to SharedPreferences. A
 * barcode token saved through saveBarcode is sent with the next update and removed once that
 * update succeeds.
 */
package com.belrelia.sdk.core.models;

import android.content.SharedPreferences;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpRequest;
import com.belrelia.sdk.core.managers.ResourceManager;
import com.belrelia.sdk.core.utils.JsonUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class UserPreference extends BaseModel{

    /**
     * Key under which saveBarcode, getSavedBarCode and deleteBarcode keep the barcode token, in
     * the same SharedPreferences as the preferences JSON.
     */
    public static final String BARCODE_TOKENT_KEY = "com.axssdk.barcode.token";
    private static final String USER_PREFERENCES_KEY = "user_preferences";

    // == Variables ==

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String postalCode;
    private Boolean isVenueAlertActive;
    private Boolean isEventPerformerAlertActive;
    private Boolean isAXSNewsletterAlertActive;
    private Boolean isSpecialOffersAlertActive;
    private Boolean isTrackingCurrentLocation;
    private Location location;

    // == Static Fields ==
    private static UserPreference sharedInstance = null;


    // == Constructors ==
    protected UserPreference(){
    }


    // == Getters & Setters ==


    public static UserPreference getInstance(){

        // On the first call the saved JSON is tried first; with nothing saved, a new empty
        // instance is used.
        if (sharedInstance == null) {

            // Restore preferences
            UserPreference savedUserPreference = getSavedUserPreference();
            if (savedUserPreference != null){
                sharedInstance = savedUserPreference;

            } else {
                sharedInstance = new UserPreference();
            }
        }

        return sharedInstance;
    }

    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getUserId() {
        return id;
    }
    public void setUserId(String id) {
        this.id = id;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPostalCode() {
        return postalCode;
    }
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
    public Boolean getIsVenueAlertActive() {
        return isVenueAlertActive;
    }
    public void setIsVenueAlertActive(Boolean isVenueAlertActive) {
        this.isVenueAlertActive = isVenueAlertActive;
    }
    public Boolean getIsEventPerformerAlertActive() {
        return isEventPerformerAlertActive;
    }
    public void setIsEventPerformerAlertActive(Boolean isEventPerformerAlertActive) {
        this.isEventPerformerAlertActive = isEventPerformerAlertActive;
    }
    public Boolean getIsAXSNewsletterAlertActive() {
        return isAXSNewsletterAlertActive;
    }
    public void setIsAXSNewsletterAlertActive(Boolean isAXSNewsletterAlertActive) {
        this.isAXSNewsletterAlertActive = isAXSNewsletterAlertActive;
    }
    public Boolean getIsSpecialOffersAlertActive() {
        return isSpecialOffersAlertActive;
    }
    public void setIsSpecialOffersAlertActive(Boolean isSpecialOffersAlertActive) {
        this.isSpecialOffersAlertActive = isSpecialOffersAlertActive;
    }
    public Boolean getIsTrackingCurrentLocation() {
        return isTrackingCurrentLocation;
    }
    public void setIsTrackingCurrentLocation(Boolean isTrackingCurrentLocation) {
        this.isTrackingCurrentLocation = isTrackingCurrentLocation;
    }
    public Location getLocation() {
        return location;
    }
    public void setLocation(Location location) {
        this.location = location;
    }


    // == Public Methods ==

    public Boolean isUserLoggedIn() {
        // Logged in means a current access token exists and carries a non-null access token
        // string.
        return (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getAccessToken() != null);
    }

    public void fetchUserPreferences(final Callback callback) {

        final HashMap<String, Object> params = new HashMap<>();

        HttpRequest request = new HttpRequest("users/0/preferences", params, UserPreference.class, new HttpClientCallback() {

            @Override
            public void onSuccess(Object userPreferences) {
                // The server object replaces the shared instance before the callback runs, so the
                // callback and getInstance see the same object; the disk copy is written only
                // after the callback returns.
                sharedInstance = (UserPreference)userPreferences;
                callback.onSuccess(userPreferences);

                // Save to disk
                saveUserPreferences();

                // Assumes a current access token exists; with none, this line throws
                // NullPointerException.
                AccessToken.getCurrentAccessToken().saveTokenToCookie();
            }

            @Override
            public void onFailure(NetworkException exception) {
                callback.onFailure(exception);
            }
        });

        request.performGetRequest();
    }

    public void updateUserPreferences(final Callback callback) {

        final HashMap<String, Object> params = new HashMap<>();

        if (getSavedBarCode() != null) {
            // Sent only when a token was saved; it is deleted after a successful update, so it
            // goes out once.
            params.put("barcode_token", getSavedBarCode());
        }

        // Change object to Map data
        HashMap<String, Object> body = null;
        try {
            // Serialises this instance rather than the shared one; if conversion fails, the
            // exception is dropped and body stays null when posted.
            String obj = new Gson().toJson(this);
            body = JsonUtils.jsontoHashMap(obj);
        } catch (Exception jsone){
        }

        HttpRequest httpRequest = new HttpRequest("users/0/preferences", params, UserPreference.class, new HttpClientCallback() {

            @Override
            public void onSuccess(Object userPreferences) {
                sharedInstance = (UserPreference)userPreferences;
                callback.onSuccess(userPreferences);
                saveUserPreferences();

                // Delete barcode after update
                UserPreference.deleteBarcode();
            }

            @Override
            public void onFailure(NetworkException exception) {
                callback.onFailure(exception);
            }
        });

        // The body map goes as the POST payload, while params carries the optional barcode token.
        httpRequest.performPostRequest(body);
    }

    public static void saveBarcode(String barcode) {
        SharedPreferences.Editor editor = Settings.getInstance().getSharedPreferences().edit();
        editor.putString(BARCODE_TOKENT_KEY, barcode);
        // apply writes to memory at once and to disk asynchronously, so a read right after this
        // call sees the new value.
        editor.apply();
    }

    public void clearPreference(){
        // Removes only the saved copy; the in-memory shared instance and the barcode token are
        // left as they are, so getInstance keeps returning the old values until the process
        // restarts.
        deleteUserPreferences();
    }

    // == Private Methods ==

    private void saveUserPreferences(){
        SharedPreferences.Editor editor = Settings.getInstance().getSharedPreferences().edit();

        // Persists the shared instance, not this object; both callers set sharedInstance first.
        editor.putString(USER_PREFERENCES_KEY, sharedInstance.toJson());

        editor.apply();
    }
    private void deleteUserPreferences() {

        SharedPreferences.Editor editor = Settings.getInstance().getSharedPreferences().edit();

        editor.remove(USER_PREFERENCES_KEY);

        editor.apply();

    }

    private static UserPreference getSavedUserPreference() {
        final SharedPreferences sharedPreferences = Settings.getInstance().getSharedPreferences();
        String jsonString = sharedPreferences.getString(USER_PREFERENCES_KEY, null);
        Gson gson = ResourceManager.getInstance().getGsonInstance();
        // Gson returns null for a null string, which is how getInstance detects that nothing was
        // saved.
        return gson.fromJson(jsonString, UserPreference.class);
    }

    public static String getSavedBarCode() {
        final SharedPreferences sharedPreferences = Settings.getInstance().getSharedPreferences();
        return sharedPreferences.getString(BARCODE_TOKENT_KEY, null);
    }

    public static void deleteBarcode() {
        SharedPreferences.Editor editor = Settings.getInstance().getSharedPreferences().edit();
        editor.remove(BARCODE_TOKENT_KEY);
        editor.apply();
    }

}
