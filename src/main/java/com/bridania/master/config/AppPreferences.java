/*
 * Stores and reads the app's per-instance settings as typed key/value entries, using the get, put
 * and remove methods inherited from IndexedPrefs. A setting's getter and setter use the same key
 * string. Most getters fall back to a value from the Android resources (R.string, R.bool,
 * R.integer, R.color) when nothing is stored, so a stored value overrides the build's default
 * until it is removed. A few getters do more than that: the color getters normalise hex text, the
 * two list toggles move items between comma-separated lists, and the festival name is looked up in
 * the AppConfiguration table first. The push token is handled by static methods through
 * EncryptedSharedPreferences rather than through this instance, and nested constant holders and
 * enums supply the fixed value sets used with these settings.
 */
package com.bridania.master.config;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.R;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.security.EncryptedSharedPreferences;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class AppPreferences extends IndexedPrefs {

    private static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Package-private, so only code in com.bridania.master.config can create an instance. The
     * class's simple name and the given index are passed to the IndexedPrefs constructor.
     */
    AppPreferences(Context context, int index) {
        super(context, AppPreferences.class.getSimpleName(), index);
    }

    public final void setAutoTimezone(Boolean autoTimezone) { putBoolean("AP_PREF_024", autoTimezone); }
    public final boolean isAutoTimezone() { return getBoolean("AP_PREF_024", false); }

    public final TimeZone getTimeZone() {
        // An ID saved by setTimeZoneId wins over the AP_FEST_TIMEZONE resource.
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise instead of throwing, so
        // an unknown stored ID shows up as GMT times.
        return TimeZone.getTimeZone(getString("AP_PREF_061", getResString(R.string.AP_FEST_TIMEZONE)));
    }
    public final void setTimeZoneId(String timezoneId) { putString("AP_PREF_061", timezoneId); }

    public final void setFestivalName(String name) { putString("AP_PREF_020", name); }
    public final String getFestivalName() {
        String result = "";
        try {
            // The name comes from the AppConfiguration row for the current app id in
            // PrefsRegistry's config. A null displayName gives an empty string here, not the value
            // saved by setFestivalName.
            AppConfiguration config = AppConfiguration.AppConfigurationTable.loadById(PrefsRegistry.getConfig().getAppId());
            result = null == config.displayName ? "" : config.displayName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the lookup lands here, including the NullPointerException from the
            // field access if loadById returns null. The name saved by setFestivalName is then
            // used, or the GP_FESTIVAL_NAME resource if none is saved. This is the only read of
            // that key in the class.
            result = getString("AP_PREF_020", getResString(R.string.GP_FESTIVAL_NAME));
        }
        return result;
    }

    public final void setHelpText(String text) { putString("AP_PREF_013", text); }

    public final void setFestivalLocation(String location) { putString("AP_FESTIVAL_LOCATION", location); }

    public final void setShowSplashView(boolean showSplashView) { putBoolean("AP_SHOW_SPLASH_VIEW", showSplashView); }

    public final void setStageId(long stageId) { putLong("AP_STAGE_ID", stageId); }

    public final String getCameraEmail() { return getString("AP_PREF_059", getResString(R.string.AP_CAMERA_FEST_EMAIL)); }

    public final void setMainColorHex(String color) { putString("AP_PREF_023", color); }
    public final int getMainColor() {
        // With nothing stored, the default is the resource color converted by Integer.toHexString,
        // which has no '#'. For an opaque color that gives eight hex digits, because the alpha
        // byte is included. After the '#' is added that makes nine characters, so the length check
        // below returns getResColor directly instead of parsing the text.
        String hex = getString("AP_PREF_023", Integer.toHexString(getResColor(R.color.main_fest_color)));

        // Stored values are accepted with or without the leading '#', so "aabbcc" and "#aabbcc"
        // give the same color.
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }

        // Any text longer than the seven characters of "#rrggbb", "#aarrggbb" included, is
        // discarded in favour of the main_fest_color resource.
        if (hex.length() > 7) {
            return getResColor(R.color.main_fest_color);
        } else {
            if (hex.length() == 4) {
                // expand the short #rgb form to #rrggbb
                StringBuilder builder = new StringBuilder(hex);
                // Worked example for "#abc": i=3 inserts 'c' at 3 giving "#abcc", i=2 inserts 'b'
                // giving "#abbcc", and i=1 inserts 'a' giving "#aabbcc". Working from the end
                // means each insertion leaves the lower indexes still to be read unshifted.
                for (int i = 3; i > 0; i--) {
                    builder.insert(i, builder.charAt(i));
                }
                hex = builder.toString();
            }
            // Seven characters parse as "#rrggbb". Other lengths up to seven reach
            // Color.parseColor unchanged, and it throws IllegalArgumentException for text it
            // cannot parse.
            return Color.parseColor(hex);
        }
    }

    public final void setWeatherTimezone(String timezone) { putString("AP_PREF_012", timezone); }
    public final String getWeatherTimezone() { return getString("AP_PREF_012", getResString(R.string.AP_WEATHER_TIMEZONE)); }

    public final boolean isArtistLikesEnabled() {
        return getBoolean("AP_ARTIST_LIKES_ENABLED", false);
    }

    public final void setArtistLikesEnabled(boolean artistLikesEnabled) {
        putBoolean("AP_ARTIST_LIKES_ENABLED", artistLikesEnabled);
    }

    public final String getShareUrl() { return getString("AP_PREF_067", null); }
    public final void setShareUrl(String shareUrl) { putString("AP_PREF_067", shareUrl); }

    public final String getShareTitle() { return getString("AP_PREF_068", null); }
    public final void setShareTitle(String shareTitle) { putString("AP_PREF_068", shareTitle); }

    public final boolean hasShareLinks() {
        // True only when both the share URL and the share title have been stored. Their getters
        // default to null, so only a missing key makes this false; an empty string still counts as
        // present.
        return null != getString("AP_PREF_067", null) && null != getString("AP_PREF_068", null);
    }

    public final void setTicketUrl(String url) { putString("AP_PREF_008", url); }
    public final String getTicketUrl() { return getString("AP_PREF_008", getResString(R.string.AP_URL_TICKET)); }

    public final void setRetailUrl(String url) { putString("AP_PREF_009", url); }
    public final String getRetailUrl() { return getString("AP_PREF_009", getResString(R.string.AP_URL_RETAIL_STORE)); }

    public final void setCalendarUrl(String url) { putString("AP_PREF_021", url); }

    public final void setRadioStreamUrl(String url) { putString("AP_PREF_007", url); }
    public final String getRadioStreamUrl() {
        return getString("AP_PREF_007", getResString(R.string.AP_RADIO_STREAM_URL));
    }

    public final void setRadioBannerUrl(String url) {
        putString("AP_PREF_022", url);
    }

    public final String getRadioBannerUrl() {
        return getString("AP_PREF_022", getResString(R.string.AP_RADIO_BANNER_URL));
    }

    public final void setRadioHistoryEnabled(boolean radioEnabled) { putBoolean("AP_PREF_045", radioEnabled); }
    public final boolean isRadioHistoryEnabled() { return getBoolean("AP_PREF_045", getResBoolean(R.bool.AP_RADIO_HISTORY_ENABLED)); }

    public final void setStreamInfoUrl(String url) { putString("AP_STREAM_INFO_URL", url); }

    public final void setSlackerClientId(String clientId) { putString("AP_SLACKER_CLIENT_ID", clientId); }

    public final void setSlackerStationId(String stationId) { putString("AP_SLACKER_STATION_ID", stationId); }

    public final void setGroupMeUrl(String url) { putString("GP_PREF_027", url); }

    public final void setForumUrl(String url) { putString("GP_PREF_026", url); }

    /**
     * Read from resources only, with no stored override. The resource int is widened to the long
     * return type.
     */
    public final long getOnsiteFeedTypeId() { return getResInteger(R.integer.AP_TYPE_ID_ONSITE_FEED); }

    public static long getUnsetValue() { return -1; }
    public final void setSelectedTypeId(Long id) {
        // A null or zero id removes the key, so getSelectedTypeId then returns its default 0. Any
        // other value is stored, negative ones such as getUnsetValue's -1 included.
        if (id != null && 0 != id) {
            putLong("AP_PREF_010", id);
        } else {
            remove("AP_PREF_010");
        }
    }
    public final long getSelectedTypeId() { return getLong("AP_PREF_010", 0); }

    public final void setBackgroundSyncEnabled(boolean isEnabled) { putBoolean("AP_PREF_029", isEnabled); }

    public final void setLastSyncTime(long time) {
        putLong("AP_PREF_011", time);
    }

    public final long getLastSyncTime() {
        // Returns -1 until setLastSyncTime has stored a time.
        return getLong("AP_PREF_011", -1);
    }

    /**
     * Each port string gets its own entry by appending it to the key prefix. For example, ports
     * "A" and "B" read two separate keys. A missing entry reads as -1. These check-in methods are
     * synchronized on this instance, so one thread's read and another thread's write do not
     * interleave through the same object.
     */
    public final synchronized int getCheckInCount(String port) {
        int count = getInt("AP_PREF_017" + port, -1);
        return count;
    }

    public final synchronized void setCheckInCount(int count, String port) {
        putInt("AP_PREF_017" + port, count);
    }

    public final synchronized void resetCheckInCount(String port) {
        // Writes -1 instead of removing the key; hasCheckIn and getCheckInCount treat that the
        // same as a port that was never set.
        putInt("AP_PREF_017" + port, -1);
    }

    public final synchronized boolean hasCheckIn(String port) {
        // Any stored count other than -1, zero included, counts as a check-in.
        return -1 != getInt("AP_PREF_017" + port, -1);
    }

    public final synchronized void setSessionCount(int count) { putInt("AP_PREF_018", count); }
    /**
     * Resetting stores 0, which is also what getSessionCount returns when no count has ever been
     * saved.
     */
    public final synchronized void resetSessionCount() { putInt("AP_PREF_018", 0); }
    public final synchronized int getSessionCount() { return getInt("AP_PREF_018", 0); }

    public final long getPollIntervalMs() { return getLong("AP_PREF_033", 250); }

    public final boolean isShowSelectedDayEvents() { return getBoolean("AP_PREF_035", getResBoolean(R.bool.AP_SHOW_SELECTED_DAY_EVENTS)); }

    /** Day chosen in the "when" list's day picker (0, the first day, until one is chosen). The picker is offered once. */
    public final int getSelectedDayIndex() { return getInt("AP_SELECTED_DAY_INDEX", 0); }
    public final void setSelectedDayIndex(int index) { putInt("AP_SELECTED_DAY_INDEX", index); }
    /**
     * Defaults to true, so the prompt stays due until clearDayPickerPrompt stores false. No method
     * in this class sets it back to true.
     */
    public final boolean shouldPromptDayPicker() { return getBoolean("AP_PROMPT_DAY_PICKER", true); }
    public final void clearDayPickerPrompt() { putBoolean("AP_PROMPT_DAY_PICKER", false); }

    public final void setLastViewedTime(Long last) {
        // A null argument leaves the previously stored time in place instead of clearing it. The
        // check also keeps putLong from unboxing null, which would throw NullPointerException.
        if (null != last) {
            putLong("AP_PREF_036", last);
        }
    }

    /**
     * The countdown target stored by setLastViewedTime, in seconds; 0 when none is set.
     */
    public final long getFeaturedFooterTime() { return getLong("AP_PREF_036", 0); }

    public final void setDiscoverPoiCategoryId(int categoryId) { putInt("AP_PREF_064", categoryId); }
    /**
     * A category id saved by setDiscoverPoiCategoryId replaces the AP_DISCOVER_POI_CATEGORY_ID
     * resource; otherwise the resource value is returned.
     */
    public final int getDiscoverPoiCategoryId() { return getInt("AP_PREF_064", getResInteger(R.integer.AP_DISCOVER_POI_CATEGORY_ID)); }

    public final void setDiscoverSplashEnabled(boolean discoverSplashEnabled) { putBoolean("AP_PREF_037", discoverSplashEnabled); }
    public final boolean isDiscoverSplashEnabled() { return getBoolean("AP_PREF_037", getResBoolean(R.bool.AP_DISCOVER_SPLASH_IMG_ENABLED)); }

    public final void setDiscoverStageId(long stageId) { putLong("AP_DISCOVER_STAGE_ID", stageId); }

    public final String getDiscoverDefaultImage() { return getString("AP_PREF_038",  getResString(R.string.AP_DISCOVER_DEFAULT_IMG)); }

    public final boolean isInfoDialogShown() { return getBoolean("AP_PREF_039", false); }
    public final boolean setInfoDialogShown(boolean isShown) { return putBoolean("AP_PREF_039", isShown); }

    public final boolean isNewsletterEnabled() { return getBoolean("AP_PREF_040", getResBoolean(R.bool.AP_NEWSLETTER_ENABLED)); }

    public final boolean isRadioHistoryPlaySearch() { return getBoolean("AP_PREF_041", getResBoolean(R.bool.AP_RADIO_HISTORY_PLAY_SEARCH)); }

    /**
     * Defaults to true, so the tutorial counts as shown until resetTutorialShown stores false;
     * nothing in this class stores true again.
     */
    public final boolean isTutorialShown() { return getBoolean("AP_PREF_042", true); }
    public final boolean resetTutorialShown() { return putBoolean("AP_PREF_042", false); }
    public enum MenuSection { NEWS, SOCIAL, WEBVIEW, FAQ, GROUPME, FORUM, NEWSLETTER, SETTINGS, STORE, NOTIFICATIONS, MASSRELEVANCE, PHOTO }

    public final boolean isMapEnabled() { return getBoolean("AP_PREF_043", false); }
    public final boolean setMapEnabled(boolean isMapEnabled) { return putBoolean("AP_PREF_043", isMapEnabled); }

    public final boolean isRemoveMySchedule() { return getBoolean("AP_PREF_051", getResBoolean(R.bool.AP_REMOVE_MY_SCHEDULE)); }

    public final boolean isShowSponsorActionbarMenu() { return getBoolean("AP_PREF_052", getResBoolean(R.bool.AP_SHOW_SPONSOR_ACTIONBAR_MENU)); }

    public final boolean isNotificationsSnoozed() { return getBoolean("AP_PREF_069", false); }
    public final boolean setNotificationsSnoozed(boolean isEnabled) { return putBoolean("AP_PREF_069", isEnabled); }

    public final boolean isGridViewEnabled() { return getBoolean("AP_PREF_070", getResBoolean(R.bool.AP_GRID_VIEW_ENABLED)); }
    public final boolean setGridViewEnabled(boolean isEnabled) { return putBoolean("AP_PREF_070", isEnabled); }

    public final boolean isSocialActionbarImageEnabled() { return getBoolean("AP_PREF_053", getResBoolean(R.bool.AP_SOCIAL_ACTIONBAR_IMAGE_ENABLED)); }

    public final boolean isIncludeOfficialNews() { return getBoolean("AP_PREF_054", getResBoolean(R.bool.AP_INCLUDE_OFFICIAL_NEWS)); }

    public final boolean isIncludeNotifications() { return getBoolean("AP_INCLUDE_NOTIFICATIONS", getResBoolean(R.bool.AP_INCLUDE_NOTIFICATIONS)); }

    public final boolean isSocialListHeaderEnabled() { return getBoolean("AP_PREF_055", getResBoolean(R.bool.AP_SOCIAL_LIST_HEADER_ENABLED)); }

    public final boolean isShowMassRelevanceInSocial() { return getBoolean("AP_SHOW_MASS_RELEVANCE_IN_SOCIAL", getResBoolean(R.bool.AP_SHOW_MASS_RELEVANCE_IN_SOCIAL)); }
    public final boolean isShowTwitterInSocial() { return getBoolean("AP_SHOW_TWITTER_IN_SOCIAL", getResBoolean(R.bool.AP_SHOW_TWITTER_IN_SOCIAL)); }

    /**
     * Set while the push device registration still has to reach the server.
     */
    public final boolean isDevicePending() { return getBoolean("AP_DEVICE_PENDING", false); }
    public final void setDevicePending(boolean isPending) { putBoolean("AP_DEVICE_PENDING", isPending); }

    public final boolean isLocalizedPackage() { return getBoolean("AP_PREF_058", getResBoolean(R.bool.AP_LOCALIZED_PACKAGE)); }

    public enum LineupSort { MY_SCHEDULE, LINEUP, TIMES, WHEN, WHERE, STAGES, WHATS_HOT, PARTNERS, TYPES }
    /**
     * Maps each lineup sort type to its integer from resources. WHEN and WHERE have no case and
     * fall to the default, Integer.MAX_VALUE, which no other int exceeds. A null type throws
     * NullPointerException at the switch.
     */
    public final int getLineupSortValue(LineupSort type) {
        int value;
        switch (type) {
            case MY_SCHEDULE:
                value = getResInteger(R.integer.AP_LINEUP_SORT_MY_SCHEDULE);
                break;
            case LINEUP:
                value = getResInteger(R.integer.AP_LINEUP_SORT_LINEUP);
                break;
            case TIMES:
                value = getResInteger(R.integer.AP_LINEUP_SORT_TIMES);
                break;
            case STAGES:
                value = getResInteger(R.integer.AP_LINEUP_SORT_STAGES);
                break;
            case WHATS_HOT:
                value = getResInteger(R.integer.AP_LINEUP_SORT_WHATS_HOT);
                break;
            case PARTNERS:
                value = getResInteger(R.integer.AP_LINEUP_SORT_PARTNERS);
                break;
            case TYPES:
                value = getResInteger(R.integer.AP_LINEUP_SORT_TYPES);
                break;
            default:
                value = Integer.MAX_VALUE;
                break;
        }

        return value;
    }


    public final void clearFirstList() { setFirstList(""); }
    public final void clearSecondList() { setSecondList(""); }

    public final void toggleFirstListItem(String type) {
        // Both lists are stored as comma-separated strings. Splitting an empty string yields one
        // empty element, which stays in the list handed to AppUtils.joinWithCommas.
        List<String> firstList = new ArrayList<String>(Arrays.asList(getFirstList().split(",")));
        List<String> secondList = new ArrayList<String>(Arrays.asList(getSecondList().split(",")));

        // remove from second list
        if (!secondList.remove(type)) {
            // add to first list
            firstList.add(type);
            // Only the list that changed is written back; the other stored string is left as it
            // was.
            setFirstList(AppUtils.joinWithCommas(firstList));
        } else {
            // commit removal
            setSecondList(AppUtils.joinWithCommas(secondList));
        }
    }

    /**
     * Mirror of toggleFirstListItem with the lists swapped. An item in the first list is only
     * removed from it; otherwise the item is appended to the second list.
     */
    public final void toggleSecondListItem(String type) {
        List<String> firstList = new ArrayList<String>(Arrays.asList(getFirstList().split(",")));
        List<String> secondList = new ArrayList<String>(Arrays.asList(getSecondList().split(",")));

        // remove from first list
        if (!firstList.remove(type)) {
            // add to second list
            secondList.add(type);
            setSecondList(AppUtils.joinWithCommas(secondList));
        } else {
            // commit removal
            setFirstList(AppUtils.joinWithCommas(firstList));
        }
    }

    public final String getFirstList() { return getString("AP_PREF_001", ""); }
    public final String getSecondList() { return getString("AP_PREF_002", ""); }

    /**
     * Kept private so the stored lists change only through the toggles and the two clear methods.
     */
    private void setFirstList(String list) { putString("AP_PREF_001", list); }
    private void setSecondList(String list) { putString("AP_PREF_002", list); }

    public final boolean isTutorialEnabled() { return getBoolean("AP_PREF_015", true); }
    public final void disableTutorial() { putBoolean("AP_PREF_015", false); }
    public final void enableTutorial() { putBoolean("AP_PREF_015", true); }

    /**
     * Shared by saveLastUpdateTime and isInitialLaunch, so both methods always use the same entry.
     */
    private static final String LAST_UPDATE_TIME = "AP_PREF_016";

    public final synchronized void saveLastUpdateTime() {
        // Stores wall-clock milliseconds from System.currentTimeMillis; the method is synchronized
        // on this instance like the check-in counters.
        putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
    }

    /**
     * Load state of the package download: reset when a load starts, completed when its core data
     * is imported. The first import also ends the initial launch.
     */
    public final void resetLoadState() { putBoolean("AP_LOAD_COMPLETE", false); }
    public final void onCoreDataImported() {
        // Saving the update time is what turns isInitialLaunch false from then on. It happens
        // before the load is flagged complete.
        saveLastUpdateTime();
        putBoolean("AP_LOAD_COMPLETE", true);
    }
    /**
     * True until a time has been stored under LAST_UPDATE_TIME. resetLoadState does not touch that
     * key, so starting a later load does not make the app count as initially launched again.
     */
    public final boolean isInitialLaunch() { return getLong(LAST_UPDATE_TIME, -1) == -1; }

    /**
     * With the local seed on, a failed or empty package download falls back to the seed package in
     * the assets.
     */
    public final boolean useLocalSeed() { return getBoolean("AP_USE_LOCAL_SEED", getResBoolean(R.bool.AP_USE_LOCAL_SEED)); }


    /**
     * A stored flag overrides the AP_GEOFENCE_TEST_MODE resource. setGeofenceTestMode returns
     * whatever putBoolean returns.
     */
    public final boolean isGeofenceTestMode() { return getBoolean("AP_PREF_048", getResBoolean(R.bool.AP_GEOFENCE_TEST_MODE));}
    public final boolean setGeofenceTestMode(boolean isTestMode) { return putBoolean("AP_PREF_048", isTestMode); }

    public final void setLastDownloadTime(long lastDownloadTime) { putLong("AP_PREF_056", lastDownloadTime); }

    /**
     * Presence URL and token default to an empty string rather than null.
     */
    public final String getPresenceUrl() { return getString("AP_PRESENCE_URL", ""); }
    public final void setPresenceUrl(String url) { putString("AP_PRESENCE_URL", url); }

    public final String getPresenceToken() { return getString("AP_PRESENCE_TOKEN", ""); }

    /** The user API's Authorization value: the upload key that sign-in stores, as ApiJsonRequest sends it. */
    public final String getAuthorizationHeader() { return "OAuth " + UserPrefs.loadUploadKey(); }
    public final void setPresenceToken(String token) { putString("AP_PRESENCE_TOKEN", token); }

    public final long getPresenceExpoId() { return getLong("AP_PRESENCE_EXPO_ID", 0); }
    public final void setPresenceExpoId(Long expoId) { putLong("AP_PRESENCE_EXPO_ID", expoId); }

    public final String getStatusMessage() { return getString("AP_PREF_071", ""); }
    public final void setStatusMessage(String message) { putString("AP_PREF_071", message); }

    /**
     * Refresh timeout, retry delay, retry count, batch size and page size return their fixed
     * defaults until the matching setter stores a value under the same key.
     */
    public final void setRefreshTimeout(int timeout) { putInt("AP_PREF_076", timeout); }
    public final int getRefreshTimeout() { return getInt("AP_PREF_076", 1100); }

    public final void setRetryDelay(int delay) { putInt("AP_PREF_077", delay); }
    public final int getRetryDelay() { return getInt("AP_PREF_077", 30000); }

    public final void setMaxRetries(int maxRetries) { putInt("AP_PREF_078", maxRetries); }
    public final int getMaxRetries() { return getInt("AP_PREF_078", 1001); }

    public final void setBatchSize(int batchSize) { putInt("AP_PREF_079", batchSize); }
    public final int getBatchSize() { return getInt("AP_PREF_079", 100); }

    public final void setPageSize(int pageSize) { putInt("AP_PREF_87", pageSize); }
    public final int getPageSize() { return getInt("AP_PREF_87", 50);}

    /**
     * These option strings default to empty strings and are only stored and returned, never
     * interpreted here.
     */
    public final void setAlphaOption(String option) { putString("AP_PREF_83", option); }
    public final String getAlphaOption() { return getString("AP_PREF_83", ""); }

    public final void setBetaOption(String option) { putString("AP_PREF_84", option); }
    public final String getBetaOption() { return getString("AP_PREF_84", ""); }

    public final void setGammaOption(String option) { putString("AP_PREF_85", option); }
    public final String getGammaOption() { return getString("AP_PREF_85", ""); }

    public final void setDeltaOption(String option) { putString("AP_PREF_86", option); }
    public final String getDeltaOption() { return getString("AP_PREF_86", ""); }

    public final void setEpsilonOption(String option) { putString("AP_PREF_81", option); }
    public final String getEpsilonOption() { return getString("AP_PREF_81", ""); }

    public final void setCompactModeEnabled(boolean enabled) { putBoolean("AP_PREF_82", enabled); }
    public final boolean isCompactModeEnabled() { return getBoolean("AP_PREF_82", false); }


    /**
     * Constant holder: the private constructor prevents instances, and getValues hands out a
     * clone, so callers cannot change the shared VALUES array.
     */
    public static final class SortOrder {
        private SortOrder() { }

        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH  = 4;

        private static final int[] VALUES = { FIRST, SECOND, THIRD, FOURTH };
        public static int[] getValues() { return VALUES.clone(); }
    }

    /**
     * Twelve tab constants numbered 1 to 12. VALUES lists them in that order, and getValues
     * returns a fresh copy on each call.
     */
    public static final class TabIndex {
        private TabIndex() { }

        public static final int TAB_ONE = 1;
        public static final int TAB_TWO = 2;
        public static final int TAB_THREE = 3;
        public static final int TAB_FOUR = 4;
        public static final int TAB_FIVE = 5;
        public static final int TAB_SIX = 6;
        public static final int TAB_SEVEN = 7;
        public static final int TAB_EIGHT = 8;
        public static final int TAB_NINE = 9;
        public static final int TAB_TEN = 10;
        public static final int TAB_ELEVEN = 11;
        public static final int TAB_TWELVE = 12;

        private static final int[] VALUES = { TAB_ONE, TAB_TWO, TAB_THREE, TAB_FOUR, TAB_FIVE, TAB_SIX, TAB_SEVEN, TAB_EIGHT, TAB_NINE, TAB_TEN, TAB_ELEVEN, TAB_TWELVE };
        public static int[] getValues() { return VALUES.clone(); }
    }

    /**
     * Five style constants numbered 1 to 5. getValues clones VALUES_ARRAY for the same reason as
     * in SortOrder.
     */
    public static final class ViewStyle {
        private ViewStyle() { }

        public static final int SINGLE = 1;
        public static final int DOUBLE = 2;
        public static final int TRIPLE = 3;
        public static final int QUAD = 4;
        public static final int QUINT = 5;

        private static final int[] VALUES_ARRAY = { SINGLE, DOUBLE, TRIPLE, QUAD, QUINT };
        public static int[] getValues() { return VALUES_ARRAY.clone(); }
    }

    /**
     * Pairs each mode with an int so the mode can be saved as a number; fromValue does the reverse
     * lookup.
     */
    public enum DisplayMode {
        WEB (0),
        DIALOG (1);
        private int value;
        DisplayMode(int value) {
            this.value = value;
        }
        /**
         * Linear scan over values(). For example, fromValue(1) gives DIALOG, while a value with no
         * mode, such as 2, throws IllegalArgumentException instead of returning null.
         */
        public static DisplayMode fromValue(int value) {
            DisplayMode result = null;
            for (DisplayMode mode : DisplayMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }

            if (null == result) {
                throw new IllegalArgumentException("Mode value does not exist: " + value);
            }
            return result;
        }
    }

    public enum ContentMode {
        TEXT (0),
        ACTIVITY (1);
        private int value;
        ContentMode(int value) {
            this.value = value;
        }
        /**
         * Same lookup as DisplayMode.fromValue: 0 gives TEXT, 1 gives ACTIVITY, and any other
         * value throws IllegalArgumentException.
         */
        public static ContentMode fromValue(int value) {
            ContentMode result = null;
            for (ContentMode mode : ContentMode.values()) {
                if (mode.value == value) {
                    result = mode;
                    break;
                }
            }

            if (null == result) {
                throw new IllegalArgumentException("Mode value does not exist: " + value);
            }
            return result;
        }
    }

    public final boolean isSortStagesAlphabetically() {
        return getBoolean("AP_SORT_STAGES_ALPHABETICALLY", getResBoolean(R.bool.AP_SORT_STAGES_ALPHABETICALLY));
    }

    public final void setAccentColor(String color) { putString("AP_TOGGLE_SELECT_COLOR", color); }

    public final int getToggleSelectColor() {
        // Same normalisation as getMainColor, with fest_toggle_selected_color as the fallback. It
        // reads the key that setAccentColor writes, so an accent color saved there becomes the
        // toggle selection color.
        String hex = getString("AP_TOGGLE_SELECT_COLOR", Integer.toHexString(getResColor(R.color.fest_toggle_selected_color)));

        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }

        // Nine-character text, such as the default hex of an opaque resource color, returns the
        // resource color unparsed.
        if (hex.length() > 7) {
            return getResColor(R.color.fest_toggle_selected_color);
        } else {
            if (hex.length() == 4) {
                // expand the short #rgb form to #rrggbb
                StringBuilder builder = new StringBuilder(hex);
                // Expands "#rgb" the same way as getMainColor: "#abc" becomes "#aabbcc".
                for (int i = 3; i > 0; i--) {
                    builder.insert(i, builder.charAt(i));
                }
                hex = builder.toString();
            }
            return Color.parseColor(hex);
        }
    }

    public final void setGarmevelNotificationsEnabled(boolean isEnabled) { putBoolean("AP_USER_ENABLED_GARMEVEL_NOTIFICATIONS", isEnabled); }
    public final boolean isGarmevelNotificationsEnabled() { return getBoolean("AP_USER_ENABLED_GARMEVEL_NOTIFICATIONS", false); }

    public final void setGarmevelApiKey(String apiKey) { putString("AP_GARMEVEL_API_KEY", apiKey); }
    public final String getGarmevelApiKey() {
        String result = "";
        // In a build whose GP_IS_DEBUG_BUILD resource flag is true (read through PrefsRegistry's
        // config), the resource key is returned and any key saved by setGarmevelApiKey is ignored.
        // In other builds the saved key wins over the resource.
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_IS_DEBUG_BUILD)) {
            result = getResString(R.string.AP_GARMEVEL_API_DEFAULT_KEY);
        } else {
            result = getString("AP_GARMEVEL_API_KEY", getResString(R.string.AP_GARMEVEL_API_DEFAULT_KEY));
        }
        return result;
    }

    /**
     * In a debug build, this reads only the resource flag, whatever setGarmevelFrameworkUsesPresence
     * stored.
     */
    public final boolean isGarmevelFrameworkUsesPresence() {
        boolean result;
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_IS_DEBUG_BUILD)) {
            result = getResBoolean(R.bool.AP_GARMEVEL_FRAMEWORK_USES_PRESENCE);
        } else {
            result = getBoolean("AP_GARMEVEL_FRAMEWORK_USES_PRESENCE_FRAMEWORK", getResBoolean(R.bool.AP_GARMEVEL_FRAMEWORK_USES_PRESENCE));
        }
        return result;
    }

    public final boolean setGarmevelFrameworkUsesPresence(boolean usesPresence) {
        return putBoolean("AP_GARMEVEL_FRAMEWORK_USES_PRESENCE_FRAMEWORK", usesPresence);
    }

    public final boolean isGarmevelFrameworkEnabled() {
        boolean result;
        // Same debug rule as isGarmevelFrameworkUsesPresence. A debug build reads only the
        // resource, so setGarmevelFrameworkEnabled changes the result only in other builds.
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_IS_DEBUG_BUILD)) {
            result = getResBoolean(R.bool.AP_GARMEVEL_FRAMEWORK_ENABLED);
        } else {
            result = getBoolean("AP_GARMEVEL_FRAMEWORK_ENABLED", getResBoolean(R.bool.AP_GARMEVEL_FRAMEWORK_ENABLED));
        }
        return result;
    }

    public final boolean setGarmevelFrameworkEnabled(boolean isEnabled) {
        return putBoolean("AP_GARMEVEL_FRAMEWORK_ENABLED", isEnabled);
    }

    /**
     * Defaults to true, so the background option is on until setGarmevelBackgroundEnabled stores
     * false.
     */
    public final boolean isGarmevelBackgroundEnabled() { return getBoolean("AP_GARMEVEL_FRAMEWORK_BACKGROUND_ENABLED", true); }
    public final boolean setGarmevelBackgroundEnabled(boolean isEnabled) {
        return putBoolean("AP_GARMEVEL_FRAMEWORK_BACKGROUND_ENABLED", isEnabled);
    }

    /**
     * Last and next poll times read 0 until their setters store a value.
     */
    public final long getLastPollTime() { return getLong("AP_PREF_005", 0); }
    public final void setLastPollTime(long lastPollTime) { putLong("AP_PREF_005", lastPollTime); }

    public final long getNextPollTime() { return getLong("AP_PREF_006", 0); }
    public final void setNextPollTime(long nextPollTime) { putLong("AP_PREF_006", nextPollTime); }

    public final void setHighContrastEnabled(boolean enabled) { putBoolean("AP_PREF_88", enabled); }
    public final boolean isHighContrastEnabled() { return getBoolean("AP_PREF_88", false); }

    public final void setThemeName(String theme) { putString("AP_PREF_89", theme); }
    public final String getThemeName() { return getString("AP_PREF_89", ""); }

    public final void setFontName(String fontFamily) { putString("AP_PREF_90", fontFamily); }
    /**
     * Unlike getThemeName's empty-string default, the font name is null when none is stored.
     */
    public final String getFontName() { return getString("AP_PREF_90", null); }


    // ********* STATIC METHODS ****************** //
    public static void setPushToken(String token) {
        // A new EncryptedSharedPreferences is built from the static AppContext.context on each
        // call. The static methods therefore need no instance and go through that class rather
        // than the inherited put methods.
        EncryptedSharedPreferences prefs = new EncryptedSharedPreferences(AppContext.context);
        EncryptedSharedPreferences.SettingsEditor editor = prefs.edit();
        editor.putString("AP_PREF_91", token);
        editor.commit();
    }

    public static String getPushToken() {
        // Returns null when no token has been saved.
        return new EncryptedSharedPreferences(AppContext.context).getString("AP_PREF_91", null);
    }

    public final void setOfflineMode(boolean isOffline) { putBoolean("AP_PREF_92", isOffline); }
    public final boolean isOfflineMode() { return getBoolean("AP_PREF_92", false);  }

    public final void setShowScheduleCounts(boolean shouldIn) { putBoolean("AP_SHOW_SCHEDULE_COUNTS", shouldIn); }
    public final boolean isShowScheduleCounts() { return getBoolean("AP_SHOW_SCHEDULE_COUNTS", false); }

    public final void setEventReviewsEnabled(boolean isEnabled) { putBoolean("AP_PREF_043", isEnabled); }

    /**
     * With TBD events on, event start times show as "TBD".
     */
    public final void setTbdEventsEnabled(boolean isEnabled) { putBoolean("AP_TBD_EVENTS_ENABLED", isEnabled); }
    /**
     * Reads the key written by setTbdEventsEnabled; it is false until that setter stores true.
     */
    public final boolean isScheduleTbd() { return getBoolean("AP_TBD_EVENTS_ENABLED", false); }

    public final void setKruxEnabled(boolean isEnabled) { putBoolean("AP_KRUX_ENABLED", isEnabled); }
    public final boolean isKruxEnabled() { return getBoolean("AP_KRUX_ENABLED", false); }

    public final void setKruxFestivalName(String kruxFestivalName) { putString("AP_KRUX_FESTIVAL_NAME", kruxFestivalName); }
    public final String getKruxFestivalName() { return getString("AP_KRUX_FESTIVAL_NAME", null); }

    public final void setKruxConfigId(String configId) { putString("AP_KRUX_CONFIG_ID", configId); }
    public final String getKruxConfigId() { return getString("AP_KRUX_CONFIG_ID", null); }

    public final void setShowLivestoryOnboarding(boolean show) { putBoolean("AP_SHOW_LIVESTORY_ONBOARDING", show); }

    // Live story timeline: opted in on the server, and shown instead of its setup
    public final boolean isTimelineOptedIn() { return getBoolean("AP_TIMELINE_OPTED_IN", false); }
    public final void setTimelineOptedIn(boolean optedIn) { putBoolean("AP_TIMELINE_OPTED_IN", optedIn); }
    public final boolean isTimelineEnabled() { return getBoolean("AP_TIMELINE_ENABLED", false); }
    public final void setTimelineEnabled(boolean enabled) { putBoolean("AP_TIMELINE_ENABLED", enabled); }

    // Featured POIs
    public final void setFeaturedPoiSubtypes(String subtypeIds) { putString("AP_FEATURED_POI_SUBTYPES", subtypeIds); }
    /**
     * The subtype ids are kept as the string given to the setter and parsed by
     * AppUtils.parseIntArray on every read. null is passed to it when nothing is stored.
     */
    public final int[] getFeaturedPoiSubtypes() { return AppUtils.parseIntArray(getString("AP_FEATURED_POI_SUBTYPES", null)); }

    // Spotify
    public final void setSpotifyClientId(String clientId) { putString("AP_SPOTIFY_CLIENT_ID", clientId); }
    public final String getSpotifyClientId() { return getString("AP_SPOTIFY_CLIENT_ID", null); }

    public final void setSpotifyRedirectUri(String redirectUri) { putString("AP_SPOTIFY_REDIRECT_URI", redirectUri); }
    public final String getSpotifyRedirectUri() { return getString("AP_SPOTIFY_REDIRECT_URI", null); }

    public final void setSpotifyPlaylistUri(String playlistUri) { putString("AP_SPOTIFY_PLAYLIST_URI", playlistUri); }
    public final String getSpotifyPlaylistUri() { return getString("AP_SPOTIFY_PLAYLIST_URI", null); }

    // Soundcloud
    public final void setSoundcloudPlaylistUrl(String soundcloudPlaylistUrl) { putString("AP_SOUNDCLOUD_PLAYLIST_URL", soundcloudPlaylistUrl); }
    public final String getSoundcloudPlaylistUrl() { return getString("AP_SOUNDCLOUD_PLAYLIST_URL", null); }

    public final boolean isSortFeaturedPoisAlphabetically() {
        return getBoolean("AP_SORT_FEATURED_POIS_ALPHABETICALLY", getResBoolean(R.bool.AP_SORT_FEATURED_POIS_ALPHABETICALLY));
    }

    // AXS
    public final void setAxsPartnerId(String partnerId) { putString("AP_AXS_PARTNER_ID", partnerId); }
    public final String getAxsPartnerId() { return getString("AP_AXS_PARTNER_ID", null); }

    public final void setAxsClientId(String clientId) { putString("AP_AXS_CLIENT_ID", clientId); }
    public final String getAxsClientId() { return getString("AP_AXS_CLIENT_ID", null); }

    public final void setAxsClientSecret(String clientSecret) { putString("AP_AXS_CLIENT_SECRET", clientSecret); }
    public final String getAxsClientSecret() { return getString("AP_AXS_CLIENT_SECRET", null); }

    private static final String FORM_COMPLETED = "AP_FORM_COMPLETED";
    public final void markFormCompleted() { putBoolean(FORM_COMPLETED, true); }
    public final boolean isFormCompleted() { return getBoolean(FORM_COMPLETED, false);  }

    public final void setPoiIdsToSortByType(String poiIds) { putString("AP_POI_IDS_TO_SORT_BY_TYPE", poiIds); }
    /**
     * Same storage as the featured subtypes: the raw string is saved, and each read parses it
     * through AppUtils.parseIntArray, passing null when unset.
     */
    public final int[] getPoiIdsToSortByType() { return AppUtils.parseIntArray(getString("AP_POI_IDS_TO_SORT_BY_TYPE", null)); }

    public final void setMapVenueName(String MAP_VENUE_NAME) { putString("AP_MAP_VENUE_NAME", MAP_VENUE_NAME); }
    /**
     * Defaults to the literal "Venue" rather than a resource string.
     */
    public final String getMapVenueName() { return getString("AP_MAP_VENUE_NAME", "Venue"); }
    public final void setMapVenueColor(String MAP_VENUE_COLOR) { putString("AP_MAP_VENUE_COLOR", MAP_VENUE_COLOR); }
    public final int getMapVenueColor() {
        String hex = getString("AP_MAP_VENUE_COLOR", "#bc0007");
        // Unlike the other color getters, this one has a fixed default and no length check. result
        // starts as the default color, so if Color.parseColor rejects the stored text, the empty
        // catch leaves that default to be returned.
        int result = Color.parseColor("#bc0007");

        if (!hex.startsWith("#")) {
            // A stored value without '#' gets one added first, so "bc0007" and "#bc0007" give the
            // same color.
            hex = "#" + hex;
        }

        try {
            result = Color.parseColor(hex);
        } catch(Exception e) {
        }

        return result;
    }

    public final boolean isUseTestPresenceInfo() { return getBoolean("AP_SHOULD_USE_TEST_PRESENCE_INFO", false); }
    public final boolean setUseTestPresenceInfo(boolean useTestPresence) { return putBoolean("AP_SHOULD_USE_TEST_PRESENCE_INFO", useTestPresence); }

    // Logo image for the Discover tab
    public final String getDiscoverLogoUrl() { return getString("AP_DISCOVER_LOGO_URL", ""); }
    public final void setDiscoverLogoUrl(String imageUrl) { putString("AP_DISCOVER_LOGO_URL", imageUrl); }

    public final void setDiscoverSponsorLinkUrl(String url) { putString("AP_DISCOVER_SPONSOR_LINK_URL", url); }

    // The main image on the HomeScreen
    public final String getHomescreenImageUrl() { return getString("AP_HOMESCREEN_IMAGE_URL", ""); }
    public final void setHomescreenImageUrl(String imageUrl) { putString("AP_HOMESCREEN_IMAGE_URL", imageUrl); }

    // Generic Request
    public final String getGenericRequestAuthToken() { return getString("AP_GENERIC_REQUEST_AUTH_TOKEN", null); }
    public final void setGenericRequestAuthToken(String authToken) { putString("AP_GENERIC_REQUEST_AUTH_TOKEN", authToken); }

    public final void setGenericRequestBaseUrl(String genericRequestBaseUrl) { putString("AP_GENERIC_REQUEST_BASE_URL", genericRequestBaseUrl); }

    public final void setGenericRequestPath(String genericRequestPath) { putString("AP_GENERIC_REQUEST_PATH", genericRequestPath); }

    public final void setGenericRequestAccept(String genericRequestAccept) { putString("AP_GENERIC_REQUEST_ACCEPT", genericRequestAccept); }

    public final void setGenericRequestContentType(String genericRequestContentType) { putString("AP_GENERIC_REQUEST_CONTENT_TYPE", genericRequestContentType); }

    // Artist and POI sharing
    public final void setArtistSharingEnabled(boolean isEnabled) { putBoolean("AP_ARTIST_SHARING_ENABLED", isEnabled); }
    /**
     * All four sharing flags default to true, so sharing stays on for each kind until its setter
     * stores false.
     */
    public final boolean isArtistSharingEnabled() { return getBoolean("AP_ARTIST_SHARING_ENABLED", true); }

    public final void setPoiSharingEnabled(boolean isEnabled) { putBoolean("AP_POI_SHARING_ENABLED", isEnabled); }
    public final boolean isPoiSharingEnabled() { return getBoolean("AP_POI_SHARING_ENABLED", true); }

    public final void setStageSharingEnabled(boolean shouldShow) { putBoolean("AP_STAGE_SHARING_ENABLED", shouldShow); }
    public final boolean isStageSharingEnabled() { return getBoolean("AP_STAGE_SHARING_ENABLED", true); }

    public final void setParkingSharingEnabled(boolean isParkingSharingEnabled) { putBoolean("AP_PARKING_SHARING_ENABLED", isParkingSharingEnabled); }
    public final boolean isParkingSharingEnabled() { return getBoolean("AP_PARKING_SHARING_ENABLED", true); }
}
