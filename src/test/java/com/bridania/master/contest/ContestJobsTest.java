package com.bridania.master.contest;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.MediaTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MediaRoutes;

import static com.bridania.master.radio.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contest sign-up (menu entry by class name): the form posts to the sign-up server and marks the user registered. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {

    private MediaRoutes routes;
    private ContestActivity contest;

    @Before
    public void setUp() throws Exception {
        routes = MediaTestSupport.setUp();
        Intent intent = MediaTestSupport.clickMenu("onClickClass", "com.bridania.master.contest.ContestActivity");
        contest = Robolectric.buildActivity(ContestActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String email) {
        ((EditText) contest.findViewById(R.id.registration_first_name)).setText("Ada");
        ((EditText) contest.findViewById(R.id.registration_last_name)).setText("Lovelace");
        ((EditText) contest.findViewById(R.id.registration_email)).setText(email);
        ((EditText) contest.findViewById(R.id.registration_zip)).setText("12345");
        ((EditText) contest.findViewById(R.id.registration_age)).setText("30");
        ((Spinner) contest.findViewById(R.id.registration_gender)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        contest.findViewById(R.id.registration_continue_btn).performClick();
    }

    @Test
    public void signUpPostsTheFormAndShowsTheCompletedScreen() throws Exception {
        fill("ada@example.org");
        await(() -> contest.findViewById(R.id.registration_completed_continue_btn) != null);
        JSONObject posted = new JSONObject(routes.signups.get(0));
        assertEquals("ada@example.org", posted.getString("email"));
        assertEquals("Female", posted.getString("gender"));
        assertEquals("30", posted.getString("age"));
        assertEquals(PrefsRegistry.getConfig().getUdid(), posted.getString("deviceid"));
        assertTrue(SignUpPrefs.Instance.getInstance().prefs.getBoolean("is_registered", false));

        ContestActivity again = Robolectric.buildActivity(ContestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(again.findViewById(R.id.registration_completed_continue_btn));
    }

    @Test
    public void invalidEmailShowsAnErrorAndPostsNothing() throws Exception {
        fill("not-an-email");
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please enter a valid e-mail address.", message.getText().toString());
        Thread.sleep(200);
        assertTrue(routes.signups.isEmpty());
        assertFalse(SignUpPrefs.Instance.getInstance().prefs.getBoolean("is_registered", false));
    }
}
