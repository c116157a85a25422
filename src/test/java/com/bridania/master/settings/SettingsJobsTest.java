package com.bridania.master.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.push.PushTagSelectionActivity;
import com.bridania.master.radio.AudioPlayerJobsTest;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the menu's onClickSettings, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BaseActivity from;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        from = (BaseActivity) AppStart.toFirstScreen();
    }

    private SettingsActivity openSettings() {
        Intent intent = AppStart.clickMenu(from, "onClickSettings", null);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static AlertDialog click(SettingsActivity settings, int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedbackMailsDeviceInfoAndPushRowOpensTagSelection() {
        SettingsActivity settings = openSettings();

        click(settings, R.id.settings_new_send_feedback);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@festival.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device ID: " + PrefsRegistry.getConfig().getUdid()));

        click(settings, R.id.settings_push_button);
        Intent push = shadowOf(settings).getNextStartedActivity();
        assertEquals(PushTagSelectionActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(push.hasExtra("on_site_mode"));
    }

    @Test
    public void temperatureChoiceIsSavedAndStaffMapNeedsTheMapCode() {
        SettingsActivity settings = openSettings();

        AlertDialog units = click(settings, R.id.settings_tempature_button);
        shadowOf(units).clickOnItem(1);
        assertTrue(PrefsRegistry.getConfig().isShowCelsius());

        AlertDialog code = click(settings, R.id.settings_new_parking_map_toggle);
        ((EditText) shadowOf(code).getView()).setText("wrong");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsRegistry.getEventPrefs().isSatelliteView());

        code = click(settings, R.id.settings_new_parking_map_toggle);
        ((EditText) shadowOf(code).getView()).setText("LOT2027");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsRegistry.getEventPrefs().isSatelliteView());
        assertFalse(PrefsRegistry.getEventPrefs().isMapLabelsEnabled());
    }

    @Test
    public void spotifyLoginKeepsTheTokenAndLogoutClearsIt() {
        PrefsRegistry.getAccountPrefs().setSpotifyClientId("client-id");
        PrefsRegistry.getAccountPrefs().setSpotifyRedirectUri("festival://spotify");
        SettingsActivity settings = openSettings();

        click(settings, R.id.settings_spotify_login);
        AudioPlayerJobsTest.signInToSpotify(settings, "festival://spotify#access_token=token&token_type=Bearer&expires_in=3600");
        assertEquals("token", PrefsRegistry.getAppPrefs().getSpotifyToken());
        assertEquals("Log out", ((TextView) settings.findViewById(R.id.settings_spotify_login)).getText().toString());

        click(settings, R.id.settings_spotify_login);
        assertEquals(null, PrefsRegistry.getAppPrefs().getSpotifyToken());
    }
}
