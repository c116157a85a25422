package com.belrelia.sdk.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.managers.ConnectionManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.LoginActivity;
import com.belrelia.sdk.ui.enums.AuthType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's screens: remembers the screen in front, tracks its page view when it resumes
 * (unless the screen turns that off to track later), shows progress and the offline dialog, and
 * sends a signed-out user to the sign-in screen of the product a screen needs.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String LOGIN_REDIRECT_TYPE = "loginRedirectType";
    private static BaseActivity currentInstance;

    private String trackPageName;
    private String trackPageType;
    private Map trackContextDataOnLoad = new HashMap<String, Object>();
    private boolean trackingOnLoadEnabled = true;
    private ProgressDialog progressDialog;

    public static BaseActivity getCurrentInstance() {
        return currentInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentInstance = this;
        if (trackingOnLoadEnabled && trackPageName != null) {
            performAfterLoadTracking();
        }
    }

    public void setTrackPageName(String trackPageName) {
        this.trackPageName = trackPageName;
    }

    public String getTrackPageName() {
        return trackPageName;
    }

    public void setTrackPageType(String trackPageType) {
        this.trackPageType = trackPageType;
    }

    public String getTrackPageType() {
        return trackPageType;
    }

    public Map getTrackContextDataOnLoad() {
        return trackContextDataOnLoad;
    }

    public void setTrackingOnLoadEnabled(boolean enabled) {
        this.trackingOnLoadEnabled = enabled;
    }

    public void performAfterLoadTracking() {
        AnalyticsManager.getInstance().trackPageView(trackPageName, trackContextDataOnLoad);
    }

    public void showProgressBar(int id) {
        View progress = findViewById(id);
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(int id) {
        View progress = findViewById(id);
        if (progress != null) progress.setVisibility(View.GONE);
    }

    public void showProgressBarWithOutUserInteraction(int id) {
        showProgressBar(id);
        disableUserInteraction();
    }

    public void hideProgressBarWithInteraction(int id) {
        hideProgressBar(id);
        enableUserInteraction();
    }

    public void disableUserInteraction() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableUserInteraction() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public boolean isNetworkAvailable() {
        return ConnectionManager.getInstance().isConnected();
    }

    public void handleOfflineScenario() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_offline)
                .setMessage(R.string.note_offline)
                .setPositiveButton(R.string.title_ok, null)
                .show();
    }

    /**
     * True when the user is signed in to the product; otherwise opens its sign-in screen, which goes
     * on to the given intent, and closes this screen.
     */
    public boolean authenticateRedirectIntent(AuthType authType, Intent intent) {
        boolean signedIn = authType == AuthType.AXS ? UserPreference.getInstance().isUserLoggedIn()
                : UserManager.getInstance().isUserLoggedIn();
        if (!signedIn) {
            Intent signIn = new Intent(this, authType == AuthType.AXS ? SignInActivity.class : LoginActivity.class);
            signIn.putExtra(LOGIN_REDIRECT_TYPE, intent);
            startActivity(signIn);
            finish();
        }
        return signedIn;
    }

    public void showProgressDialogWithTitle(String title) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(this, title, null, true, false);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showSnackbar(String message, int duration) {
        Snackbar.make(findViewById(android.R.id.content), message, duration).show();
    }
}
