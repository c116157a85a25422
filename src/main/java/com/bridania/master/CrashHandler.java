/*
 * Handles uncaught exceptions by choosing a screen to restart into and then killing the process. A
 * launch counter and a last-update timestamp in PrefsRegistry's config decide the path. One path
 * is a plain restart through SplashPromoterActivity. The other is a full reset that clears the
 * account, caches, databases and map cache before opening AppCrashActivity.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppContext;
import com.debug.log.DebugLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Application Experienced an UncaughtException:", throwable);

        Context context = AppContext.context;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        long currentTime = System.currentTimeMillis();

        // While the counter is below 2 a crash only restarts: a counter of 0 or 1 is incremented
        // and the splash opens.
        if (PrefsRegistry.getConfig().getLaunchCount() < 2) {
            PrefsRegistry.getConfig().incrementLaunchCount();
            intent.setClass(context, SplashPromoterActivity.class);

        } else {

            long globalElapsedTime = currentTime - PrefsRegistry.getConfig().getLastUpdateTime();
            // With the counter at 2 or more, a gap of at least 30 seconds since the stored time
            // starts a fresh series, so the counter and timestamp reset and the app restarts
            // normally. For example, crashes 40 s apart restart, while crashes 10 s apart fall
            // through to the reset branch.
            if (globalElapsedTime >= 30 * 1000) {
                PrefsRegistry.getConfig().resetLaunchCount();
                PrefsRegistry.getConfig().setLastUpdateTime(currentTime);
                intent.setClass(context, SplashPromoterActivity.class);

            } else {
                DebugLog.log("Launched AppCrashActivity");
                PrefsRegistry.getConfig().resetLaunchCount();
                PrefsRegistry.getConfig().setLastUpdateTime(currentTime);

                if (PrefsRegistry.getConfig().getAppMode() == GlobalPrefs.AppMode.FEST_PROMOTER) {
                    // reset master ID
                    PrefsRegistry.getConfig().setAppId(-999);
                }

                // Clear the logged-in user
                PrefsRegistry.getAppPrefs().clearAccount();

                // Clear the data-layer
                ModelCore.clearCaches();

                DatabaseManager.getActiveAppDatabase().recreateDatabase();
                DatabaseManager.getGlobalDatabase().recreateDatabase();
                DatabaseManager.getProximityDatabase().recreateDatabase();

                MapConfiguration.clearUpdateCache(context);

                intent.setClass(context, AppCrashActivity.class);
            }
        }

        // The activity has to be started before System.exit, because nothing after exit runs.
        context.startActivity(intent);

        // Do NOT follow this Activity's lifecycle any further
        System.exit(10);
    }
}
