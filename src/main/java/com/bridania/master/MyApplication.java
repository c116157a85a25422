package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.contest.SignUpPrefs;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.PackageLoader;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.d_2;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set by the pause timer once the app has stayed in the background for three seconds; read on
     * the next resume to decide whether to reload packages.
     */
    boolean splashPending = false;

    @Override
    public void onCreate() {
        super.onCreate();

        splashPending = false;

        // Registered before anything else so the pause timer logic sees the very first activity.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // AppContext and the database come up before preferences and the services below, which
        // read them.
        AppContext.init(this);
        FlowManager.a(new d_2.a_2(this).a().b());
        DatabaseManager.init2(this);

        PrefsRegistry.init(this);
        // Only creates the geofence manager when none exists, so a second onCreate keeps the
        // current instance.
        if (GeofenceManager.instance == null) {
            GeofenceManager.instance = new GeofenceManager(this);
        }
        SignUpPrefs.Instance.context = this.getApplicationContext();
        AnalyticsTracker.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // The getSocialPrefs call is made for its side effect; the key and secret are then read
        // through static accessors.
        PrefsRegistry.getSocialPrefs();
        String twitterConsumerKey = SocialPrefs.getTwitterConsumerKey();
        PrefsRegistry.getSocialPrefs();
        String twitterConsumerSecret = SocialPrefs.getTwitterConsumerSecret();

        TwitterAuthConfig config = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);

        // Failures while starting the social SDKs are swallowed so a bad key or secret does not
        // stop app start-up.
        try {
            Fabric.with(this, new com.b.a.a_2(), new Twitter(config), new TweetUi(),
                    new TweetComposer());
        } catch (Exception e) {
        }

        // Parse is only started when a sharing feature needs it; with both disabled no Parse calls
        // are made.
        if (ScheduleSharing.isEnabled() || LocationSharing.isEnabled()) {
            ScheduleSharing.startParse(this);
        }

        // Forces the overflow menu to show on devices with a hardware menu key by clearing a
        // private framework flag; if the field is absent the exception is ignored.
        try {
            ViewConfiguration config2 = ViewConfiguration.get(this);
            //noinspection JavaReflectionMemberAccess
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config2, false);
            }
        } catch (Exception ex) {
        }

        // Setup app rater
        GlobalPrefs globalPrefs = PrefsRegistry.getConfig();
		// With rating disabled, the rater is told to stop prompting instead of being left with old
		// settings.
		if (globalPrefs.isAppRatingEnabled()) {
			org.a.a.a_2.a();
			org.a.a.a_2.e(this);
            org.a.a.a_2.b();
            org.a.a.a_2.c();
			int daysUntilPrompt = globalPrefs.getAppRatingDaysUntilPrompt();
			int usesUntilPrompt = globalPrefs.getAppRatingUsesUntilPrompt();
			int eventsUntilPrompt = globalPrefs.getAppRatingEventsUntilPrompt();
			org.a.a.a_2.a(this, globalPrefs.getAppRatingMessage(), daysUntilPrompt, usesUntilPrompt, eventsUntilPrompt);
		} else {
			org.a.a.a_2.c(this);
			org.a.a.a_2.d(this);
		}
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        android.support.multidex.MultiDex.install(this);
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            // Coming back within three seconds cancels the pending timer, so splashPending stays
            // false and no reload runs.
            if(pauseTimerTask != null) {
                pauseTimerTask.cancel();
            }

            if(pauseTimer != null) {
                pauseTimer.cancel();
            }

            // Resuming the promoter splash itself clears the flag so it cannot trigger its own
            // reload.
            if( activity.getClass().getSimpleName().equals("SplashPromoterActivity") ) {
                splashPending = false;
            }

            if( splashPending ) {
                new PackageLoader.LoadPackageTask(getApplicationContext()).execute(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {

            // Each pause resets the flag and starts a fresh three second timer; only an
            // uninterrupted 3000 ms in the background sets it.
            splashPending = false;

            pauseTimer = new Timer();
            pauseTimerTask = new TimerTask() {
                @Override
                public void run() {
                    splashPending = true;
                }
            };
            pauseTimer.schedule(pauseTimerTask, 3000);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    TimerTask pauseTimerTask;
    Timer pauseTimer;

}
