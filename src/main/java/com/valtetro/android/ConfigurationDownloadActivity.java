/*
 * Shows a waiting screen that makes sure downloaded configuration is in the session before opening
 * one of six feature screens, chosen by the "module_type" intent extra. When the session lacks
 * settings or styles, onCreate asks ConfigurationManager to fetch them. A local broadcast
 * receiver, live only between onStart and onStop, moves the fetched objects into SessionManager
 * and then calls launchModule. When the session already holds both, launchModule runs at once from
 * onCreate. launchModule validates the API clients, the API token and the restored session
 * configuration, then starts the module or requests a new configuration download, and finishes
 * this activity unless a validation error dialog is shown.
 */
package com.valtetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valtetro.android.config.ConfigurationException;
import com.valtetro.android.config.ConfigurationManager;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.rest.ApiClient;

/**
 * Depends on the shared ConfigurationManager and SessionManager singletons. Every read and write
 * goes through getInstance at the point of use instead of a cached reference, so each step sees
 * the current shared state.
 */
public class ConfigurationDownloadActivity extends AppCompatActivity {

    private int downloadState = 0;
    /**
     * Key from the launching intent that selects the branch in launchModule. It is compared
     * case-insensitively, so "Login_Module" and "login_module" pick the same screen. A key
     * matching none of the six names opens nothing and only finishes the activity.
     */
    private String moduleType;
    /**
     * Handles the "configuration_manager_finish_download" local broadcast. Because it is
     * registered only between onStart and onStop, a completion broadcast sent while this activity
     * is stopped does not reach it.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "success" extra counts as a failure, because the default
            // passed here is false.
            boolean successfullyDownloaded = intent.getBooleanExtra("success", false);
            if(successfullyDownloaded) {
                // Both objects must be present. If the fetch reported success but either one is
                // null, the error dialog is shown with its own message and the activity ends when
                // the dialog is dismissed.
                if((ConfigurationManager.getInstance(ConfigurationDownloadActivity.this).settings) != null &&
                    (ConfigurationManager.getInstance(ConfigurationDownloadActivity.this).styles != null)) {
                    //Hand the downloaded settings and styles over to the session.
                    SessionManager.getInstance(ConfigurationDownloadActivity.this).instance = ConfigurationManager.getInstance(ConfigurationDownloadActivity.this).settings;
                    // The session fields are set before the ConfigurationManager fields are
                    // cleared below; reversing that order would hand null to the session. Settings
                    // go to instance and styles go to settingsLoader.
                    SessionManager.getInstance(ConfigurationDownloadActivity.this).settingsLoader = ConfigurationManager.getInstance(ConfigurationDownloadActivity.this).styles;
                    //Set settings and styles to null.
                    ConfigurationManager.getInstance(ConfigurationDownloadActivity.this).settings = null;
                    // With the pending fields cleared, a later success broadcast finds nulls and
                    // takes the error branch, unless a new fetch has filled them again.
                    ConfigurationManager.getInstance(ConfigurationDownloadActivity.this).styles = null;
                    //Try to launch module.
                    launchModule();
                } else {
                    //There is error.
                    DialogUtils.showErrorDialog(ConfigurationDownloadActivity.this, "There was error during downloading configuration data. Please try again later.", new DialogInterface.OnClickListener() {
                        // Dismissing this dialog ends the activity; no retry is attempted from
                        // here.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //We can't continue.
                            finish();
                        }
                    });
                }
            } else {
                //There is error.
                DialogUtils.showErrorDialog(ConfigurationDownloadActivity.this, "There was error during retrieving configuration data. Please try again later.", new DialogInterface.OnClickListener() {
                    // A fetch reported as failed ends the same way: the user can only leave the
                    // screen.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //We can't continue.
                        finish();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the cancel button lookup below, or findViewById would have
        // no view to search.
        setContentView(R.layout.config_download_layout);
        // Read before either path, so launchModule can use it whether it runs now or later from
        // the receiver.
        moduleType = getIntent().getStringExtra("module_type");
        // Either missing object triggers a fetch. For example, settings present but settingsLoader
        // null still starts a fetch instead of launching.
        if ((SessionManager.getInstance(this).instance == null) || (SessionManager.getInstance(this).settingsLoader == null)) {
            //Start settings and styles download.
            if(!ConfigurationManager.getInstance(this).loadingInProgress) {
                // If a fetch is already running, no second one is started, and this screen waits
                // for that fetch's completion broadcast.
                ConfigurationManager.getInstance(this).fetchConfiguration();
            }
        } else {
            //Try to launch module.
            launchModule();
        }

        // Cancel only closes this screen. Once onStop unregisters the receiver, a fetch that
        // completes afterwards no longer launches a module from this instance.
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Finish activity.
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action string must match the action the completion broadcast is sent with, or
        // onReceive never runs and the screen waits indefinitely.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("configuration_manager_finish_download"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. The anonymous receiver holds a reference to this
        // activity, so leaving it registered would keep the activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    /**
     * Validates the environment and dispatches to the screen named by moduleType. Every one of the
     * six branches runs the same checks in the same order, and the first failing check throws
     * ConfigurationException: venue API client, user API client, non-empty API token, then
     * restoreConfiguration. A true result from restoreConfiguration leads to checks on the session
     * configuration and then the module; a false result requests a fresh download for the same
     * module key instead.
     */
    private void launchModule() {
        // Venues is the only module opened through VenueRouteTask rather than by starting an
        // activity directly.
        if (moduleType.equalsIgnoreCase("venues_module")) {
            try {
                // Both API clients must exist before anything else is checked. The message thrown
                // here is never shown, because the catch block displays a fixed text.
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                // A null token and an empty token are rejected alike. A token of a single space
                // passes, since only its length is checked.
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                // Only the boolean result of restoreConfiguration is used here: it decides between
                // validating the session configuration and requesting a new download.
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    // The session instance is checked only after restoreConfiguration returned
                    // true, so a false result never reaches these checks.
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        // A settingsId of 0 is accepted; only negative values such as -1 are
                        // rejected.
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        // sourceJSONParameter must be non-null and non-empty, mirroring the API
                        // token check above.
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    // The task receives the SessionManager and this activity. finish() at the end
                    // of the method runs as soon as execute() returns.
                    new VenueRouteTask(SessionManager.getInstance(this), this).execute();
                } else {
                    // Requests a download tagged with this module's key, and this activity still
                    // finishes right after the request.
                    SessionManager.startConfigurationDownload(this, "venues_module");
                }
            } catch (ConfigurationException e) {
                // The exception text is dropped and a generic message is shown instead. The
                // listener is the venues-specific error listener built on the SessionManager.
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new VenuesErrorOkListener(SessionManager.getInstance(this)));
                // Returning skips the trailing finish(), so what happens after the dialog is
                // dismissed depends entirely on the listener.
                return;
            }
        } else if (moduleType.equalsIgnoreCase("events_module")) {
            // Same checks as the venues branch. Only the screen that is started, the download key
            // and the error listener differ.
            try {
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                // Reaching this point means both API clients and the token are valid; the restored
                // configuration still has to pass the two session checks.
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    //Launch EventsActivity
                    startActivity(new Intent(this, EventsActivity.class));
                } else {
                    // The download key equals the module key tested above, so renaming a module
                    // means changing both strings.
                    SessionManager.startConfigurationDownload(this, "events_module");
                }
            } catch (ConfigurationException e) {
                // Each module branch passes its own SessionManager click listener to the dialog.
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new EventsErrorOkListener(SessionManager.getInstance(this)));
                // Same early return as the other branches, keeping this activity open under the
                // error dialog.
                return;
            }
        } else if (moduleType.equalsIgnoreCase("account_info_module")) {
            // Account info branch with the same validation sequence; on success it starts
            // AccountInfoActivity.
            try {
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    startActivity(new Intent(this, AccountInfoActivity.class));
                } else {
                    // A false result from restoreConfiguration requests a download for the account
                    // info module and then finishes this activity.
                    SessionManager.startConfigurationDownload(this, "account_info_module");
                }
            } catch (ConfigurationException e) {
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new AccountInfoErrorOkListener(SessionManager.getInstance(this)));
                return;
            }
        } else if (moduleType.equalsIgnoreCase("login_module")) {
            // Login branch with the same validation sequence; on success it starts LoginActivity.
            try {
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Requests a download keyed "login_module", matching the key tested for this
                    // branch.
                    SessionManager.startConfigurationDownload(this, "login_module");
                }
            } catch (ConfigurationException e) {
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new LoginErrorOkListener(SessionManager.getInstance(this)));
                return;
            }
        } else if (moduleType.equalsIgnoreCase("signup_module")) {
            // Signup branch with the same validation sequence; on success it starts
            // SignupActivity.
            try {
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    startActivity(new Intent(this, SignupActivity.class));
                } else {
                    // Requests a download keyed "signup_module", matching the key tested for this
                    // branch.
                    SessionManager.startConfigurationDownload(this, "signup_module");
                }
            } catch (ConfigurationException e) {
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new SignupErrorOkListener(SessionManager.getInstance(this)));
                return;
            }
        } else if (moduleType.equalsIgnoreCase("payment_profile_module")) {
            // Payment profile branch with the same validation sequence; on success it starts
            // PaymentProfileActivity.
            try {
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    startActivity(new Intent(this, PaymentProfileActivity.class));
                } else {
                    // Requests a download keyed "payment_profile_module", matching the key tested
                    // for this branch.
                    SessionManager.startConfigurationDownload(this, "payment_profile_module");
                }
            } catch (ConfigurationException e) {
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new PaymentProfileErrorOkListener(SessionManager.getInstance(this)));
                return;
            }
        } else if (moduleType.equalsIgnoreCase("recent_orders_module")) {
            // Recent orders branch with the same validation sequence; on success it starts
            // RecentOrdersActivity.
            try {
                if (ApiClient.getVenueApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");

                }
                if (ApiClient.getUserApi(this) == null) {
                    throw new ConfigurationException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
                }
                if ((ConfigurationManager.getInstance(this).apiToken == null) || (ConfigurationManager.getInstance(this).apiToken.length() == 0)) {
                    throw new ConfigurationException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
                }
                if (ConfigurationManager.getInstance(this).restoreConfiguration()) {
                    if (SessionManager.getInstance(this).instance == null) {
                        throw new ConfigurationException("No Appetize Configuration was initialized. Initialize Appetize Configuration to make use of Appetize SDK Library.");
                    } else {
                        if (SessionManager.getInstance(this).instance.settingsId < 0) {
                            throw new ConfigurationException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                        }
                        if (((SessionManager.getInstance(this).instance.sourceJSONParameter == null)) || (SessionManager.getInstance(this).instance.sourceJSONParameter.length() == 0)) {
                            throw new ConfigurationException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                        }
                    }
                    startActivity(new Intent(this, RecentOrdersActivity.class));
                } else {
                    // Requests a download keyed "recent_orders_module", matching the key tested
                    // for this branch.
                    SessionManager.startConfigurationDownload(this, "recent_orders_module");
                }
            } catch (ConfigurationException e) {
                DialogUtils.showErrorDialog(this, "Misconfigured settings on server. Please try again later.", new RecentOrdersErrorOkListener(SessionManager.getInstance(this)));
                // The last branch's early return. Any key not matched by the six tests skips every
                // branch and reaches finish() with nothing started.
                return;
            }
        }
        // Runs after whichever branch ran without error: after a module activity was started,
        // after a new download was requested, or when no module matched.
        // This activity stays on screen after launchModule returns only while the error dialog is shown.
        finish();
    }
}
