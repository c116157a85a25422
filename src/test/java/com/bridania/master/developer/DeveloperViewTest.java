package com.bridania.master.developer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.UserPrefs;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.proximity.ProximityTestSupport;
import com.facebook.AccessToken;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer view, opened with the settings screen's intent: its detail pages, the send mail and the log filters. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperViewTest {

    /** Settings keys the seed package has none of, imported as the app imports a downloaded package. */
    private static final String SETTINGS = "{\"Package\":[{\"Settings\":{"
            + "\"Keys\":{\"GoogleAnalyticsKey\":\"UA-1234-5\",\"PresenceAPIToken\":\"presence-token\",\"PresenceExpoID\":77}}}]}";

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        AppStart.toFirstScreen();
        ModelCore.getInstance().update(new ByteArrayInputStream(SETTINGS.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getAppDatabase(PrefsRegistry.getConfig().getAppId()), false);
    }

    private static DeveloperViewActivity open() {
        return Robolectric.buildActivity(DeveloperViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeveloperViewActivity.class)).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void generalDetailsShowTheAppsValuesAndSendMailsThem() throws Exception {
        // The user and key are those of the splash's anonymous sign-in (the stand-in's first user).
        ProximityTestSupport.await(() -> PrefsRegistry.getAppPrefs().getUploadTime() > 0);
        PrefsRegistry.getLoginPrefs().setRegistrationId("gcm-token");
        DeveloperViewActivity screen = open();
        assertEquals(String.valueOf(PrefsRegistry.getConfig().getAppId()), text(screen, R.id.app_id_value_textview));

        click(screen, R.id.general_details_button);
        assertEquals("http://localhost:18080/api/v3", text(screen, R.id.base_url_value_textview));
        assertEquals("UA-1234-5", text(screen, R.id.ga_key_value_textview));
        assertEquals("gcm-token", text(screen, R.id.gcm_token_value_textview));
        assertEquals("1", text(screen, R.id.user_id_value_textview));
        assertEquals(PrefsRegistry.getConfig().getUdid(), text(screen, R.id.device_id_value_textview));

        click(screen, R.id.general_details_send_button);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@festival.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(screen.getString(R.string.developer_view_gcm_token_title) + "gcm-token\n")
                && body.contains(screen.getString(R.string.developer_view_user_oauth_title) + UserPrefs.loadUploadKey() + "\n")
                && body.endsWith(screen.getString(R.string.developer_view_base_url_title) + "http://localhost:18080/api/v3"));
    }

    @Test
    public void presenceDetailsShowThePresenceSettingsAndOpenTheRuleLogs() throws Exception {
        record(3, "Gate", 1490000000L);
        DeveloperViewActivity screen = open();

        click(screen, R.id.presence_details_button);
        assertEquals("http://localhost:18080/presence/", text(screen, R.id.details_presence_endpoint_value_textview));
        assertEquals("presence-token", text(screen, R.id.details_presence_token_value_textview));
        assertEquals("77", text(screen, R.id.details_expo_id_value_textview));

        click(screen, R.id.presence_details_beacon_logs_button);
        ProximityTestSupport.await(() -> rows(screen) > 0); // the logs load in the background
        assertEquals(1, rows(screen));
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("77", text(screen, R.id.details_expo_id_value_textview));
    }

    @Test
    public void socialDetailsShowTheFeedIdsAndFacebookLogin() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "0", "user-1", null, null, null, null, null));
        DeveloperViewActivity screen = open();

        click(screen, R.id.social_details_button);
        assertEquals("2", text(screen, R.id.details_push_feed_id_value_textview));
        assertEquals("1", text(screen, R.id.details_news_feed_id_value_textview));
        assertEquals(screen.getString(R.string.facebook_app_id), text(screen, R.id.details_facebook_app_id_value_textview));
        assertEquals("fb-token", text(screen, R.id.details_facebook_token_value_textview));
    }

    @Test
    public void anUnnamedWholeNumberSettingIsKeptWithTheAppSpecificValues() {
        ModelCore.getInstance().update(new ByteArrayInputStream("{\"Package\":[{\"Settings\":{\"Keys\":{\"FacebookAPIKey\":4242}}}]}"
                .getBytes(StandardCharsets.UTF_8)), DatabaseManager.getAppDatabase(PrefsRegistry.getConfig().getAppId()), false);
        assertEquals(4242, PrefsRegistry.getNotePrefs().getLong("FacebookAPIKey", 0));
    }

    private static void record(long ruleId, String name, long timestamp) {
        RecordedRule rule = new RecordedRule();
        rule.ruleId = ruleId;
        rule.ruleName = name;
        rule.ruleType = RecordedRule.RuleType.beacon;
        rule.timestamp = timestamp;
        rule.save();
    }

    /**
     * Opens the rule logs from the presence page (waiting for their background load, which would replace a filtered
     * list) and then the filter dialog, and returns the dialog's view.
     */
    private static View filterDialog(DeveloperViewActivity screen) throws Exception {
        if (screen.findViewById(R.id.logs_recycler_view) == null) {
            click(screen, R.id.presence_details_button);
            click(screen, R.id.presence_details_beacon_logs_button);
            ProximityTestSupport.await(() -> rows(screen) > 0);
        }
        click(screen, R.id.logs_toolbar_filter_button_container);
        return ((DeveloperViewLogsFilterDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(DeveloperViewLogsFilterDialogFragment.class.getSimpleName())).getView();
    }

    private static void filter(View dialog, int radioId, int editId, String value) {
        dialog.findViewById(radioId).performClick();
        ((EditText) dialog.findViewById(editId)).setText(value);
        dialog.findViewById(R.id.filter_logs_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(DeveloperViewActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.logs_recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void filterDialogMatchesRuleIdAndNameAndRejectsNonIntegerIds() throws Exception {
        record(21, "Gate", 1490000000L);
        record(22, "Stage", 1490000100L);
        record(21, "Gate", 1490000200L);
        DeveloperViewActivity screen = open();

        View dialog = filterDialog(screen);
        filter(dialog, R.id.rule_id_radio_button, R.id.rule_id_edit_text, "2x");
        assertEquals(screen.getString(R.string.use_integers_toast), ShadowToast.getTextOfLatestToast());
        filter(dialog, R.id.rule_id_radio_button, R.id.rule_id_edit_text, "21");
        assertEquals(2, rows(screen));

        filter(filterDialog(screen), R.id.rule_name_radio_button, R.id.rule_name_edit_text, "Stage");
        assertEquals(1, rows(screen));
        filter(filterDialog(screen), R.id.rule_name_radio_button, R.id.rule_name_edit_text, "Bar");
        assertEquals(0, rows(screen));
        assertEquals(screen.getString(R.string.no_logs_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterDialogTakesATimeRangeAndChecksItsFields() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        record(31, "Early", format.parse("03/20/2017 09:30").getTime() / 1000);
        record(32, "Noon", format.parse("03/20/2017 12:05").getTime() / 1000);
        record(33, "Late", format.parse("03/20/2017 23:10").getTime() / 1000);
        DeveloperViewActivity screen = open();

        View dialog = filterDialog(screen);
        ((EditText) dialog.findViewById(R.id.rule_start_date_edit_text)).setText("03/20/2017");
        ((EditText) dialog.findViewById(R.id.rule_end_date_edit_text)).setText("03/20/2017");
        filter(dialog, R.id.rule_time_radio_button, R.id.rule_start_hour_edit_text, "24");
        assertEquals(screen.getString(R.string.use_24_hour_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.rule_end_date_edit_text)).setText("13/20/2017");
        filter(dialog, R.id.rule_time_radio_button, R.id.rule_start_hour_edit_text, "9");
        assertEquals(screen.getString(R.string.use_12_months_toast), ShadowToast.getTextOfLatestToast());

        // An end hour with no minute ends at the start of that hour; an empty start hour starts the day.
        ((EditText) dialog.findViewById(R.id.rule_end_date_edit_text)).setText("03/20/2017");
        ((EditText) dialog.findViewById(R.id.rule_end_hour_edit_text)).setText("12");
        filter(dialog, R.id.rule_time_radio_button, R.id.rule_start_hour_edit_text, "");
        assertEquals(1, rows(screen));

        dialog = filterDialog(screen);
        ((EditText) dialog.findViewById(R.id.rule_start_date_edit_text)).setText("03/20/2017");
        ((EditText) dialog.findViewById(R.id.rule_start_hour_edit_text)).setText("12");
        ((EditText) dialog.findViewById(R.id.rule_end_date_edit_text)).setText("03/20/2017");
        filter(dialog, R.id.rule_time_radio_button, R.id.rule_start_minute_edit_text, "5");
        assertEquals(2, rows(screen));
    }
}
