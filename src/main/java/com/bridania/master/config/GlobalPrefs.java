/*
 * Holds the app-wide settings in a single store. Each value is read with a default that comes
 * either from a constant or from an app resource, so a stored value overrides the resource until
 * it is written again or removed. Mode settings are never stored: they are read as integer
 * resource codes and turned into the nested enums through their fromCode lookups, which throw on
 * unknown codes. getAppId and getServerUrl combine both sources, choosing a default or an address
 * by mode before reading the stored override. Where a value depends on another holder, that holder
 * is reached through PrefsRegistry.
 */
package com.bridania.master.config;

import android.content.Context;

import com.bridania.master.R;
import com.twitter.sdk.android.Twitter;

import java.math.BigInteger;
import java.security.SecureRandom;

public class GlobalPrefs extends SharedPrefsHolder {

    GlobalPrefs(Context context) {
        super(context, GlobalPrefs.class.getSimpleName());
    }

    private static final String
            GP_PREF_001 = "GP_PREF_001",
            GP_PREF_002 = "GP_PREF_002",
            GP_PREF_003 = "GP_PREF_003",
            GP_PREF_004 = "GP_PREF_004",
            GP_PREF_008 = "GP_PREF_008",
            GP_PREF_009 = "GP_PREF_009",
            GP_PREF_013 = "GP_PREF_013",
            GP_PREF_015 = "GP_PREF_015",
            GP_PREF_016 = "GP_PREF_016",
            GP_PREF_017 = "GP_PREF_017",
            GP_PREF_018 = "GP_PREF_018",
            GP_PREF_021 = "GP_PREF_021",
            GP_PREF_026 = "GP_PREF_026",
            GP_PREF_027 = "GP_PREF_027",
            GP_PREF_028 = "GP_PREF_028",
            GP_PREF_029 = "GP_PREF_029",
            GP_PREF_030 = "GP_PREF_030",
            GP_PREF_033 = "GP_PREF_033",
            GP_PREF_035 = "GP_PREF_035",
            GP_PREF_036 = "GP_PREF_036",
            GP_PREF_037 = "GP_PREF_037",
            GP_PREF_038 = "GP_PREF_038",
            GP_PREF_039 = "GP_PREF_039",
            GP_PREF_040 = "GP_PREF_040",
            GP_PREF_041 = "GP_PREF_041",
            GP_PREF_042 = "GP_PREF_042";

    private static final String
            SP_PREF_004 = "SP_PREF_004";

    ////////////////////////
    ///// Android Identifiers
    ////////////////////////

    public final String getUdid() {
        // the stored keys carry keyPrefix, as putString writes them
        if(!prefs.contains(keyPrefix + "_" + GP_PREF_001)){
            // The first call creates a 256-bit random number and stores its decimal form, a string
            // of up to 78 digits; later calls return that same value for as long as the stored
            // data lives.
            SecureRandom random = new SecureRandom();
            putString(GP_PREF_001, new BigInteger(256, random).toString());
        }
        return getString(GP_PREF_001, "android_udid_notfound");
    }

    // Dynamic App

    public final boolean setAppId(int value) {
        return putInt(GP_PREF_002, value);
    }

    public final int getAppId(){
        int defaultAppId = -999;

        AppMode appMode = getAppMode();

        // -999 would remain only for a mode the switch does not list, but all three AppMode values
        // are listed and getAppMode throws on any other code, so the default is the GP_APP_ID
        // resource whenever getAppMode returns.
        switch (appMode){

            case FEST_APP:
            case FEST_TOUR:
            case FEST_PROMOTER:
                defaultAppId = getResInteger(R.integer.GP_APP_ID);
                break;

        }

        // An id stored through setAppId wins over the mode-based default.
        return getInt(GP_PREF_002, defaultAppId);
    }

    ////////////////////////
    ///// Onboarding
    ////////////////////////

    public final boolean isOnboardingStepOnePending() {
        // All three onboarding steps start pending (default true) and stay cleared once their
        // clear method runs; no method in this class sets them back to true.
        return getBoolean(GP_PREF_016, true);
    }

    public final void clearOnboardingStepOnePending() {
        putBoolean(GP_PREF_016, false);
    }


    public final boolean isOnboardingStepTwoPending() {
        return getBoolean(GP_PREF_017, true);
    }

    public final void clearOnboardingStepTwoPending() {
        putBoolean(GP_PREF_017, false);
    }

    public final boolean isOnboardingStepThreePending() {
        return getBoolean(GP_PREF_015, true);
    }

    public final void clearOnboardingStepThreePending() {
        putBoolean(GP_PREF_015, false);
    }

    ////////////////////////
    ///// Launch Count
    ////////////////////////



    public final boolean isProfileActionBarFadeEnabled() {
        return getBoolean(GP_PREF_021, getResBoolean(R.bool.GP_PROFILE_ACTIONBAR_FADE_ENABLED));
    }

    public final int getLaunchCount() {
        // Zero until incrementLaunchCount first runs, and again after resetLaunchCount.
        return getInt(GP_PREF_003, 0);
    }

    public final void incrementLaunchCount() {
        // Read, add one, write back: a stored 4 becomes 5, and a missing value counts as 0, so the
        // first call stores 1.
        putInt(GP_PREF_003, getInt(GP_PREF_003, 0) + 1);
    }

    public final long getLastUpdateTime() {
        // With nothing saved, the current clock time is returned, so a caller measuring time since
        // the last update gets about zero rather than a huge gap.
        return getLong(GP_PREF_004, System.currentTimeMillis());
    }

    public final void setLastUpdateTime(long time) {
        putLong(GP_PREF_004, time);
    }

    ////////////////////////
    ///// Social Login
    ////////////////////////

    public final void resetLaunchCount() {
        // Sets the count back to 0, so the next incrementLaunchCount stores 1.
        putInt(GP_PREF_003, 0);
    }

    public final void setSocialCredentials(String token, String secret) {
        putString(GP_PREF_008, token);
        putString(GP_PREF_009, secret);
    }

    public final boolean hasSocialCredentials() {
        // True when token and secret are both non-empty (token "a" with secret "" fails this
        // part). Only when that part fails are the tour prefs asked whether their value is set,
        // and a set value makes the result true whatever the stored pair.
        return (!getString(GP_PREF_008, "").equalsIgnoreCase("")
                && !getString(GP_PREF_009, "").equalsIgnoreCase(""))
                || PrefsRegistry.getTourPrefs().isTourPrefSet();
    }

    public final String getSocialToken() {
        // Returns null, not the empty string that hasSocialCredentials checks against, when
        // nothing is saved; getSocialSecret behaves the same.
        return getString(GP_PREF_008, null);
    }

    public final String getSocialSecret() {
        return getString(GP_PREF_009, null);
    }

    ////////////////////////
    ///// Other
    ////////////////////////

    public final String getGaTrackingId() {
        // Falls back to the ga_trackingId string resource until setGaTrackingId stores an
        // override.
        return getString(GP_PREF_018, getResString(R.string.ga_trackingId));
    }

    public final void setGaTrackingId(String value) {
        putString(GP_PREF_018, value);
    }

    /** The id a partner gives this user, sent with presence reports; none is stored until one is given. */
    public final String getThirdPartyId() {
        // Uses a literal key rather than a constant, so any writer must spell the key exactly the
        // same way.
        return getString("GP_PREF_THIRD_PARTY_ID", null);
    }

    public final boolean isOnboardingComplete() {
        return getBoolean(GP_PREF_026, getResBoolean(R.bool.GP_ONBOARDING_COMPLETE));
    }

    public final void setOnboardingComplete(boolean value) {
        putBoolean(GP_PREF_026, value);
    }

    /** Whether the Appetize screens are hosted by AppetizeActivity (their callbacks are the activity), not by a parent fragment. */
    public final boolean usesActivityCallbacks() {
        return true;
    }

    private static final String GP_SHOW_CELSIUS = "GP_SHOW_CELSIUS";

    public final boolean isShowCelsius() {
        // Celsius display falls back to the GP_DEFAULT_SHOW_CELSIUS resource until setShowCelsius
        // stores a choice.
        return getBoolean(GP_SHOW_CELSIUS, getResBoolean(R.bool.GP_DEFAULT_SHOW_CELSIUS));
    }

    public final void setShowCelsius(boolean value) {
        putBoolean(GP_SHOW_CELSIUS, value);
    }

    private static final String GP_LAST_MASTER_ID = "GP_LAST_MASTER_ID";

    public final int getLastMasterId() {
        // -999 means no master id has been saved.
        return getInt(GP_LAST_MASTER_ID, -999);
    }

    public final void setLastMasterId(int masterId) {
        putInt(GP_LAST_MASTER_ID, masterId);
    }

    /**
     * App mode configured in the resources.
     *
     * @return AppMode Enum value
     */
    public final AppMode getAppMode() {
        // Read from resources on every call and never from the store, and this class offers no
        // override; an unknown code makes fromCode throw IllegalArgumentException.
        int code = getResInteger(R.integer.GP_APP_MODE);
        return AppMode.fromCode(code);
    }

    public final String getServerUrl() {
        // Both ServerMode values assign a URL, and fromCode throws on any other code, so this
        // empty start value is always replaced before the return.
        String url = "";
        // The server mode comes from the stored GP_PREF_037 value if present, otherwise from the
        // GP_SERVER_MODE resource. Each mode then has its own stored URL with a resource fallback;
        // for example, code 1 selects TEST_SERVICES and returns GP_PREF_036 or else the
        // GP_SERVER_STAGE string.
        int code = getInt(GP_PREF_037, getResInteger(R.integer.GP_SERVER_MODE));
        switch (ServerMode.fromCode(code)) {

            case PROD_SERVICES:
                url = getString(GP_PREF_035, getResString(R.string.GP_SERVER_PROD));
                break;

            case TEST_SERVICES:
                url = getString(GP_PREF_036, getResString(R.string.GP_SERVER_STAGE));
                break;

        }
        return url;
    }


    ///////////////////////////
    //////  Mode Preferences
    ///////////////////////////

    public final MenuMode getMenuMode() {
        // Like the other mode getters below, this reads only the resource code, so changing the
        // mode means changing resources; codes with no enum value throw.
        int code = getResInteger(R.integer.GP_MENU_MODE);
        return MenuMode.fromCode(code);
    }

    public final LineupSyncMode getLineupSyncMode() {
        int code = getResInteger(R.integer.GP_LINEUP_SYNC_MODE);
        return LineupSyncMode.fromCode(code);
    }

    public final LaunchMode getLaunchMode() {
        int code = getResInteger(R.integer.GP_LAUNCH_MODE);
        return LaunchMode.fromCode(code);
    }

    public final RadioParseMode getRadioParseMode() {
        int code = getResInteger(R.integer.GP_RADIO_PARSE_MODE);
        return RadioParseMode.fromCode(code);
    }

    public final RadioClientMode getRadioClientMode() {
        int code = getResInteger(R.integer.GP_RADIO_CLIENT_MODE);
        return RadioClientMode.fromCode(code);
    }

    public final RadioDecoderMode getRadioDecoderMode() {
        int code = getResInteger(R.integer.GP_RADIO_DECODER_MODE);
        return RadioDecoderMode.fromCode(code);
    }

    public final StoreDisplayMode getStoreDisplayMode() {
        int code = getResInteger(R.integer.GP_STORE_DISPLAY_MODE);
        return StoreDisplayMode.fromCode(code);
    }

    public final void markIntroSeen() {
        // The intro and splash flags start false and are only ever set to true by this class.
        putBoolean(GP_PREF_013, true);
    }

    public final boolean isIntroSeen() {
        return getBoolean(GP_PREF_013, false);
    }

    public final void markSplashSeen() {
        putBoolean(SP_PREF_004, true);
    }

    public final boolean isSplashSeen() {
        return getBoolean(SP_PREF_004, false);
    }

    //Info
    public static boolean isTwitterLoggedIn() {
        // True exactly when the chained Twitter call yields a non-null value; it is static, so no
        // instance is needed.
        if (Twitter.f().a() != null) {
            return true;
        } else {
            return false;
        }
    }

    ////////////////////////
    ///// Action Bar
    ////////////////////////

    public final synchronized boolean isEventTicketsRemaining() {
        // Reads only a resource, yet takes the lock on this holder on every call.
        return getResBoolean(R.bool.GP_EVENTS_TICKETS_REMAINING);
    }

    public final boolean isActionBarLogoEnabled() {
        return getBoolean(GP_PREF_027, getResBoolean(R.bool.GP_ACTION_BAR_LOGO_ENABLED));
    }

    public final String getPushNotificationPrefix() {
        return getString(GP_PREF_028, getResString(R.string.GP_PUSH_NOTIFICATION_PREFFIX));
    }

    public final boolean isOfflineModeEnabled() {
        // Offline mode and background sync both default to off, and their setters pass on the
        // boolean returned by the put.
        return getBoolean(GP_PREF_029, false);
    }

    public final boolean setOfflineModeEnabled(boolean mode) {
        return putBoolean(GP_PREF_029, mode);
    }

    public final boolean isBackgroundSyncEnabled() {
        return getBoolean(GP_PREF_030, false);
    }

    public final boolean setBackgroundSyncEnabled(boolean mode) {
        return putBoolean(GP_PREF_030, mode);
    }

    public final boolean setContentVersion(String installedVersion) {
        return putString(GP_PREF_033, installedVersion);
    }


    public final boolean isAppRatingEnabled() {
        // Each app-rating setting below falls back to its own resource until its setter stores a
        // value.
        return getBoolean(GP_PREF_038, getResBoolean(R.bool.GP_APP_RATING_ENABLED));
    }

    public final void setAppRatingEnabled(boolean appRatingEnabled) {
        putBoolean(GP_PREF_038, appRatingEnabled);
    }

    public final String getAppRatingMessage() {
        // The default message is the GP_APP_RATING_MESSAGE resource formatted with the festival
        // name as its argument. Java evaluates that argument before the lookup, so the default is
        // built on every call, even when a stored message exists.
        return getString(GP_PREF_039, context.getResources().getString(R.string.GP_APP_RATING_MESSAGE,
                context.getResources().getString(R.string.GP_FESTIVAL_NAME)));
    }

    public final void setAppRatingMessage(String appRatingMessage) {
        putString(GP_PREF_039, appRatingMessage);
    }

    public final int getAppRatingUsesUntilPrompt() {
        return getInt(GP_PREF_040, getResInteger(R.integer.GP_APP_RATING_USES_UNTIL_PROMPT));
    }

    public final void setAppRatingUsesUntilPrompt(int usesUntilPrompt) {
        putInt(GP_PREF_040, usesUntilPrompt);
    }

    public final int getAppRatingDaysUntilPrompt() {
        return getInt(GP_PREF_041, getResInteger(R.integer.GP_APP_RATING_DAYS_UNTIL_PROMPT));
    }

    public final void setAppRatingDaysUntilPrompt(int daysUntilPrompt) {
        putInt(GP_PREF_041, daysUntilPrompt);
    }

    public final int getAppRatingEventsUntilPrompt() {
        return getInt(GP_PREF_042, getResInteger(R.integer.GP_APP_RATING_EVENTS_UNTIL_PROMPT));
    }

    public final void setAppRatingEventsUntilPrompt(int eventsUntilPrompt) {
        putInt(GP_PREF_042, eventsUntilPrompt);
    }

    private static final String GP_PREF_044 = "GP_PREF_044";

    public final String getSavedSearchQuery() {
        // Null when no query is saved.
        return getString(GP_PREF_044,null);
    }

    private static final String GP_PREF_046 = "GP_PREF_046";

    public final void setAutoPlayEnabled(boolean enabled) {
        putBoolean(GP_PREF_046, enabled);
    }

    public final boolean isAutoPlayEnabled() {
        // Auto-play defaults to on.
        return getBoolean(GP_PREF_046, true);
    }

    private static final String GP_PREF_048 = "GP_PREF_048"; // saved latitude
    private static final String GP_PREF_049 = "GP_PREF_049"; // saved longitude

    public final double getSavedLatitude() {
        // Unset coordinates read as 0, so an unsaved position comes back as latitude 0 and
        // longitude 0, which looks the same as a real point there; getSavedLongitude behaves the
        // same.
        return getDouble(GP_PREF_048,0);
    }

    public final void setSavedLatitude(double lat) {
        putDouble(GP_PREF_048,lat);
    }

    public final double getSavedLongitude() {
        return getDouble(GP_PREF_049,0);
    }

    public final void setSavedLongitude(double lng) {
        putDouble(GP_PREF_049,lng);
    }

    private static final String GP_PREF_050 = "GP_PREF_050";

    public final void clearStartupFlag() {
        putBoolean(GP_PREF_050, false);
    }

    private static final String GP_PREF_051 = "GP_PREF_051";

    public final void setShowWelcomeBanner(boolean shouldShow) {
        putBoolean(GP_PREF_051, shouldShow);
    }

    public final boolean isShowWelcomeBanner() {
        // The welcome banner stays hidden unless setShowWelcomeBanner(true) has run.
        return getBoolean(GP_PREF_051, false);
    }

    ///// On-Site Notifications

    private static final String GP_ON_SITE_NOTIFICATIONS_ENABLED = "GP_ON_SITE_NOTIFICATIONS_ENABLED";

    public final void setOnSiteNotificationsEnabled(boolean onSiteNotificationsEnabled) {
        putBoolean(GP_ON_SITE_NOTIFICATIONS_ENABLED, onSiteNotificationsEnabled);
    }

    public final boolean isOnSiteNotificationsEnabled() {
        // On-site notifications default to off.
        return getBoolean(GP_ON_SITE_NOTIFICATIONS_ENABLED, false);
    }

    ///// Push Notifications

    private static final String GP_PUSH_ENABLED = "GP_PUSH_ENABLED";
    private static final String GP_PUSH_REGISTRATION_FAILED = "GP_PUSH_REGISTRATION_FAILED";

    public final void setPushEnabled(boolean pushEnabled) {
        putBoolean(GP_PUSH_ENABLED, pushEnabled);
    }

    public final boolean isPushEnabled() {
        // Push defaults to on before any choice is stored.
        return getBoolean(GP_PUSH_ENABLED, true);
    }

    public final void setPushRegistrationFailed(boolean failed) {
        putBoolean(GP_PUSH_REGISTRATION_FAILED, failed);
    }

    ///// On-Site Notifications Alert Dialog
    private static final String GP_SHOW_ONSITE_ALERT = "GP_SHOW_ONSITE_ALERT";

    public final boolean isShowOnsiteAlert() {
        // True until hideOnsiteAlert runs; nothing in this class shows the alert again.
        return getBoolean(GP_SHOW_ONSITE_ALERT, true);
    }

    public final void hideOnsiteAlert() {
        putBoolean(GP_SHOW_ONSITE_ALERT, false);
    }

    ///// Pro maps: dropping one's own pins (a long press saves one), and the one-time instructions
    private static final String GP_MAP_PINS_ENABLED = "GP_MAP_PINS_ENABLED";
    private static final String GP_MAP_INSTRUCTIONS_SHOWN = "GP_MAP_INSTRUCTIONS_SHOWN";

    public final boolean isPinsEnabled() {
        // A stored choice wins; resetPinState removes it so the GP_MAP_PINS_ENABLED resource
        // decides again.
        return getBoolean(GP_MAP_PINS_ENABLED, getResBoolean(R.bool.GP_MAP_PINS_ENABLED));
    }

    /** Back to the configured default. */
    public final void resetPinState() {
        remove(GP_MAP_PINS_ENABLED);
    }

    public final boolean shouldShowMapInstructions() {
        // Inverted flag: returns true until setMapInstructionsShown stores true, so the
        // instructions are due only once for the stored data.
        return !getBoolean(GP_MAP_INSTRUCTIONS_SHOWN, false);
    }

    public final void setMapInstructionsShown() {
        putBoolean(GP_MAP_INSTRUCTIONS_SHOWN, true);
    }

    ////////////////////////
    ///// Enums
    ////////////////////////

    public enum AppMode {
        /**
         * These codes are the integers the GP_APP_MODE resource holds; fromCode maps a code back
         * to a constant.
         */
        FEST_APP(0),
        FEST_PROMOTER(1),
        FEST_TOUR(2);

        private int code;

        AppMode(int code) {
            this.code = code;
        }

        /**
         * Linear scan over values(): 2 gives FEST_TOUR, and 3 throws IllegalArgumentException
         * naming the value. Every enum below uses the same lookup.
         */
        public static AppMode fromCode(int value) {
            for (AppMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum ServerMode {
        PROD_SERVICES(0),
        TEST_SERVICES(1);

        private int code;

        ServerMode(int code) {
            this.code = code;
        }

        public static ServerMode fromCode(int value) {
            for (ServerMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum MenuMode {
        HOMESCREEN(0),
        DROPDOWN(1),
        SLIDEIN(2);

        private int code;

        MenuMode(int code) {
            this.code = code;
        }

        public static MenuMode fromCode(int value) {
            for (MenuMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum LineupSyncMode {
        /**
         * NONE uses -1, so a resource code of -1 selects no lineup sync rather than causing an
         * error.
         */
        NONE(-1),
        FACEBOOK(0),
        DO_STUFF(1),
        SCHED(2),
        NOVA(3);

        private int code;

        LineupSyncMode(int code) {
            this.code = code;
        }

        public static LineupSyncMode fromCode(int value) {
            for (LineupSyncMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum LaunchMode {
        HOME(0),
        DISCOVER(1),
        TIMELINE(2),
        WRISTBAND_WEBVIEW(3),
        LINEUP(4),
        /**
         * Codes 5 and 6 have no constant and make fromCode throw; STARTUP_HANDLER is 7.
         */
        STARTUP_HANDLER(7);

        private int code;

        LaunchMode(int code) {
            this.code = code;
        }

        public static LaunchMode fromCode(int value) {
            for (LaunchMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum RadioParseMode {
        DEFAULT(0),
        OSL(1),
        NONE(2);

        private int code;

        RadioParseMode(int code) {
            this.code = code;
        }

        public static RadioParseMode fromCode(int value) {
            for (RadioParseMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum RadioClientMode {
        SLACKER(0),
        TUNEIN(1),
        SOUNDCLOUD(2),
        SPOTIFY_AND_DEFAULT(3);

        private int code;

        RadioClientMode(int code) {
            this.code = code;
        }

        public static RadioClientMode fromCode(int value) {
            for (RadioClientMode a : values()) {
                if (a.code == value)
                    return a;
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum RadioDecoderMode {
        AAC_DECODER(0),
        EXO_PLAYER(1);
        private int code;

        RadioDecoderMode(int code) {
            this.code = code;
        }

        public static RadioDecoderMode fromCode(int value) {
            for (RadioDecoderMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum StoreDisplayMode {
        POI(0),
        NEWS_SOCIAL(1);
        private int code;

        StoreDisplayMode(int code) {
            this.code = code;
        }

        public static StoreDisplayMode fromCode(int value) {
            for (StoreDisplayMode a : values()) {
                if (a.code == value)
                    return a;
            }
            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

}
