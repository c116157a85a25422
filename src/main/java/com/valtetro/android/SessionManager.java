/*
 * Holds the SDK session: a shared instance that carries the settings and context, plus static
 * helpers for start-up configuration, contact details, cache checks and account calls. initialize
 * records the API token, selects the production server, applies any configuration saved in
 * preferences and then starts a fresh download. The cache checks compare saved timestamps and a
 * saved staging flag against the current server choice. logIn, signUp and registerUser call the
 * user API asynchronously; on success they normalise and save the returned user before reporting
 * it through User.UserCallback.
 */
package com.valtetro.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valtetro.android.config.ConfigurationManager;
import com.valtetro.android.config.SdkConfigCallback;
import com.valtetro.android.config.SettingsConfig;
import com.valtetro.android.config.StylesConfig;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.markers.Marker;
import com.valtetro.android.markers.Sentinel;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import retrofit.client.Response;

public final class SessionManager {
    private static SessionManager sessionInstance;
    Context context;
    /**
     * SDK configuration.
     */
    public SettingsConfig instance;
    public String apiKey;

    public StylesConfig settingsLoader;
    public SessionListener listener;
	Sentinel cache;
	Marker sessionStore;
	/**
	 * Checkout analytics tracker; no tracker is set in this SDK build.
	 */
	public Object eventTracker;
	/**
	 * Promo code offered in the cart when the user has no stored one.
	 */
	public String defaultPromoCode;

    private static final String SHARED_PREF_KEY_SECONDARY_EMAIL = "secondary_email";
    private static final String SHARED_PREF_KEY_MOBILE = "mobile";
    private String pendingEmail = "";

    public enum StoringType {
        UserEmailStoringType (0),
        UserMobileStoringType (1);
        private int code;
        StoringType(int code){ this.code = code; }
    }

    private SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first context passed; later arguments are ignored.
     */
    public static SessionManager getInstance(Context context) {
        if(sessionInstance == null) {
            sessionInstance = new SessionManager(context);
        }
        return sessionInstance;
    }

    /**
     * Each call overwrites the token and sets useStagingServer to false before ApiClient is
     * initialized, so the client targets the production server here.
     */
    public static void initialize(Context context, String apiToken) {
        ConfigurationManager configManager = ConfigurationManager.getInstance(context);
        configManager.apiToken = apiToken;
        configManager.useStagingServer = false;
        ApiClient.initialize(configManager.useStagingServer);

        // Look for a previously saved configuration file
        String jsonStr = Prefs.getString(configManager.context, "sdk_configuration_json", null);
        if (jsonStr != null && jsonStr.length() > 0) {
            // Runs only when a non-empty saved configuration exists; otherwise the method goes
            // straight to the fetch.
            configManager.loadConfiguration(jsonStr, new SdkConfigCallback(configManager));
        }

        // After the load is complete, fire off a new config download
        configManager.fetchConfiguration();
    }

    /** Restore stored data for vendor/seat information */
    final void restoreStoredData(Context context) {
        // Preferences are read through this.context, while the Intent below is built and started
        // with the context argument.
        String jsonStr = Prefs.getString(this.context, "offline_items_json_list", null);
        String currentVenue = Prefs.getString(this.context, "stored_venue_json", null);
        String currentCounter = Prefs.getString(this.context, "stored_counter_json", null);
        String currentSeat = Prefs.getString(this.context, "stored_seat_json", null);

        Venue venue = null;
        Counter counter = null;
        SeatInfo seatInfo = null;
        ArrayList<Item> items = null;

        ObjectMapper mapper = new ObjectMapper();
        // Ignoring unknown properties lets JSON saved with extra fields still parse.
        mapper.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);

        // Each value is parsed on its own, so a missing key or a parse failure leaves only that
        // value null. The activity is still started with the rest.
        if (jsonStr != null) {
            try {
                items = mapper.readValue(jsonStr, new TypeReference<ArrayList<Item>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (currentVenue != null) {
            try {
                venue = mapper.readValue(currentVenue, Venue.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (currentCounter != null) {
            try {
                counter = mapper.readValue(currentCounter, Counter.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (currentSeat != null) {
            try {
                seatInfo = mapper.readValue(currentSeat, SeatInfo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("stadium", venue);
        i.putExtra("counter", counter);
        i.putExtra("seat_info", seatInfo);
        i.putParcelableArrayListExtra("item", items);
        context.startActivity(i);
    }


    /**
     * Invalid input is dropped silently and any previously stored value is kept. An email needs a
     * non-empty string containing '@'; a mobile number just needs a non-empty string.
     */
    public static void storeContactDetail(Context context,StoringType storingType
    		,String contactDetail) {

        if (storingType == StoringType.UserEmailStoringType) {
            if (contactDetail != null && contactDetail.length() > 0 && contactDetail.contains("@")) {
            	Prefs.putString(context, SHARED_PREF_KEY_SECONDARY_EMAIL,
                        contactDetail);
            }
        } else if (storingType == StoringType.UserMobileStoringType){
            if (contactDetail != null && contactDetail.length() > 0) {
            	Prefs.putString(context, SHARED_PREF_KEY_MOBILE,
                        contactDetail);
            }

        }

    }

    /**
     * For email, a logged-in user's own email wins if it contains '@', then a non-empty secondary
     * email, then the stored preference; for example, email "guest" with an empty secondary email
     * falls through to the preference. Logged-out users get the preference directly, and every
     * other type reads the mobile key.
     */
    public static String getContactDetail(Context context,StoringType storingType) {
        String contactDetail = null;

        if (storingType == StoringType.UserEmailStoringType) {
            if (User.isLoggedIn(context)) {
                User user = new User(context);
                if (user.email != null && user.email.contains("@")) {
                    contactDetail = user.email;
                } else if (user.secondaryEmail != null && user.secondaryEmail.length() > 0) {
                    contactDetail = user.secondaryEmail;
                } else {
                    contactDetail = Prefs.getString(context, SHARED_PREF_KEY_SECONDARY_EMAIL, null);
                }
            } else {
                contactDetail = Prefs.getString(context, SHARED_PREF_KEY_SECONDARY_EMAIL, null);
            }
        } else {
            contactDetail = Prefs.getString(context, SHARED_PREF_KEY_MOBILE, null);
        }

        return contactDetail;
    }

    /**
     * Determines if the mobile app's stored venue seat mapping is still valid
     */
    public final boolean isVenueCacheValid() {
        boolean isValid = false;

        Venue storedVenue = AppUtils.loadVenue(context);
       
        // -1 marks a missing flag, which never matches either server.
        int storedVenueIsStage = Prefs.getInt(context, "stored_venue_is_stage", -1);

        long lastSaved = Prefs.getLong(context, "stored_venue_last_saved");
        int cacheDuration = -1;
        // 3 minutes on staging, 6 hours (21,600,000 ms) on production.
        if (instance.useStagingServer) {
            cacheDuration = 3 * 60 * 1000;
        } else {
            cacheDuration = 6 * 60 * 60 * 1000;
        }
        // Reduces to lastSaved >= 0 and elapsed >= cacheDuration. A save 7 hours ago on production
        // gives 25,200,000 ms, which is expired; a negative lastSaved never counts as expired.
        boolean isExpired = (lastSaved >= 0 && (lastSaved < 0 || (new Date().getTime() - lastSaved) >= cacheDuration));

        boolean isCorrectStage = false;
        if (storedVenueIsStage >= 0) {
            if ((storedVenueIsStage == 1 && instance.useStagingServer)
                    || (storedVenueIsStage == 0 && !instance.useStagingServer)) {
                isCorrectStage = true;
            }
        }

        isValid = (storedVenue != null && !isExpired && isCorrectStage);

        return isValid;
    }

    /**
     * Passing -1 for counter and seat skips those comparisons, leaving only the venue ID check.
     */
    public final boolean isCacheValid(long configStadiumId) {
        return isOfflineDataValid(configStadiumId, -1, -1);
    }

    /**
     * Returns false outright unless shouldShowLogoutButtonAtCheckout is set, and true when no item
     * list is stored. Otherwise, a positive config ID that differs from the matching stored
     * object's ID fails, and the rest needs an unexpired save on the same server. A null stored
     * object skips its own ID comparison.
     */
    public final boolean isOfflineDataValid(long configStadiumId,
            long configCounterId, long configSeatId) {
        boolean isValidItemQty = false;

        if (instance.shouldShowLogoutButtonAtCheckout) {
            ArrayList<Item> storedItems = AppUtils
                    .loadOfflineItems(context);

            Venue storedVenue = AppUtils.loadVenue(context);
            Counter storedCounter = AppUtils.loadCounter(context);
            SeatInfo storedSeat = AppUtils.loadSeat(context);

            long lastSaved = Prefs.getLong(context, "offline_items_last_saved");
            int storedItemIsStage = Prefs.getInt(context, "offline_items_is_stage", -1);
            
            int cacheDuration = -1;
            if (instance.useStagingServer) {
                cacheDuration = 3 * 60 * 1000;
            } else {
                cacheDuration = 6 * 60 * 60 * 1000;
            }
            // Unlike isVenueCacheValid, a lastSaved of zero or below counts as expired here.
            boolean isExpired = !(lastSaved > 0 && (new Date().getTime() - lastSaved) < cacheDuration);

            boolean isCorrectStage = false;
            if (storedItemIsStage >= 0) {
                if ((storedItemIsStage == 1 && instance.useStagingServer)
                        || (storedItemIsStage == 0 && !instance.useStagingServer)) {
                    isCorrectStage = true;
                }
            }

            if (storedItems != null) {
                // Example: configStadiumId 12 with a stored venue whose id is 15 returns false,
                // whatever the cache age.
                if (configStadiumId > 0 && storedVenue != null && configStadiumId != storedVenue.id) {
                    isValidItemQty = false;
                } else if (configCounterId > 0 && storedCounter != null && configCounterId != storedCounter.counterId) {
                    isValidItemQty = false;
                } else if (configSeatId > 0 && storedSeat != null && configSeatId != storedSeat.seatId) {
                    isValidItemQty = false;
                } else {
                    isValidItemQty = (!isExpired && isCorrectStage);
                }
            } else {
                isValidItemQty = true;
            }
        } else {
            isValidItemQty = false;
        }

        return isValidItemQty;
    }

    /**
     * secondaryEmail is the login identity, and the email argument is sent as the stadium ID when
     * it is non-empty. Otherwise the stadium ID falls back to a positive settingsId, or null.
     */
    public static void logIn(String email, String secondaryEmail, final String password,
                             final Context context,
                             final User.UserCallback callback) {
        // With no password, one is derived by hashing secondaryEmail repeated twice; the error
        // path below reuses the same value.
        String actualPassword = password != null ? password : User.hashMd5(secondaryEmail + secondaryEmail);
        String stadiumId = (email != null && email.length() > 0) ? email :
                (getInstance(context).instance.settingsId > 0 ? String.valueOf(getInstance(context).instance.settingsId) : null);
        final String finalSecondaryEmail = secondaryEmail;
        final String finalActualPassword = actualPassword;
        ApiClient.getUserApi(context).login(secondaryEmail, actualPassword, stadiumId,
                getInstance(context).instance.apiToken, new ErrorMessageCallback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        if (user != null) {
                            if (getInstance(context).instance.shouldUseAppetizeLoginOnCheckout) {
                                new StringBuilder("Login successful with email ").append(user.email);
                            }
                            // credit card is set to a string "false" if not set
                            if (user.creditCard != null && user.creditCard.equalsIgnoreCase("false")) {
                                user.creditCard = null;
                            }
                            // A failed save is treated like a null user, so the block below is
                            // skipped.
                            if (!user.saveToPreferences(context)) {
                                user = null;
                            }
                        } else {
                            if (getInstance(context).instance.shouldUseAppetizeLoginOnCheckout) {
                                new StringBuilder("Login unsuccessful with email ").append(finalSecondaryEmail);
                            }
                        }

                        if (user != null) {
                            // Credentials are cleared only after the user is saved; the callback
                            // then runs before the local login broadcast.
                            User.clearCredentials(context);

                            if (callback != null) {
                                callback.onUserLoaded(user);
                            }

                            // send a user notification
                            Intent intent = new Intent("com.appetizeapp.android.login");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onApiError(String errorMessage) {
                        if (false) {
                            signUp(finalSecondaryEmail, finalActualPassword,
                                    "MSG User",
                                    context, callback);
                        } else {
                            if (getInstance(context).instance.shouldUseAppetizeLoginOnCheckout) {
                                new StringBuilder("Login unsuccessful with email ").append(finalSecondaryEmail);
                            }

                            if (callback != null) {
                                callback.onError(errorMessage);
                            }
                        }
                    }
                });
    }

    /**
     * The address argument becomes the display name, defaulting to "MSG User" when empty. The
     * stadium ID comes only from a positive settingsId, and an empty string is passed where
     * registerUser passes null.
     */
    public static void signUp(String email,String password,String address
    		,Context context,final User.UserCallback callback) {
    	String name = (address != null && address.length() > 0) ? address : "MSG User";
        	 final Context finalContext = context;
        String stadiumId = (getInstance(context).instance.settingsId > 0 ? String.valueOf(getInstance(context).instance.settingsId) : null);
        ApiClient.getUserApi(context).signUp(name, stadiumId, email, password, "",
                getInstance(context).instance.apiToken, new ErrorMessageCallback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        if (user != null) {
                           
                            if (getInstance(finalContext).instance.shouldUseAppetizeLoginOnCheckout) {
                                new StringBuilder("Registration successful with email ").append(user.email);
                            }
                            // credit card is set to a string "false" if not set
                            if (user.creditCard != null && user.creditCard.equalsIgnoreCase("false")) {
                                user.creditCard = null;
                            }
                            if (!user.saveToPreferences(finalContext)) {
                                user = null;
                            }
                        } else {
                            if (getInstance(finalContext).instance.shouldUseAppetizeLoginOnCheckout) {
                            }
                        }

                        // Same steps as logIn after a saved user: clear credentials, call back,
                        // then broadcast.
                        if (user != null) {
                            User.clearCredentials(finalContext);

                            if (callback != null) {
                                callback.onUserLoaded(user);
                            }

                            // send a user notification
                            Intent intent = new Intent("com.appetizeapp.android.login");
                            LocalBroadcastManager.getInstance(finalContext).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onApiError(String errorMessage) {
                        if (getInstance(finalContext).instance.shouldUseAppetizeLoginOnCheckout) {
                        }
                        if (callback != null) {
                            callback.onError(errorMessage);
                        }
                    }

                });

    }

    /**
     * Unlike signUp, the callback must be non-null because every path calls it. The save result is
     * ignored, so the user is reported even if saving fails, and no credentials are cleared and no
     * broadcast is sent.
     */
    public static void registerUser(final Context context,
                               final String emailAddress, final String password,
                               final User.UserCallback callback) {

        String stadiumId = (getInstance(context).instance.settingsId > 0 ? String.valueOf(getInstance(context).instance.settingsId) : null);
        ApiClient.getUserApi(context).signUp(null, stadiumId,
                emailAddress, password, null, getInstance(context).instance.apiToken,
                new ErrorMessageCallback<User>() {
                    @Override
                    public void onApiError(String errorMessage) {
                        callback.onError(errorMessage);
                    }

                    @Override
                    public void success(User user, Response response) {
                        if (user != null) {
                            // credit card is set to a string "false" if not set
                            if (user.creditCard != null && user.creditCard.equalsIgnoreCase("false")) {
                                user.creditCard = null;
                            }
                            user.saveToPreferences(context);
                            callback.onUserLoaded(user);
                        } else {
                            // A null user body is reported with the localized registration error
                            // message.
                            callback.onError(context.getString(R.string.user_registration_error));
                        }
                    }
                });
    }
    
    /**
     * Starts ConfigurationDownloadActivity from the given context, passing moduleType under the
     * module_type extra.
     */
    static void startConfigurationDownload(Context context, String moduleType) {

        Intent i = new Intent(context, ConfigurationDownloadActivity.class);
        i.putExtra("module_type", moduleType);
        context.startActivity(i);


    }
}
