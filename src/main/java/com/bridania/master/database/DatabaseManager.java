/*
 * Keeps one lazily created database object per app id for the app, user and proximity databases,
 * plus a single global database, all opened with the context stored by init2. init2 must run
 * first, because every getter throws IllegalStateException while that context is null. The getters
 * are synchronized static methods, so the check-then-create-then-cache step runs under the class
 * lock and two threads never build two instances for the same key. Nothing in this class removes
 * cached entries, so each instance lives as long as the class. getUserDatabase and
 * getProximityDatabase key on the active app id read from PrefsRegistry.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.proximity.ProximityDatabase;

public class DatabaseManager {

	private static final String TAG = DatabaseManager.class.getSimpleName();
    private static Context context;
    /**
     * Each SparseArray maps an int app id to its one cached instance of that database type.
     */
    private static SparseArray<AppDatabase> appDatabases = new SparseArray<>();
    private static SparseArray<UserDatabase> userDatabases = new SparseArray<>();
    private static SparseArray<ProximityDatabase> proximityDatabases = new SparseArray<>();
    private static SparseArray<ProjectDatabase> projectDatabases = new SparseArray<>();
    private static GlobalDatabase globalDatabase;

    /**
     * Stores the application context used to open the databases.
     */
    public static final void init2(final Context context) {
        // Keeps the application context rather than the caller's, so cached databases that outlive
        // any screen never hold a reference to a short-lived activity.
        DatabaseManager.context = context.getApplicationContext();
    }

    /**
     *
     * @return App Database instance for the currently active appId.
     */
    @Deprecated
    public synchronized static Database getActiveAppDatabase() {
        // Resolves the active app id from config and delegates, so it fails the same ways
        // getAppDatabase does.
        return getAppDatabase(PrefsRegistry.getConfig().getAppId());
    }

    public synchronized static Database getAppDatabase(int appId) {
        if (context == null) { throw new IllegalStateException("init() was not called first."); }
        // -999 is rejected as the marker for an undefined active app id, so no database is created
        // for it.
        if (appId == -999) {throw new IllegalStateException("Active AppId not defined");}

        AppDatabase appDatabase = appDatabases.get(appId);
        // On the first request for an app id the database is built and cached; later calls with
        // the same id, e.g. 5 then 5 again, return the same object.
        if(appDatabase == null) {
            appDatabase = new AppDatabase(context, appId);
            appDatabases.put(appId, appDatabase);
        }

        return appDatabase;
    }

    /**
     *
     * @return User Database instance for the currently active appId.
     */
    public synchronized static Database getUserDatabase() {
        if (context == null) { throw new IllegalStateException("init() was not called first."); }
        int appId = PrefsRegistry.getConfig().getAppId();

        UserDatabase userDatabase = userDatabases.get(appId);
        if(userDatabase == null) {
            userDatabase = new UserDatabase(context, appId);
            userDatabases.put(appId, userDatabase);
        }

        return userDatabase;
    }

    /**
     *
     * @return Proximity Database instance for the currently active appId.
     */
    public synchronized static Database getProximityDatabase() {
        if (context == null) { throw new IllegalStateException("init() was not called first."); }
        int appId = PrefsRegistry.getConfig().getAppId();

        if (appId == -999) {throw new IllegalStateException("Active AppId not defined");}

        ProximityDatabase proximityDatabase = proximityDatabases.get(appId);
        if(proximityDatabase == null) {
            proximityDatabase = new ProximityDatabase(context, appId);
            proximityDatabases.put(appId, proximityDatabase);
        }

        return proximityDatabase;
    }

    /**
     *
     * @return Global Database instance for the app.
     */
    public synchronized static Database getGlobalDatabase() {
        if (context == null) { throw new IllegalStateException("init() was not called first."); }
        // The global database is not keyed by app id: one instance is created on first use and
        // shared by every caller.
        if (globalDatabase == null) {
            globalDatabase = new GlobalDatabase(context);
        }
        return globalDatabase;
    }

}
