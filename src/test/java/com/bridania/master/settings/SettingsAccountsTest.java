package com.bridania.master.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.sharing.SharingTestSupport;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;
import com.zalrevel.access.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.FestRoutes;
import standin.LineupRoutes;
import standin.SocialRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's data and account rows, opened from the first screen's menu after the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountsTest {

    private FestRoutes fest;
    private final LineupRoutes lineup = new LineupRoutes();
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        fest = AppStart.host();
        StandInServer.addRoute(lineup);
        StandInServer.addRoute(new SocialRoutes());
        // The SDK keeps its login for the process; each test starts signed out.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
        SharingTestSupport.tearDown();
    }

    private void openSettings() throws Exception {
        BaseActivity home = (BaseActivity) AppStart.toFirstScreen();
        settings = (SettingsActivity) AppStart.start(AppStart.clickMenu(home, "onClickSettings", null));
    }

    /** Back on the settings screen after another screen (a login) covered it. */
    private void returnToSettings() {
        AppStart.controllerOf(settings).pause().resume();
    }

    private AlertDialog click(int id) {
        settings.findViewById(id).performClick();
        AppStart.idle(Duration.ZERO);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppStart.idle(Duration.ZERO);
    }

    private String text(int id) {
        return ((Button) settings.findViewById(id)).getText().toString();
    }

    private void serveStageName(String name) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("src/main/assets/pkgs/_en1001/package.json")), "UTF-8");
        fest.packages.put("1001", seed.replace("Main Stage", name));
    }

    private static String stageName() {
        return DatabaseQueries.getStageName(DatabaseManager.getAppDatabase(1001), 1);
    }

    private static MapConfiguration mapWithUpdate() {
        MapConfiguration map = MapConfiguration.TABLE.queryAll().iterator().next();
        map.updatePath = "maps/update";
        map.saveUpdate();
        return map;
    }

    @Test
    public void updateDataLoadsTheServersPackageBehindAProgressDialog() throws Exception {
        openSettings();
        serveStageName("Lake Stage");

        settings.findViewById(R.id.settings_new_update_data).performClick(); // no idle: the load may end in one
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        SharingTestSupport.await(() -> !progress.isShowing());

        assertEquals("Lake Stage", stageName());
    }

    @Test
    public void resetDataSignsOutDropsMapUpdatesAndReloadsThePackage() throws Exception {
        openSettings();
        SharingTestSupport.logIn();
        MapConfiguration map = mapWithUpdate();
        serveStageName("Lake Stage");

        answer(click(R.id.settings_new_reset_update_data), DialogInterface.BUTTON_POSITIVE);
        SharingTestSupport.await(() -> !settings.findViewById(R.id.progress_bar).isShown());

        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Log in", text(R.id.settings_new_facebook_custom_login));
        map.loadUpdate();
        assertFalse(map.hasUpdatePath());
        assertEquals("Lake Stage", stageName());
    }

    @Test
    public void resetMapDropsTheMapUpdateOnlyWhenConfirmed() throws Exception {
        openSettings();
        MapConfiguration map = mapWithUpdate();

        answer(click(R.id.settings_new_reset_map_data), DialogInterface.BUTTON_NEGATIVE);
        map.loadUpdate();
        assertTrue(map.hasUpdatePath());

        answer(click(R.id.settings_new_reset_map_data), DialogInterface.BUTTON_POSITIVE);
        map.loadUpdate();
        assertFalse(map.hasUpdatePath());
    }

    @Test
    public void scheduleSyncRowLogsInWithTheAccountAndOut() throws Exception {
        lineup.accounts.put("fan", "secret");
        openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_schedule_syncing).getVisibility());

        AlertDialog login = click(R.id.settings_schedule_syncing_button);
        ((EditText) login.findViewById(R.id.username_box)).setText("fan");
        ((EditText) login.findViewById(R.id.password_box)).setText("secret");
        answer(login, DialogInterface.BUTTON_POSITIVE);
        SharingTestSupport.await(() -> text(R.id.settings_schedule_syncing_button).equals("Log out"));
        assertTrue(PrefsRegistry.getAccountPrefs().isOfflineMode());

        click(R.id.settings_schedule_syncing_button);
        assertEquals("Log in", text(R.id.settings_schedule_syncing_button));
        assertFalse(PrefsRegistry.getAccountPrefs().isOfflineMode());
        assertEquals("", PrefsRegistry.getAccountPrefs().getFontName());
    }

    @Test
    public void facebookRowOpensTheSdkLoginAndLogsOut() throws Exception {
        openSettings();

        click(R.id.settings_new_facebook_custom_login);
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The SDK holds the login its login screen returns.
        SharingTestSupport.logIn();
        returnToSettings();
        assertEquals("Log out", text(R.id.settings_new_facebook_custom_login));

        click(R.id.settings_new_facebook_custom_login);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Log in", text(R.id.settings_new_facebook_custom_login));
    }

    @Test
    public void twitterRowShowsTheRefusedSignInAndLogsOutAfterConfirming() throws Exception {
        openSettings();

        click(R.id.settings_new_twitter_login);
        assertEquals("Log in", text(R.id.settings_new_twitter_login));

        Twitter.getSessionManager().setActiveSession(new TwitterSession(7));
        returnToSettings();
        assertEquals("Log out", text(R.id.settings_new_twitter_login));
        answer(click(R.id.settings_new_twitter_login), DialogInterface.BUTTON_POSITIVE);
        assertNull(Twitter.getSessionManager().getActiveSession());
        assertEquals("Log in", text(R.id.settings_new_twitter_login));
    }

    @Test
    public void sharingTogglesNeedFacebookAndLocationSharingTheLocationPermission() throws Exception {
        openSettings();
        FestToggle schedule = (FestToggle) settings.findViewById(R.id.settings_new_schedule_share_toggle);
        FestToggle location = (FestToggle) settings.findViewById(R.id.settings_new_location_share_toggle);

        click(R.id.settings_new_schedule_share_toggle);
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ScheduleSharing.isEnabled());

        SharingTestSupport.logIn();
        click(R.id.settings_new_schedule_share_toggle);
        assertTrue(ScheduleSharing.isEnabled());
        assertTrue(schedule.checked);

        click(R.id.settings_new_location_share_toggle);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertFalse(location.checked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(LocationSharing.isEnabled());
        assertTrue(location.checked);

        click(R.id.settings_new_schedule_share_toggle);
        assertFalse(ScheduleSharing.isEnabled());
        assertFalse(schedule.checked);
        click(R.id.settings_new_location_share_toggle);
        assertFalse(LocationSharing.isEnabled());
        assertFalse(location.checked);
    }

    @Test
    public void threeLongClicksOnTheLogoOpenTheDeveloperViewForADeveloperAccount() throws Exception {
        openSettings();
        SharingTestSupport.logIn();
        // The e-mail address Facebook's Graph API gives for the signed-in profile.
        SettingsFragment.facebookEmail = "devone@appmaker.example";
        View logo = settings.findViewById(R.id.settings_new_bridania_logo);

        logo.performLongClick();
        logo.performLongClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        logo.performLongClick();
        assertEquals(DeveloperViewActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        SettingsFragment.facebookEmail = "fan@appmaker.example";
        for (int i = 0; i < 3; i++) {
            logo.performLongClick();
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
