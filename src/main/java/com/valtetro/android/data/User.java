/*
 * Represents the app user's profile, filled from JSON, rebuilt from a parcel, or loaded from and
 * saved to the default shared preferences under the key constants below. getUserType derives the
 * account kind from userId and userName, and isLoggedIn reads a fresh copy from preferences to
 * test it. Static helpers remove stored profile keys, send a local logout broadcast, clear or read
 * a saved login and password pair, and hex-encode an MD5 digest. The Parcel constructor and
 * writeToParcel share a fixed order of sixteen strings.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.codehaus.jackson.annotate.JsonProperty;

public class User implements Parcelable {
    @JsonProperty("id")
    public String userId;
    @JsonProperty("auth_token")
    private String authToken;
    @JsonProperty("name")
    public String userName;
    @JsonProperty("email")
    public String email;
    @JsonProperty("password")
    private String password;

    @JsonProperty("profile_photo")
    public String profilePhoto;

    @JsonProperty("zip")
    private String zipCode;

    @JsonProperty("state")
    private String state;

    @JsonProperty("address")
    private String address;

    @JsonProperty("instructions")
    private String instructions;

    @JsonProperty("customerProfileId")
    private String customerProfileId;

    @JsonProperty("card")
    public String creditCard;

    @JsonProperty("card_type")
    public String cardType;

    @JsonProperty("expiration_date")
    public String expirationDate;

    @JsonProperty("token_expiration_date")
    private String tokenExpirationDate;

    @JsonProperty("fb_id")
    private String fbId;

    @JsonProperty("mobile")
    public String mobile;

    @JsonProperty("secondary_email")
    public String secondaryEmail;

    public static final Creator<User> CREATOR = new Creator() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Preference keys used by the Context constructor, saveToPreferences and the clearing methods;
     * some differ from the JSON names, for example zip is stored under zip_code and card under
     * creditCard.
     */
    private static final String USER_ID             = "id";
    private static final String USER_NAME           = "name";
    private static final String USER_EMAIL          = "email";
    private static final String USER_PROFILE_PHOTO  = "profile_photo";

    private static final String USER_ZIP_CODE        = "zip_code";
    private static final String USER_STATE           = "state";
    private static final String USER_ADDRESS         = "address";
    private static final String USER_INSTRUCTIONS    = "instructions";
    private static final String CREDIT_CARD          = "creditCard";
    private static final String CUSTOMER_PROFILE_ID  = "customerProfileId";

    private static final String USER_FB_ID           = "fb_id";
    private static final String USER_CARD_TYPE       = "card_type";
    private static final String USER_EXPIRATION_DATE = "expiration_date";

    /**
     * Keys for a saved login and password; in this class they are only read by the two getters and
     * removed by clearCredentials.
     */
    private static final String LOGIN_PREF = "login";
    private static final String PASS_PREF = "pass";

    /**
     * Declares the two outcomes a user load can report; nothing in this class invokes it.
     */
    public interface UserCallback {
        void onUserLoaded(User user);
        void onError(String error);
    }

    public User(){

    }

    /**
     * Loads fields only when the id key exists, so with no stored user every field stays null and
     * getUserType returns NO_USER; authToken, password and tokenExpirationDate are never read from
     * preferences.
     */
    public User(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs.contains(USER_ID)){
            userId  = prefs.getString(USER_ID, null);
            userName  = prefs.getString(USER_NAME, null);
            email = prefs.getString(USER_EMAIL, null);

            profilePhoto = prefs.getString(USER_PROFILE_PHOTO, null);

            zipCode = prefs.getString(USER_ZIP_CODE, null);
            state = prefs.getString(USER_STATE, null);
            address = prefs.getString(USER_ADDRESS, null);
            instructions = prefs.getString(USER_INSTRUCTIONS, null);
            customerProfileId = prefs.getString(CUSTOMER_PROFILE_ID, null);
            creditCard = prefs.getString(CREDIT_CARD, null);

            cardType = prefs.getString(USER_CARD_TYPE, null);
            expirationDate = prefs.getString(USER_EXPIRATION_DATE, null);
            fbId = prefs.getString(USER_FB_ID, null);

            // These two keys are written inline rather than through constants and must match the
            // literals in saveToPreferences.
            mobile = prefs.getString("mobile", null);
            secondaryEmail = prefs.getString("secondary_email", null);
        }
    }

    /**
     * Reads sixteen strings in exactly the order writeToParcel writes them.
     */
    public User(Parcel in) {
        userId          = in.readString();
        authToken       = in.readString();
        userName        = in.readString();
        email           = in.readString();
        password        = in.readString();
        profilePhoto    = in.readString();

        zipCode         = in.readString();
        state           = in.readString();
        address         = in.readString();
        instructions    = in.readString();
        customerProfileId = in.readString();
        creditCard      = in.readString();

        cardType        = in.readString();
        expirationDate = in.readString();
        tokenExpirationDate = in.readString();
        fbId            = in.readString();
    }

    /**
     * Builds a User from preferences and requires a registered type with a non-empty id; for
     * example id 42 with name Guest lowercases to guest, yields GUEST_USER and returns false.
     */
    public static boolean isLoggedIn(Context context){
        User user = new User(context);
        return user.getUserType() == User.REGISTERED_USER && user.userId != null && user.userId.length() > 0;
    }

    /**
     * Per the preferences API, putString with a null value removes the key, so null fields erase
     * what was stored; commit writes synchronously and returns whether the write succeeded.
     */
    public final boolean saveToPreferences(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_ID, userId);
        editor.putString(USER_NAME, userName);
        editor.putString(USER_EMAIL, email);

        editor.putString(USER_PROFILE_PHOTO, profilePhoto);
        editor.putString(USER_ZIP_CODE, zipCode);
        editor.putString(USER_STATE, state);
        editor.putString(USER_ADDRESS, address);
        editor.putString(USER_INSTRUCTIONS, instructions);
        editor.putString(CUSTOMER_PROFILE_ID, customerProfileId);

        editor.putString(USER_CARD_TYPE, cardType);
        editor.putString(USER_EXPIRATION_DATE, expirationDate);
        editor.putString(USER_FB_ID, fbId);

        // Mobile and secondary email are only written when non-empty, so an empty value leaves any
        // previously stored one in place.
        if(mobile != null && mobile.length() > 0){
            editor.putString("mobile", mobile);
        }
        if(secondaryEmail != null && secondaryEmail.length() > 0){
            editor.putString("secondary_email", secondaryEmail);
        }

        // A null card leaves any stored card key untouched rather than removing it.
        if(creditCard != null)
            editor.putString(CREDIT_CARD, creditCard);
        return editor.commit();
    }

    /**
     * Removes the profile keys and nulls the matching in-memory fields together; the mobile,
     * secondary email, login and password keys and their fields are left as they are.
     */
    public final boolean clearPreferences(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(USER_ID);
        editor.remove(USER_NAME);
        editor.remove(USER_EMAIL);

        editor.remove(USER_ZIP_CODE);
        editor.remove(USER_STATE);
        editor.remove(USER_ADDRESS);
        editor.remove(USER_INSTRUCTIONS);
        editor.remove(CUSTOMER_PROFILE_ID);

        editor.remove(USER_PROFILE_PHOTO);
        editor.remove(CREDIT_CARD);

        editor.remove(USER_FB_ID);
        editor.remove(USER_CARD_TYPE);
        editor.remove(USER_EXPIRATION_DATE);

        userId          = null;
        userName        = null;
        email           = null;

        zipCode         = null;
        state           = null;
        address         = null;
        instructions    = null;

        creditCard      = null;
        customerProfileId = null;
        fbId            = null;

        profilePhoto    = null;

        cardType = null;
        expirationDate = null;

        return editor.commit();
    }

    public final String getUserId() {
        return userId;
    }

    public final String getCreditCard() {
        return creditCard;
    }

    /**
     * Values returned by getUserType, ordered from no stored identity to a full account.
     */
    public final static int NO_USER         = 0;
    public final static int GUEST_USER      = 1;
    public final static int REGISTERED_USER = 2;

    /**
     * Any non-empty id with a null name, or a name equal to guest in any letter case, gives
     * GUEST_USER; an empty or null id gives NO_USER regardless of name.
     */
    public final int getUserType(){
        if(!TextUtils.isEmpty(userId)){
            return userName != null && !"guest".equals(userName.toLowerCase()) ? REGISTERED_USER : GUEST_USER;
        }else{
            return NO_USER;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(authToken);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(profilePhoto);

        dest.writeString(zipCode);
        dest.writeString(state);
        dest.writeString(address);
        dest.writeString(instructions);
        dest.writeString(customerProfileId);
        dest.writeString(creditCard);
        dest.writeString(cardType);
        dest.writeString(expirationDate);
        dest.writeString(tokenExpirationDate);
        dest.writeString(fbId);

    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * lowercase hex, 32 characters for MD5; if the algorithm is unavailable the error is printed
     * and an empty string is returned.
     */
    public static final String hashMd5(String source) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source.getBytes());
            byte[] mb = md.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < mb.length; i++) {
                int value = mb[i] & 0xff; // convert byte to unsigned
                String hex = Integer.toHexString(value);
                // Integer.toHexString drops leading zeros, so a byte of 10 gives a and is padded
                // to 0a to keep two characters per byte.
                while (hex.length() < 2)
                    hex = "0" + hex;
                buf.append(hex);
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes a subset of the profile keys, then sends a local broadcast so receivers in this
     * process that registered for that action can react; the profile photo, card type, expiration
     * date and fb id keys are not removed here.
     */
    public static boolean logout(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(USER_ID);
        editor.remove(USER_NAME);
        editor.remove(USER_EMAIL);

        editor.remove(USER_ZIP_CODE);
        editor.remove(USER_STATE);
        editor.remove(USER_ADDRESS);
        editor.remove(USER_INSTRUCTIONS);
        editor.remove(CUSTOMER_PROFILE_ID);
        editor.remove(CREDIT_CARD);

        Intent intent = new Intent("com.appetizeapp.android.logout");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return editor.commit();
    }

    /**
     * Removes only the saved login and password, leaving the profile keys intact.
     */
    public static boolean clearCredentials(final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(LOGIN_PREF);
        editor.remove(PASS_PREF);
        return editor.commit();
    }

    /**
     * Returns an empty string, not null, when no login has been saved.
     */
    public static String getSavedLogin(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LOGIN_PREF, "");
    }

    /**
     * Returns an empty string, not null, when no password has been saved.
     */
    public static String getSavedPass(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PASS_PREF, "");
    }
}
