package com.bridania.master.appetize;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.models.AccessToken;
import com.belrelia.sdk.ui.activities.MyEventsActivity;
import com.belrelia.sdk.ui.activities.SignInActivity;
import com.bridania.master.R;
import com.bridania.master.appetize.login.AppetizeLoggedInFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;
import com.bridania.master.axs.AxsLandingActivity;
import com.bridania.master.retail.RetailTestSupport;
import com.valtetro.android.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.ValtetroRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-seat ordering account screens (opened by class name from the menu) and the ticket account landing. */
@RunWith(RobolectricTestRunner.class)
public class AppetizeAxsTest {

    @Before
    public void setUp() throws Exception {
        RetailTestSupport.setUp();
        // The ordering SDK keeps its singletons for the life of the process; each test starts it afresh.
        for (String[] field : new String[][]{{"com.valtetro.android.SessionManager", "sessionInstance"},
                {"com.valtetro.android.config.ConfigurationManager", "instance"}, {"com.valtetro.android.BeaconAdvertiser", "instance"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static Fragment shown(AppetizeActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.appetize_act);
    }

    /** Types the digits one key press each, as the keyboard does (the field's key listener and filters see each). */
    private static void type(EditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
        }
    }

    @Test
    public void withoutBluetoothLeOrderingIsNotOffered() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickClass", "com.bridania.master.appetize.AppetizeActivity");
        AppetizeActivity activity = Robolectric.buildActivity(AppetizeActivity.class, intent).setup().get();
        assertTrue(shown(activity) instanceof AppetizeNotSupportedFragment);
    }

    @Test
    public void logInThenSaveACardLeadsToTheLoggedInScreen() throws Exception {
        ValtetroRoutes routes = new ValtetroRoutes();
        StandInServer.addRoute(routes);
        JSONObject fan = new JSONObject().put("id", "4242").put("name", "Fan").put("email", "fan@example.com")
                .put("password", "secret-pass").put("card", "").put("card_type", "").put("expiration_date", "")
                .put("promos", new org.json.JSONArray());
        routes.users.put("4242", fan);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        Intent intent = RetailTestSupport.clickMenu("onClickClass", "com.bridania.master.appetize.AppetizeActivity");
        AppetizeActivity activity = Robolectric.buildActivity(AppetizeActivity.class, intent).setup().get();
        RetailTestSupport.await(() -> SessionManager.getInstance(activity).instance != null); // the SDK has loaded its settings
        shown(activity).getView().findViewById(R.id.appetize_onboarding_login).performClick();
        Fragment login = shown(activity);
        ((EditText) login.getView().findViewById(R.id.appetize_login_email)).setText("fan@example.com");
        ((EditText) login.getView().findViewById(R.id.appetize_login_password)).setText("secret-pass");
        login.getView().findViewById(R.id.appetize_login_button).performClick();
        RetailTestSupport.await(() -> shown(activity) instanceof AppetizeCardDetailFragment);

        Fragment card = shown(activity);
        EditText number = card.getView().findViewById(R.id.appetize_card_detail_number);
        EditText expiry = card.getView().findViewById(R.id.appetize_card_detail_expiration);
        type(number, "4111111111111111");
        type(expiry, "1229");
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        assertEquals("12/29", expiry.getText().toString());
        assertTrue(card.getView().findViewById(R.id.appetize_card_detail_save_btn).isEnabled());
        card.getView().findViewById(R.id.appetize_card_detail_save_btn).performClick();
        RetailTestSupport.await(() -> shown(activity) instanceof AppetizeLoggedInFragment);
        assertEquals("XXXX1111", fan.getString("card"));
        StandInServer.removeRoute(routes);
    }

    @Test
    public void signupRefusedAfterTheUserLeftShowsNothing() throws Exception {
        ValtetroRoutes routes = new ValtetroRoutes();
        StandInServer.addRoute(routes);
        routes.users.put("4242", new JSONObject().put("id", "4242").put("name", "Fan").put("email", "fan@example.com")
                .put("password", "secret-pass"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        Intent intent = RetailTestSupport.clickMenu("onClickClass", "com.bridania.master.appetize.AppetizeActivity");
        ActivityController<AppetizeActivity> controller = Robolectric.buildActivity(AppetizeActivity.class, intent).setup();
        AppetizeActivity activity = controller.get();
        RetailTestSupport.await(() -> SessionManager.getInstance(activity).instance != null);
        shown(activity).getView().findViewById(R.id.appetize_onboarding_signup).performClick();
        Fragment signup = shown(activity);
        ((EditText) signup.getView().findViewById(R.id.appetize_signup_email)).setText("fan@example.com");
        ((EditText) signup.getView().findViewById(R.id.appetize_signup_name)).setText("Fan");
        ((EditText) signup.getView().findViewById(R.id.appetize_signup_password)).setText("secret-pass");
        ((EditText) signup.getView().findViewById(R.id.appetize_signup_confirm)).setText("secret-pass");
        int before = StandInServer.received().size();
        signup.getView().findViewById(R.id.appetize_create_account).performClick();
        controller.pause().stop().destroy(); // the user leaves while the sign-up is on its way

        // The e-mail is taken, so the server refuses the sign-up; its answer reaches the closed screen.
        RetailTestSupport.await(() -> StandInServer.received().subList(before, StandInServer.received().size()).stream()
                .anyMatch(r -> r.method.equals("POST") && r.path.endsWith("/user")));
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(0, ShadowToast.shownToastCount());
        StandInServer.removeRoute(routes);
    }

    @Test
    public void ticketsLandingSetsUpTheSdkAndOpensSignInOrMyEvents() throws Exception {
        Intent intent = RetailTestSupport.clickMenu("onClickAxs", null);
        AxsLandingActivity landing = Robolectric.buildActivity(AxsLandingActivity.class, intent).setup().get();
        assertEquals("PRODUCTION", Settings.getInstance().getApiEnvironment().name());
        assertEquals("4207_lakeside-android", Settings.getInstance().getClientId()); // the seed package's AXS keys
        AccessToken.setCurrentAccessToken(null);
        landing.findViewById(R.id.login).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

        AccessToken token = new AccessToken();
        token.setAccessToken("t-1");
        AccessToken.setCurrentAccessToken(token);
        landing = Robolectric.buildActivity(AxsLandingActivity.class, intent).setup().get();
        landing.findViewById(R.id.login).performClick();
        assertEquals(MyEventsActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
