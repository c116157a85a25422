package com.valtetro.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ValtetroRoutes;

import static com.valtetro.android.ValtetroBrowseTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V19-V24: account settings, log in, sign up, reset password, user state in the side menu, pay-at-counter beacon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValtetroAccountTest {

    private ValtetroRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private LoginActivity logInWith(String password) throws Exception {
        routes.users.put("4242", new org.json.JSONObject().put("id", "4242").put("name", "Fan").put("email", "fan@example.com")
                .put("password", "secret-pass").put("card", "").put("card_type", "").put("expiration_date", "").put("promos", new org.json.JSONArray()));
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.edit_email)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void logInStoresTheUser() throws Exception {
        LoginActivity login = logInWith("secret-pass");
        ValtetroTestSupport.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(User.isLoggedIn(app));
        assertEquals("4242", new User(app).userId);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        LoginActivity login = logInWith("wrong");
        ValtetroTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid e-mail or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(User.isLoggedIn(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpRegistersAndLogsIn() throws Exception {
        SignupActivity signup = start(SignupActivity.class, new Intent(app, SignupActivity.class));
        ((EditText) signup.findViewById(R.id.edit_name)).setText("New Fan");
        ((EditText) signup.findViewById(R.id.edit_email)).setText("new@example.com");
        ((EditText) signup.findViewById(R.id.edit_password)).setText("long-enough");
        signup.findViewById(R.id.btn_signup).performClick();
        ValtetroTestSupport.await(signup::isFinishing);
        assertEquals("New Fan", routes.userByEmail("new@example.com").getString("name"));
        assertEquals("New Fan", new User(app).userName);
    }

    @Test
    public void signUpRefusesAShortPassword() throws Exception {
        SignupActivity signup = start(SignupActivity.class, new Intent(app, SignupActivity.class));
        ((EditText) signup.findViewById(R.id.edit_name)).setText("New Fan");
        ((EditText) signup.findViewById(R.id.edit_email)).setText("new@example.com");
        ((EditText) signup.findViewById(R.id.edit_password)).setText("short");
        signup.findViewById(R.id.btn_signup).performClick();
        ValtetroTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The password must have at least 8 characters.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, routes.userByEmail("new@example.com"));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void resetLinkSetsTheNewPassword() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        String token = routes.issueResetToken("fan@example.com");
        ForgotPasswordActivity reset = start(ForgotPasswordActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://connect.vendor.example/login/setnewpassword?auth=" + token)));
        ((EditText) reset.findViewById(R.id.edit_new_password)).setText("brand-new-pass");
        ((EditText) reset.findViewById(R.id.edit_repeat_password)).setText("brand-new-pass");
        reset.findViewById(R.id.btn_save).performClick();
        ValtetroTestSupport.await(() -> "brand-new-pass".equals(routes.users.get("4242").getString("password")));
        // the manifest routes the e-mailed link to this screen
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.vendor.example/login/setnewpassword?auth=x"));
        assertEquals(ForgotPasswordActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    @Test
    public void accountSettingsChangeThePassword() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        AccountInfoActivity account = start(AccountInfoActivity.class, new Intent(app, AccountInfoActivity.class));
        account.findViewById(R.id.btn_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_old_password)).setText("secret-pass");
        ((EditText) dialog.findViewById(R.id.edit_new_password)).setText("better-pass");
        assertTrue(dialog.findViewById(R.id.btn_save).isEnabled());
        dialog.findViewById(R.id.btn_save).performClick();
        ValtetroTestSupport.await(() -> "better-pass".equals(routes.users.get("4242").getString("password")));
    }

    @Test
    public void paymentProfileSavesACardOfNoListedType() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        PaymentProfileActivity profile = start(PaymentProfileActivity.class, new Intent(app, PaymentProfileActivity.class)
                .putExtra("com.appetizeapp.android.intent_get_card", false));
        ((EditText) profile.findViewById(R.id.edit_card_number)).setText("6200 0000 0000 0005");
        ((EditText) profile.findViewById(R.id.edit_exp_month)).setText("11");
        ((EditText) profile.findViewById(R.id.edit_exp_year)).setText("8");
        profile.findViewById(R.id.btn_save).performClick();
        ValtetroTestSupport.await(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("XXXX0005", new User(app).creditCard);
        // the saved card, its year typed as one digit, shows again
        PaymentProfileActivity again = start(PaymentProfileActivity.class, new Intent(app, PaymentProfileActivity.class));
        ValtetroTestSupport.await(() -> !again.findViewById(R.id.edit_exp_year).isEnabled());
        assertEquals("8", ((EditText) again.findViewById(R.id.edit_exp_year)).getText().toString());
    }

    @Test
    public void logoutFromTheMenuClearsTheUser() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        AccountInfoActivity account = start(AccountInfoActivity.class, new Intent(app, AccountInfoActivity.class));
        account.findViewById(R.id.btn_logout).performClick();
        ValtetroTestSupport.await(() -> !User.isLoggedIn(app));
    }

    @Test
    public void payAtCounterBeaconAdvertisesTheUser() throws Exception {
        ValtetroTestSupport.logIn(routes, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BeaconAdvertiser advertiser = BeaconAdvertiser.getInstance(app);
        boolean[] started = new boolean[2];
        advertiser.startAdvertising(new BeaconAdvertiser.AdvertiseListener() {
            @Override
            public void onAdvertiseStarted() {
                started[0] = true;
            }

            @Override
            public void onAdvertiseFailed() {
                started[1] = true;
            }
        });
        ValtetroTestSupport.await(() -> started[0] || started[1]);
        assertTrue(started[0]);
        assertTrue(advertiser.isAdvertising());
        advertiser.stopAdvertising();
        assertFalse(advertiser.isAdvertising());
    }
}
