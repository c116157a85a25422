package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.api.ServerApi;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.config.UserPrefs;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.garmevel.GarmevelController;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.update.MapImageLoader;
import com.bridania.master.map.update.MapUpdateChecker;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.BeaconScanner;
import com.bridania.master.push.gcm.PlayServicesErrorRunnable;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.PackageLoader;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.ReflectionUtils;
import com.bridania.master.view.AnimationPresets;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class SplashAppActivity extends AnalyticActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = SplashAppActivity.class.getSimpleName();
    /** Request code for Play services' connection-failure resolution screen. */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private TextView splashText;
    private CountDownTimer countDownTimer;
    /**
     * Starts true but is cleared in onPause; launching only happens while the activity is in the
     * foreground.
     */
    private boolean resumed = true;
    private GoogleApiClient googleApiClient;
    private long connectStartTime;
    private Intent launchIntent;
    /**
     * Launch needs both this timer and the package load to finish; whichever completes last calls
     * launchIfReady.
     */
    boolean timerFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // Start timer
        long splashDisplayLength = PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_SPLASH_DISPLAY_LENGTH);

        // Interval equals the total length, so onTick does nothing useful and only onFinish
        // matters.
        countDownTimer = new CountDownTimer(splashDisplayLength, splashDisplayLength) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timerFinished = true;
                launchIfReady();
            }
        };
        countDownTimer.start();

        String notificationMsg = getIntent().getStringExtra("NOTIFICATION_MSG");

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        splashText = (TextView) findViewById(R.id.txtView_splashText);
        splashText.startAnimation(AnimationPresets.createFadeIn());

        launchIntent = new Intent();

        // Copies the incoming extras so data passed to the splash reaches the activity it forwards
        // to.
        launchIntent.putExtras(getIntent());

        int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        boolean connectedToPlayServices = googlePlayServicesStatus == ConnectionResult.SUCCESS;
        if (!connectedToPlayServices) {
            if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesStatus)) {
                this.runOnUiThread(new PlayServicesErrorRunnable(googlePlayServicesStatus, this));
            }
        }

        if (connectedToPlayServices) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // An empty message is treated the same as no message and is not forwarded.
        if (notificationMsg != null && !"".equalsIgnoreCase(notificationMsg)) {
            launchIntent.putExtra("NOTIFICATION_MSG", notificationMsg);
        }

        // Warns when a beacon test setup is detected, either by the base URL or a sync interval of
        // exactly 95.
        if ((AppUtils.getApiBaseUrl().contains("beacons-") || AppUtils.getSyncInterval() == 95L) && ProximityManager.isProximityEnabled() && BeaconScanner.isEnabled()) {
            Toast.makeText(this, "Application is using the beacon test environment!", Toast.LENGTH_LONG).show();
        }

        if (PrefsRegistry.getConfig().getLineupSyncMode() == GlobalPrefs.LineupSyncMode.NOVA && PrefsRegistry.getAccountPrefs().isOfflineMode()) {
            ScheduleSync.syncIfNeeded();
        }

        // Work here runs when package loading completes; it ends by marking launchIntent ready.
        new PackageLoader(getApplicationContext(), new PackageLoader.CompletionListener() {
            @Override
            public void onDone() {
                // Errors in the account and analytics steps are only logged so the launch intent
                // below is still prepared.
                try {

                    if(PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {


                        // send user, pushes request only if not cached
                        PrefsRegistry.getAppPrefs();
                        // With no stored upload key an anonymous user is registered first;
                        // otherwise only push notifications are fetched.
                        if(UserPrefs.loadUploadKey() == null) {
                            ServerApi.postRequest(SplashAppActivity.this, ServerApi.getAnonymousUserUrl(), new ServerApi.SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        } else {
                            ServerApi.fetchPushNotifications(SplashAppActivity.this, new ServerApi.SuccessErrorCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }

                        // post failed analytics to server
                        if (PrefsRegistry.getAppPrefs().isAnalyticsPostFailed()) {
                            ServerApi.postAnalytics(getApplicationContext());
                        }
                    }

                    // Krux
                    if (PrefsRegistry.getAccountPrefs().isKruxEnabled() && PrefsRegistry.getAccountPrefs().getKruxConfigId() != null) {
                        com.tornerix.androidsdk.aggregator.b_2 krux_listener = new com.tornerix.androidsdk.aggregator.b_2() {
                        };
                        com.tornerix.androidsdk.aggregator.a_2.a(getApplicationContext(), PrefsRegistry.getAccountPrefs().getKruxConfigId(), krux_listener);
                    }

                    splashText.setText(getString(R.string.updating_info_complete));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The map check runs in the background and does not hold up the launch.
                if(PrefsRegistry.getConfig().getResBoolean(R.bool.GP_SPLASH_BASIC_MAP_UPDATE)) {
                    final SplashAppActivity activity = SplashAppActivity.this;
                    final MapConfiguration configuration = MapConfiguration.TABLE.queryByAppAndType(PrefsRegistry.getConfig().getAppId(), MapConfiguration.MapTier.SimpleFest.value);

                    MapUpdateChecker.UpdateListener updateListener = new MapUpdateChecker.UpdateListener() {
                        @Override
                        public void onUpdateChecked(boolean update) {

                            Context context = activity.getApplicationContext();
                            activity.getWindowManager().getDefaultDisplay();
                            MapImageLoader.ImageListener listener = new MapImageLoader.ImageListener() {
                                @Override
                                public void onImageLoaded(Bitmap bitmap) {

                                }
                            };

                            MapImageLoader loader = new MapImageLoader(context, listener, configuration);

                            AppUtils.executeAsyncTask(loader);
                        }
                    };
                    MapUpdateChecker checker = new MapUpdateChecker(updateListener, configuration);

                    AppUtils.executeAsyncTask(checker);
                }

                // The intent is resolved here, once loading is done, because onboarding and launch
                // mode come from preferences the loading may update.
                launchIntent = resolveLaunchIntent(SplashAppActivity.this, launchIntent);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // This extra is the ready flag launchIfReady checks; without it the splash would
                // never leave.
                launchIntent.putExtra("launch_intent_ready", true);

                org.altbeacon.beacon.BeaconManager
                        .getInstanceForApplication(getApplicationContext())
                        .setRegionStatePeristenceEnabled(false);


                // GARMEVEL
                if (PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled() && PermissionUtils.hasAudioPermission(getApplicationContext())) {
                    GarmevelController.start(getApplication(), PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence());
                }

                // If the timer finished first, its earlier launchIfReady call returned early, so
                // the launch is retried here.
                if(timerFinished) {
                    launchIfReady();
                }

            }
        });


    }

    /**
     * Launches only when the timer has finished, the intent is marked ready and the activity is
     * resumed; any missing condition returns and waits for a later call.
     */
    final void launchIfReady() {
        if(timerFinished && launchIntent != null && launchIntent.getBooleanExtra("launch_intent_ready", false) == true && resumed) {

        } else {
            return;
        }

        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_SPLASH_SPINNER_ENABLED)) {
            splashText.setVisibility(View.GONE);
        }

        // Retries the launch in case both tasks finished while the activity was paused.
        launchIfReady();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure proximity manager has been initialized
        if (PrefsRegistry.getConfig().isOnboardingComplete()) {
            // Proximity is only started once onboarding has been completed.
            ProximityManager.init(getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        // Holds the start time until onConnected turns it into elapsed milliseconds, for example
        // 1200 ms if the connection took 1.2 s.
        connectStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public final void onConnected(Bundle bundle) {
        connectStartTime = System.currentTimeMillis() - connectStartTime;
        String message = "Time to connect to gps = " + connectStartTime;
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // The last known location can be null, in which case nothing is saved or shared.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                PrefsRegistry.getConfig().setSavedLatitude(latitude);
                PrefsRegistry.getConfig().setSavedLongitude(longitude);


                PrefsRegistry.getSocialPrefs();
                if (SocialPrefs.isFacebookLoggedIn()) {
                    LocationSharing.updateLocation(location);
                }
            }
        }

    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        String message = "";
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            message = "Could not connect to :\n" + GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode());
        }
    }

    /**
     * Sets the target class on the given intent and returns the same intent; an unknown launch
     * mode or unresolvable class name throws IllegalStateException.
     */
    public static Intent resolveLaunchIntent(final Context context, Intent intent) {

        // Incomplete onboarding takes priority over every launch mode when onboarding is enabled.
        if (!PrefsRegistry.getConfig().isOnboardingComplete() && PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ONBOARDING_ENABLED)) {
            intent.setClass(context, ActivityLauncher.getOnboardingActivity(context));
        } else {

            switch (PrefsRegistry.getConfig().getLaunchMode()) {
                case HOME: {
                    Class<?> klassLanding = ReflectionUtils.loadClass(context, context.getString(R.string.launch_landing_activity));

                    if (klassLanding == null) {
                        throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
                    }

                    intent.setClass(context, klassLanding);
                    break;
                }
                case STARTUP_HANDLER: {
                    Class<?> klassLanding = ReflectionUtils.loadClass(context, context.getString(R.string.launch_startup_handler));

                    if (klassLanding == null) {
                        throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_startup_handler properly defined");
                    }

                    intent.setClass(context, klassLanding);
                    break;
                }
                case DISCOVER: {
                    // if onboarding is not complete & we should show onboarding -> SHOW onboarding
                    if (!PrefsRegistry.getConfig().isOnboardingComplete() && PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ONBOARDING_ENABLED)) {
                        intent.setClass(context, ActivityLauncher.getOnboardingActivity(context));
                        break;
                    }
                    if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_V3_DISCOVER_ENABLED)) {
                        intent.setClass(context, ActivityLauncher.getDiscoverActivityV3(context));
                    } else {
                        intent.setClass(context, ActivityLauncher.getDiscoverActivity(context));
                    }
                    break;
                }
                case LINEUP: {
                    intent.setClass(context, ActivityLauncher.getLineupTabActivity(context));
                    intent.putExtra("show_slide_menu", true);
                    break;
                }
                default: {
                    throw new IllegalStateException("LAUNCH_MODE must have a valid MODE");
                }
            }
        }
        return intent;
    }

    public void onClickLaunchBrowser(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
    }

}
