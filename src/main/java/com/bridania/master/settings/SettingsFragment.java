/*
 * Runs the settings screen: one click dispatcher sends each registered view id to an account or
 * data action. The actions include sending feedback by email, reloading or wiping app data,
 * logging in and out of social and music accounts, sharing toggles, a code-protected map mode and
 * the temperature unit. State lives in PrefsRegistry preferences and in the static sharing
 * helpers. After each change, refreshToggles and the update*Button methods read that state back
 * into the views, so labels are never stored here. onResume looks up most of the views and can
 * start a login at once from the AUTO_LOGIN_TYPE argument, finishing the host activity when that
 * login is done. A static Facebook email, filled asynchronously, gates a hidden developer screen
 * reached by long presses on the logo.
 */
package com.bridania.master.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.MapPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookGraphHelper;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PackageLoader;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.ReflectionUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.UserAgentInfo;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The emergency contact row calls a listener taken from the host activity in onAttach, so that row
 * relies on the host implementing EmergencyContactListener.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();
    public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    public static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Static, so it is shared by every instance and survives recreation of this screen. It is
     * written only by the asynchronous callback in loadFacebookEmail and set to null on Facebook
     * log out. The logo long-press gate reads it, and null keeps the gate shut.
     */
    static String facebookEmail;
    /**
     * Long-press gesture state: how many presses fall in the current window, and the server time
     * in milliseconds when that window began.
     */
    int longClickCount = 0;
    long lastLongClickTime = 0;

    FacebookFragment facebookFragment;
    TwitterFragment twitterFragment;
    private boolean pendingFlag = false;
    /**
     * Overlay shown while the reset-data reload runs, and hidden again from the loader's
     * completion listener.
     */
    FrameLayout progressBar;

    private TwitterLoginButton twitterLoginButton;
    private Button twitterButton, facebookButton, spotifyButton;
    private View locationShareView;
    private View scheduleShareView;
    private View facebookCustomView;
    private FestToggle locationShareToggle;
    private FestToggle scheduleShareToggle;
    private View parkingMapView;
    private FestToggle parkingMapToggle;
    private View scheduleSyncingView;
    private FestButton scheduleSyncingButton;
    private View pushConfigView;
    private EmergencyContactListener emergencyContactListener;
    /**
     * Read from the fragment arguments on every resume. It is -1 when absent, 0 means finish the
     * host, 1 and 3 start a Facebook login, and 2 starts a Twitter login.
     */
    private int autoLoginType;

    /**
     * Callback the host activity supplies for the emergency contact row; this fragment never
     * decides what the action does.
     */
    public interface EmergencyContactListener {
        void onAction();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached once at attach so the click branch can call it without looking the host up again.
        emergencyContactListener = getActivityAs(EmergencyContactListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // Both social helper fragments are fetched before any click can happen, because
        // onClickFacebook and toggleTwitterLogin call into them directly.
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
        twitterFragment = TwitterFragment.findOrAdd(getFragmentManager());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ids registered here are exactly the ones onClick branches on, one call per id. A new
        // branch in onClick also needs its id added here.
        setClickListeners(new int[]{R.id.settings_new_bridania_logo});
        setClickListeners(new int[]{R.id.settings_new_send_feedback});
        setClickListeners(new int[]{R.id.settings_new_update_data});
        setClickListeners(new int[]{R.id.settings_new_reset_update_data});
        setClickListeners(new int[]{R.id.settings_new_reset_map_data});
        setClickListeners(new int[]{R.id.settings_new_twitter_login});
        setClickListeners(new int[]{R.id.settings_new_facebook_custom_login});
        setClickListeners(new int[]{R.id.settings_new_parking_map_toggle});
        setClickListeners(new int[]{R.id.settings_faq_emergency_contact});
        setClickListeners(new int[]{R.id.settings_push_button});
        setClickListeners(new int[]{R.id.settings_new_location_share_toggle});
        setClickListeners(new int[]{R.id.settings_new_schedule_share_toggle});
        setClickListeners(new int[]{R.id.settings_schedule_syncing_button});
        setClickListeners(new int[]{R.id.settings_spotify_login});
        setClickListeners(new int[]{R.id.settings_tempature_button});

        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);
        scheduleSyncingView = view.findViewById(R.id.settings_schedule_syncing);
        scheduleSyncingButton = (FestButton) view.findViewById(R.id.settings_schedule_syncing_button);
        // The SDK login button is made invisible below. It is kept so onActivityResult can hand
        // login results to it, and its callback only logs failures.
        twitterLoginButton = (TwitterLoginButton) view.findViewById(R.id.login_button);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> result) {
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }
        });

        // Null and empty client ids both hide the Spotify row, so the login branch in onClick is
        // only reachable when an id is configured.
        String spotifyClientId = PrefsRegistry.getAccountPrefs().getSpotifyClientId();
        RelativeLayout spotifyLayout = (RelativeLayout) view.findViewById(R.id.settings_spotify);
        if (spotifyClientId != null && !spotifyClientId.isEmpty()) {
            spotifyLayout.setVisibility(View.VISIBLE);
        } else {
            spotifyLayout.setVisibility(View.GONE);
        }
        twitterLoginButton.setVisibility(View.INVISIBLE);

        View logoImageView = view.findViewById(R.id.settings_new_bridania_logo);
        logoImageView.setLongClickable(true);
        logoImageView.setHapticFeedbackEnabled(false);
        // Three long clicks within ten seconds open the developer screen for permitted accounts
        logoImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The window is timed from its first press, not from the latest one. For example,
                // presses at 0 s, 4 s and 9 s give counts 1, 2 and 3 and reach the gate. A press
                // at 12 s falls outside 10000 ms and starts a new window with count 1.
                if (longClickCount <= 0) {
                    lastLongClickTime = TimeUtils.getServerTimeMillis();
                    longClickCount++;
                } else if (lastLongClickTime != 0 && TimeUtils.getServerTimeMillis() < lastLongClickTime + 10000) {
                    longClickCount++;
                    // The gate needs the email to be known, Facebook to be logged in, and the
                    // email to contain one of three fixed names plus a fixed domain. If the gate
                    // fails, the count keeps rising, so every further press inside the window
                    // checks it again.
                    if (longClickCount >= 3 && facebookEmail != null) {
                        if ((PrefsRegistry.getSocialPrefs().isFacebookLoggedIn() &&
                                (facebookEmail.contains("devone") || facebookEmail.contains("devtwo") || facebookEmail.contains("devthree"))) &&
                                facebookEmail.contains("appmaker.example")) {
                            // The count goes back to zero before the screen opens, so the next
                            // long press starts a fresh window.
                            longClickCount = 0;
                            startActivity(new Intent(getActivity(), DeveloperViewActivity.class));
                        }
                    }
                } else {
                    //reset counter
                    lastLongClickTime = TimeUtils.getServerTimeMillis();
                    longClickCount = 1;
                }
                // Returning true consumes the long press, so the logo's normal click, which opens
                // the web page, does not also fire.
                return true;
            }
        });
    }

    /**
     * Fetches the email of the given profile asynchronously and stores it in the static field when
     * the callback arrives. A null profile does nothing, and an error leaves the previous value in
     * place.
     */
    public static void loadFacebookEmail(Profile profile) {
        if (profile != null) {
            FacebookGraphHelper.fetchEmail(profile.getId(), new FacebookGraphHelper.EmailCallback() {
                @Override
                public void onEmailReceived(String email) {
                    facebookEmail = email;
                }

                @Override
                public void onError(Exception exception) {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The id is compared against each branch in turn; an id that matches none of them is
        // passed to the base class.
        final int viewId = view.getId();

        if (viewId == R.id.settings_new_send_feedback) {
            UserAgentInfo ai = UserAgentInfo.collect();

            String appVersion = ai.versionName;
            String appName = ai.packageName;
            String udid = PrefsRegistry.getConfig().getUdid();
            // The two leading blank lines leave room above the separator for the user to type,
            // with the device details below it.
            String orig_body = "\n\n--------------------" +
                    "\nAndroid Version: " + ai.osVersion +
                    "\nDevice: " + ai.deviceModel +
                    "\nDevice ID: " + udid +
                    "\nApp: " + appName +
                    "\nApp Version: " + appVersion;
            String body = orig_body;
            // The extra user line is added only when the account resource flag is true.
            if(PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)){
                body += "\nUserId: " + PrefsRegistry.getAppPrefs().getUploadTime();
            }
            // Any exception while building or launching the mail intent ends in a toast. This
            // includes the ActivityNotFoundException that startActivity throws when nothing can
            // handle the intent.
            try {
                aboutTheAppTitle = getString(R.string.homescreen_about_the);
                androidAppName = getString(R.string.homescreen_android_app);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PrefsRegistry.getConfig().getResString(R.string.GP_FEEDBACK_EMAIL)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, aboutTheAppTitle + " " + PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME) + " " + androidAppName);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.setType("plain/text");
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);

                // Prefer the Gmail app when it is installed
                ResolveInfo best = null;
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") ||
                            info.activityInfo.name.toLowerCase(Locale.US).contains("gmail"))
                        best = info;
                if (best != null) {
                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                }
                startActivity(emailIntent);
            } catch (Exception ex) {
                appNotFoundMessage = getString(R.string.toast_app_not_found);
                Toast.makeText(getActivity(), appNotFoundMessage, Toast.LENGTH_LONG).show();
            }
        }

        else if (viewId == R.id.settings_new_update_data) {
            // Reload flow: log the event, re-enable the tutorial, then block the screen with a
            // dialog that cannot be cancelled until the loader reports completion.
            AnalyticsTracker.trackEventWithLabel(
                    getActivity(),
                    getResources().getString(R.string.analytics_category_setting),
                    getResources().getString(R.string.analytics_action_click),
                    getResources().getString(R.string.analytics_label_update_application_data)
            );


            PrefsRegistry.getAccountPrefs().enableTutorial();

            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(getString(R.string.settings_updating_data));
            dialog.setMessage(getString(R.string.settings_getting_data));
            dialog.setCancelable(false);
            dialog.show();

            // Nothing is called on the loader after construction; the completion listener is the
            // only way back to this screen. Caches are cleared on completion so later model reads
            // see the freshly loaded data, and only then is the dialog closed.
            new PackageLoader(getContext(), new PackageLoader.CompletionListener() {
                @Override
                public void onDone() {
                    ModelCore.clearCaches();
                    dialog.dismiss();
                }
            });
        }

        else if (viewId == R.id.settings_new_reset_update_data) {
            // Only the positive button acts; "no" closes the dialog with nothing changed.
            AlertDialog.Builder deleteDataAlert = new AlertDialog.Builder(getActivity());
            deleteDataAlert.setTitle(getString(R.string.settings_reset_user_data)); // "Reset/Delete User Data"
            deleteDataAlert.setMessage(getString(R.string.settings_reset_data_message));

            deleteDataAlert.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            deleteDataAlert.setPositiveButton(getString(R.string.settings_delete_user_data_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Reset order: show the overlay, evict the HTTP cache, log out of social
                    // accounts, clear caches and databases, clear the map cache, then reload.
                    // Every local store is emptied before the loader starts.
                    progressBar.setVisibility(View.VISIBLE);
                    AnalyticsTracker.trackEventWithLabel(
                            getActivity(),
                            getResources().getString(R.string.analytics_category_setting),
                            getResources().getString(R.string.analytics_action_click),
                            getResources().getString(R.string.analytics_label_reset_application_data)
                    );


                    FestApiClient apiClient = FestApiClient.getInstance();
                    // A failed or missing cache is logged and skipped, so the rest of the reset
                    // still runs.
                    try {
                        if (apiClient.cache != null) {
                            apiClient.cache.evictAll();
                        }
                    } catch (Exception e) {
                        Log.e("FestApiClient", "Error deleting cache.", e);
                    }
                    // Runs only when logged in to Facebook. Afterwards the button label and the
                    // sharing toggles are re-read from the now logged-out state.
                    if (PrefsRegistry.getSocialPrefs().isFacebookLoggedIn()) {
                        FacebookFragment.logOut2();

                        //Set facebook button text accordingly
                        updateFacebookButton();

                        //Uncheck all facebook related toggles
                        refreshToggles();
                    }

                    if (PrefsRegistry.getSocialPrefs().hasTwitterSdk()) {
                        TwitterFragment.logout();
                    }


                    PrefsRegistry.getAccountPrefs().enableTutorial();
                    ModelCore.clearCaches();
                    DatabaseManager.getActiveAppDatabase().clear();

                    // The proximity database is cleared only when the proximity framework resource
                    // flag is on.
                    if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
                        DatabaseManager.getProximityDatabase().clear();
                    }

                    MapConfiguration.clearUpdateCache(getActivity());

                    new PackageLoader(getContext(), new PackageLoader.CompletionListener() {
                        @Override
                        public void onDone() {
                            // The load can finish after this fragment has left its activity; in
                            // that case the overlay is not touched.
                            if (getActivity() != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            });

            AlertDialog alert = deleteDataAlert.create();
            alert.show();
        }

        else if (viewId == R.id.settings_new_reset_map_data) {
            // Map reset asks for confirmation and then clears only the map update cache. User data
            // and the login state are left alone.
            AlertDialog.Builder deleteMapAlert = new AlertDialog.Builder(getActivity());
            deleteMapAlert.setTitle(getString(R.string.settings_reset_map)); // "Reset Map Data"
            deleteMapAlert.setMessage(getString(R.string.settings_delete_map_data_check));

            deleteMapAlert.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //Do nothing
                }
            });

            deleteMapAlert.setPositiveButton(getString(R.string.settings_delete_map_data_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsTracker.trackEventWithLabel(
                            getActivity(),
                            getResources().getString(R.string.analytics_category_setting),
                            getResources().getString(R.string.analytics_action_click),
                            getResources().getString(R.string.analytics_label_reset_map)
                    );

                    MapConfiguration.clearUpdateCache(getActivity());
                }
            });

            AlertDialog alert = deleteMapAlert.create();
            alert.show();
        }

        else if (viewId == R.id.settings_new_twitter_login) {
            toggleTwitterLogin();
        }

        else if (viewId == R.id.settings_new_facebook_custom_login) {
            onClickFacebook();
        }

        else if (viewId == R.id.settings_new_parking_map_toggle) {


            // While map labels are disabled, the satellite view toggles freely. While they are
            // enabled, the typed code must equal the configured map name ignoring case; for
            // example, a map name of "North" accepts "north". A wrong code closes the dialog
            // silently with nothing changed.
            final MapPrefs eventPrefs = PrefsRegistry.getEventPrefs();
            final String mapCode = eventPrefs.getMapName();
            if (!eventPrefs.isMapLabelsEnabled()) {
                eventPrefs.toggleSatelliteView();
                refreshToggles();
            } else {
                AlertDialog.Builder passwordBuilder = new AlertDialog.Builder(getActivity());
                passwordBuilder.setTitle(getString(R.string.settings_enter_code));
                passwordBuilder.setMessage(getString(R.string.settings_vendors_only));
                // Set up the input
                final EditText text = new EditText(getActivity());
                text.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordBuilder.setView(text);

                passwordBuilder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (text.getText().toString().equalsIgnoreCase(mapCode)) {
                            // Turning labels off after a correct code means later taps take the
                            // direct branch and skip this prompt.
                            eventPrefs.toggleSatelliteView();
                            eventPrefs.setMapLabelsEnabled(false);
                            refreshToggles();

                            final AlertDialog.Builder authorized = new AlertDialog.Builder(getActivity());
                            authorized.setTitle(R.string.settings_authorized);
                            authorized.setMessage(R.string.settings_staff_map_enabled);
                            authorized.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            authorized.show();
                        }
                        dialog.dismiss();
                    }
                });
                passwordBuilder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                passwordBuilder.show();
            }

        }

        else if (viewId == R.id.settings_faq_emergency_contact) {
            emergencyContactListener.onAction();
        }

        else if (viewId == R.id.settings_push_button) {
            // The target activity class is resolved by name from a string resource. It is told
            // whether proximity, passed as on-site mode, is currently enabled.
            Intent intent = new Intent(getActivity(), ReflectionUtils.loadClass(getActivity(), getActivity().getString(R.string.launch_push_tag_selection_activity)));
            intent.putExtra("on_site_mode", ProximityManager.isProximityEnabled());
            startActivity(intent);
        }
        else if (viewId == R.id.settings_new_location_share_toggle) {
            // Both sharing toggles require Facebook. When logged out, a tap starts the Facebook
            // login instead of changing the setting.
            if (PrefsRegistry.getSocialPrefs().isFacebookLoggedIn()) {
                toggleLocationShare();
            } else {
                onClickFacebook();
            }
        }
        else if (viewId == R.id.settings_new_schedule_share_toggle) {
            if (PrefsRegistry.getSocialPrefs().isFacebookLoggedIn()) {
                ScheduleSharing.init();
                ScheduleSharing.init();
                // Flips the stored state, then refreshToggles reads it back so the toggle matches
                // what was saved.
                ScheduleSharing.setEnabled(!ScheduleSharing.isEnabled());
                refreshToggles();
            } else {
                onClickFacebook();
            }
        }
        else if (viewId == R.id.settings_new_bridania_logo) {
            // Opens the in-app web screen with a fixed title and page passed as extras.
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title_string", "APPMAKER");
            intent.putExtra("webview_url", "http://appmaker.example/home");
            startActivity(intent);
        }
        else if (viewId == R.id.settings_schedule_syncing_button) {
            // The offline-mode flag stands for the logged-in state of this button, as
            // updateScheduleSyncingButton shows. Logging out clears the flag and two stored
            // strings. Logging in goes through the sync dialog, and the label is refreshed only
            // when the result is 0.
            if (PrefsRegistry.getAccountPrefs().isOfflineMode()) {
                PrefsRegistry.getAccountPrefs().setOfflineMode(false);
                PrefsRegistry.getAccountPrefs().setFontName("");
                PrefsRegistry.getAccountPrefs().setPushToken("");
                updateScheduleSyncingButton();
            } else {
                ScheduleSync.showLoginDialog(getActivity(), new ScheduleSync.SyncCallback() {
                    @Override
                    public void onResult(int result) {
                        if (result == 0) {
                            updateScheduleSyncingButton();
                        }
                    }
                });
            }
        }
        else if (viewId == R.id.settings_spotify_login) {
            // A null token means logged out, so a tap starts the token-type authorization with
            // four scopes, launched against the host activity with request code 1337. Otherwise
            // the token and the premium flag are cleared locally and the label is refreshed.
            if (PrefsRegistry.getAppPrefs().getSpotifyToken() == null) {
                String clientID = PrefsRegistry.getAccountPrefs().getSpotifyClientId();
                String redirectURI = PrefsRegistry.getAccountPrefs().getSpotifyRedirectUri();
                AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(clientID, AuthorizationResponse.Type.TOKEN, redirectURI);
                AuthorizationRequest request = builder.setScopes(new String[]{"user-read-private", "playlist-read-private", "streaming", "user-read-email"}).build();
                AuthorizationClient.openLoginActivity(getActivity(), 1337, request);
            } else {
                PrefsRegistry.getAppPrefs().setSpotifyToken(null);
                PrefsRegistry.getAppPrefs().setSpotifyPremium(false);
                updateSpotifyButton();
            }
        }
    else if (viewId == R.id.settings_tempature_button) {
        // Index 0 is Fahrenheit and 1 is Celsius. The current preference chooses the preselected
        // item.
        int id = 0;
        if (PrefsRegistry.getConfig().isShowCelsius()) {
            id = 1;
        }
        final CharSequence[] items = {getResources().getString(R.string.weather_farenheit), getResources().getString(R.string.weather_celsius)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.weather_metric).setPositiveButton(R.string.general_ok,null)
                .setCancelable(true)
                .setSingleChoiceItems(items, id, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            PrefsRegistry.getConfig().setShowCelsius(false);
                        } else {
                            PrefsRegistry.getConfig().setShowCelsius(true);
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }
    else {
            // Ids not handled above fall through to the base fragment's click handling.
            super.onClick(view);
        }

    }

    /////////////////////////////////////////////////////////////////
    /////////// Getting the Twitter/Facebook buttons ready ////////////
    /////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        // Buttons are looked up again on every resume, and their labels are then re-read from the
        // stored login state.
        super.onResume();
        twitterButton = (Button) getView().findViewById(R.id.settings_new_twitter_login);
        facebookButton = (Button) getView().findViewById(R.id.settings_new_facebook_custom_login);
        facebookCustomView = getView().findViewById(R.id.settings_new_facebook_custom);
        spotifyButton = (Button) getView().findViewById(R.id.settings_spotify_login);

        updateFacebookCustomVisibility();

        updateFacebookButton();
        updateTwitterButton();
        updateSpotifyButton();

        autoLoginType = BundleUtils.getOrDefault("AUTO_LOGIN_TYPE",-1,getArguments());

        // Each of these checks that the requested login has already finished, meaning Facebook is
        // logged in, Twitter is present, or Facebook is logged out. Type 0 always finishes the
        // host.
        if ((autoLoginType == 1 && PrefsRegistry.getSocialPrefs().isFacebookLoggedIn()) ||
                (autoLoginType == 2 && PrefsRegistry.getSocialPrefs().hasTwitterSdk()) ||
                (autoLoginType == 3 && !PrefsRegistry.getSocialPrefs().isFacebookLoggedIn())) {
            getActivity().finish();
        }

        if (autoLoginType==0)
            getActivity().finish();

        setTitle(getString(R.string.settings_account_settings));

        // The argument is reset to 0 before the login starts. For example, type 1 while logged out
        // starts the Facebook login. When that login returns and the screen resumes, type 0
        // finishes the host activity.
        if (autoLoginType == 1 || autoLoginType == 3) {
            getArguments().putInt("AUTO_LOGIN_TYPE", 0);
            onClickFacebook();
        } else if (autoLoginType == 2) {
            getArguments().putInt("AUTO_LOGIN_TYPE", 0);
            toggleTwitterLogin();
        }

        // Row visibility is recomputed each resume from the sharing helpers and resource flags, so
        // configuration changes show up without recreating the view.
        locationShareView = getView().findViewById(R.id.settings_new_location_share);
        locationShareView.setVisibility(LocationSharing.isAvailable() ? View.VISIBLE : View.GONE);
        locationShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_location_share_toggle);
        scheduleShareView = getView().findViewById(R.id.settings_new_schedule_share);
        ScheduleSharing.init();
        scheduleShareView.setVisibility(ScheduleSharing.isAvailable() ? View.VISIBLE : View.GONE);
        scheduleShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_schedule_share_toggle);

        parkingMapView = getView().findViewById(R.id.settings_new_parking_map);
        parkingMapView.setVisibility(PrefsRegistry.getEventPrefs().getResBoolean(R.bool.MP_MAP_EMPLOYEE_ENABLED) ? View.VISIBLE : View.GONE);
        parkingMapToggle = (FestToggle) getView().findViewById(R.id.settings_new_parking_map_toggle);

        // This view is found in onViewCreated and shown only when the lineup sync mode is NOVA.
        if (scheduleSyncingView != null) {
            if (PrefsRegistry.getConfig().getLineupSyncMode() == GlobalPrefs.LineupSyncMode.NOVA) {
                scheduleSyncingView.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncingView.setVisibility(View.GONE);
            }
        }


        pushConfigView = getView().findViewById(R.id.settings_configure_push);
        pushConfigView.setVisibility(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PUSH_TAGS_ENABLED) ? View.VISIBLE : View.GONE);

        // While logged out of Facebook, both sharing features are forced off on every resume. The
        // toggles therefore never show as on without a login.
        if (!(PrefsRegistry.getSocialPrefs().isFacebookLoggedIn())) {
            LocationSharing.setEnabled(false);
            ScheduleSharing.init();
            ScheduleSharing.setEnabled(false);
        }
        refreshToggles();
        updateScheduleSyncingButton();
    }

    /**
     * Copies the stored sharing and satellite states into the three toggles. It must run after
     * onResume has looked those toggles up.
     */
    void refreshToggles() {
        locationShareToggle.setChecked(LocationSharing.isEnabled());
        ScheduleSharing.init();
        scheduleShareToggle.setChecked(ScheduleSharing.isEnabled());
        parkingMapToggle.setChecked(PrefsRegistry.getEventPrefs().isSatelliteView());
    }

    /**
     * The label reads "log out" while offline mode is on and "log in" otherwise; the null check
     * covers a layout without this button.
     */
    public void updateScheduleSyncingButton() {
        if (scheduleSyncingButton != null) {
            if (PrefsRegistry.getAccountPrefs().isOfflineMode()) {
                scheduleSyncingButton.setText(getString(R.string.general_log_out));
            } else {
                scheduleSyncingButton.setText(getString(R.string.general_log_in));
            }
        }
    }

    /**
     * An enabled share is disabled. A disabled share is enabled only with location permission;
     * without it, fine location is requested with code 123. When permission is granted,
     * onRequestPermissionsResult calls this method again, which now finds the permission and
     * enables sharing.
     */
    private void toggleLocationShare() {
        if (LocationSharing.isEnabled()) {
            LocationSharing.setEnabled(false);
            refreshToggles();
        } else if (PermissionUtils.hasLocationPermission(getActivity())) {
            LocationSharing.enable();
            refreshToggles();
        } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    /**
     * Needs a network connection. When logged in, a confirmation dialog precedes the logout. When
     * logged out, the login runs through the helper fragment and the label is refreshed only on
     * success.
     */
    private void toggleTwitterLogin() {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showNoNetworkDialog(getActivity());
        } else if (PrefsRegistry.getSocialPrefs().hasTwitterSdk()) {
                AnalyticsTracker.trackEventWithLabel(
                        getActivity(),
                        getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_disable),
                        getResources().getString(R.string.analytics_label_twitter)
                );
                twitterDialogTitle = getString(R.string.activity_social_twitter_refresh_title);
                twitterDialogMessage = getString(R.string.social_twitter_logout);
                socialYesLabel = getString(R.string.social_yes);
                socialNoLabel = getString(R.string.social_no);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(twitterDialogTitle)
                        .setMessage(twitterDialogMessage)
                        .setNegativeButton(socialNoLabel, null)
                        .setPositiveButton(socialYesLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TwitterFragment.logout();
                                updateTwitterButton();
                            }
                        })
                        .show();
            } else {
                AnalyticsTracker.trackEventWithLabel(
                        getActivity(),
                        getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_enable),
                        getResources().getString(R.string.analytics_label_twitter)
                );

                twitterFragment.login(getActivity(), new TwitterFragment.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        updateTwitterButton();
                    }

                    @Override
                    public void onLoginFailure() {
                    }
                });
            }
    }
    // This 'onClickFacebook' is also used for Facebook toggles (sometimes not only just the facebook button).
    // isFacebookLoggedIn() is the common condition that we look for.
    public void onClickFacebook() {
        // The analytics label follows the stored login flag, while the login or logout choice
        // below follows the SDK's current access token. These are two separate sources of state.
        String actionLabel = PrefsRegistry.getSocialPrefs().isFacebookLoggedIn() ?
                getResources().getString(R.string.analytics_action_disable) :
                getResources().getString(R.string.analytics_action_enable);

        AnalyticsTracker.trackEventWithLabel(
                getActivity(),
                getResources().getString(R.string.analytics_category_setting),
                actionLabel,
                getResources().getString(R.string.analytics_label_facebook)
        );

        if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
            facebookFragment.login();
        } else {
            // The cached email is dropped on logout, which shuts the developer gate until
            // loadFacebookEmail runs again.
            facebookEmail = null;
            FacebookFragment.logOut2();
            updateFacebookButton();
        }
    }

    /**
     * The custom Facebook row is shown only when an app id is configured and non-empty and the
     * custom-button resource flag is on.
     */
    private void updateFacebookCustomVisibility() {
        String facebookAppId = PrefsRegistry.getSocialPrefs().getFacebookAppId();
        if (facebookAppId != null && !facebookAppId.isEmpty()) {
            if (PrefsRegistry.getSocialPrefs().getResBoolean(R.bool.SP_FACEBOOK_CUSTOM_BTN_ENABLED)) {
                facebookCustomView.setVisibility(View.VISIBLE);
            } else {
                facebookCustomView.setVisibility(View.GONE);
            }
        } else {
            facebookCustomView.setVisibility(View.GONE);
        }
    }

    /**
     * Besides setting the label, the logged-out branch clears the startup flag, turns compact mode
     * off and drops the stored Facebook user id. Because onResume calls this method, those resets
     * are applied again on each resume while logged out.
     */
    void updateFacebookButton() {
        updateFacebookCustomVisibility();
        String logIn = getString(R.string.settings_log_in_btn);
        String logOut = getString(R.string.settings_log_out_btn);
        if (PrefsRegistry.getSocialPrefs().isFacebookLoggedIn()) {
            facebookButton.setText(logOut);
        } else {
            facebookButton.setText(logIn);
            PrefsRegistry.getConfig().clearStartupFlag();
            PrefsRegistry.getAccountPrefs().setCompactModeEnabled(false);
            PrefsRegistry.getAppPrefs().setFacebookUserId(null);
        }
        updateFacebookCustomVisibility();//Facebook visibility doesn't rely on label's value.
    }

    private void updateTwitterButton() {
        // This can run from an asynchronous login callback after detachment, when getString would
        // throw, so a missing activity skips the update.
        if (getActivity() != null) {
            String logIn = getString(R.string.settings_log_in_btn);
            String logOut = getString(R.string.settings_log_out_btn);

            if (PrefsRegistry.getSocialPrefs().hasTwitterSdk()) {
                twitterButton.setText(logOut);
            } else {
                twitterButton.setText(logIn);
            }
        }
    }

    public void updateSpotifyButton() {
        String logIn = getString(R.string.settings_log_in_btn);
        String logOut = getString(R.string.settings_log_out_btn);

        // A non-null stored token counts as logged in, which matches the test in the Spotify click
        // branch.
        if (PrefsRegistry.getAppPrefs().getSpotifyToken() != null) {
            spotifyButton.setText(logOut);
        } else {
            spotifyButton.setText(logIn);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the code used by toggleLocationShare. An empty result array, as with an
            // interrupted request, counts as a denial.
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationShare();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*****************************************************************************************************************************
     * default labels
     *******************************************************************************************************************************/
    private String 	appNotFoundMessage;
    /**
     * Filled from string resources each time the feedback branch runs, rather than when the
     * fragment is built, since resources need an attached context.
     */
    private String 	aboutTheAppTitle ;
    private String 	androidAppName ;

    /**
     * Filled from resources just before the Twitter logout dialog is built in toggleTwitterLogin.
     */
    private String     twitterDialogTitle;
    private String     twitterDialogMessage;
    private String     socialYesLabel;
    private String     socialNoLabel;
}
