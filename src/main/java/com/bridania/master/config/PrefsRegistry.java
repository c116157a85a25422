/*
 * Holds one lazily created preferences holder per kind, all built from the single application
 * context that init stores. The config, app, user and login holders are created once, while the
 * other kinds are cached in SparseArrays keyed by the app id that getConfig reports at the time of
 * the call, so each app id gets its own holder of each kind. Every getter therefore depends on
 * init or ensureInitialized having run first, and the per-app getters also go through getConfig.
 */
package com.bridania.master.config;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.util.AppContext;

/**
 * The registry for all shared preferences holders.
 */
public final class PrefsRegistry {

    /**
     * Set by init, and every holder constructor receives it, so a getter called before init passes
     * null into that constructor.
     */
    private static Context appContext;

    // application configuration
    private static GlobalPrefs config;

    // lazily populated config-specific prefs
    private static SparseArray<AppPreferences> accountPrefsById = new SparseArray<>();
    /**
     * Entries are never removed, so after the app id changes, holders for the old id stay cached
     * and are reused if that id comes back.
     */
    private static SparseArray<SocialPrefs> socialPrefsById = new SparseArray<>();
    private static SparseArray<MapPrefs> eventPrefsById = new SparseArray<>();
    private static SparseArray<TourPrefs> tourPrefsById = new SparseArray<>();
    private static SparseArray<PepPrefs> ticketPrefsById = new SparseArray<>();
    private static SparseArray<MiscPrefs> mapPrefsById = new SparseArray<>();
    private static SparseArray<AppSpecificPrefs> notePrefsById = new SparseArray<>();

    // user & login shared prefs
    private static UserPrefs appPrefs;
    private static GcmPrefs loginPrefs;
    private static EventPrefs userPrefs;

    public static AppPreferences getAccountPrefs() {
        // The app id is read fresh on every call, so the same getter can return different holders;
        // e.g. with app id 3 the first call creates and caches a holder under key 3, and later
        // calls with id 3 return that same object.
        int appId = getConfig().getAppId();
        AppPreferences prefs = accountPrefsById.get(appId);
        if (prefs == null) {
            prefs = new AppPreferences(appContext, appId);
            accountPrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static GlobalPrefs getConfig() {
        // Created on first use and never rebuilt; it supplies the app id for every per-app getter.
        if (config == null) {
            config = new GlobalPrefs(appContext);
        }

        return config;
    }

    public static UserPrefs getAppPrefs() {
        if (appPrefs == null) {
            appPrefs = new UserPrefs(appContext);
        }

        return appPrefs;
    }

    public static MapPrefs getEventPrefs() {
        int appId = getConfig().getAppId();
        MapPrefs prefs = eventPrefsById.get(appId);
        if (prefs == null) {
            prefs = new MapPrefs(appContext, appId);
            eventPrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static EventPrefs getUserPrefs() {
        if (userPrefs == null) {
            userPrefs = new EventPrefs(appContext);
        }

        return userPrefs;
    }

    public static SocialPrefs getSocialPrefs() {
        int appId = getConfig().getAppId();
        SocialPrefs prefs = socialPrefsById.get(appId);
        if (prefs == null) {
            prefs = new SocialPrefs(appContext, appId);
            socialPrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static TourPrefs getTourPrefs() {
        int appId = getConfig().getAppId();
        TourPrefs prefs = tourPrefsById.get(appId);
        if (prefs == null) {
            prefs = new TourPrefs(appContext, appId);
            tourPrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static PepPrefs getTicketPrefs() {
        int appId = getConfig().getAppId();
        PepPrefs prefs = ticketPrefsById.get(appId);
        if (prefs == null) {
            prefs = new PepPrefs(appContext, appId);
            ticketPrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static MiscPrefs getMapPrefs() {
        int appId = getConfig().getAppId();
        MiscPrefs prefs = mapPrefsById.get(appId);
        if (prefs == null) {
            prefs = new MiscPrefs(appContext, appId);
            mapPrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static GcmPrefs getLoginPrefs() {
        if (loginPrefs == null) {
            loginPrefs = new GcmPrefs(appContext);
        }

        return loginPrefs;
    }

    public static AppSpecificPrefs getNotePrefs() {
        int appId = getConfig().getAppId();
        AppSpecificPrefs prefs = notePrefsById.get(appId);
        if(prefs == null) {
            prefs = new AppSpecificPrefs(appContext, appId);
            notePrefsById.put(appId, prefs);
        }
        return prefs;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held by the static field; calling init again does not rebuild holders already
        // cached.
        appContext = context.getApplicationContext();
    }

    /**
     * Initialises the registry from the application context when init has not run yet.
     */
    public static void ensureInitialized() {
        // Only a null context triggers initialisation, so a context set by an earlier init call is
        // never replaced here.
        if (appContext == null) {
            init(AppContext.context);
        }
    }
}
