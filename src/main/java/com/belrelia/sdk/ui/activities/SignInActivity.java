/*
 * Runs the sign-in web page in a WebView and turns its redirect into the stored AccessToken. The
 * WebView client watches for URLs containing the redirect path, reads the access and refresh
 * tokens from them, saves them as the current token, then fetches user preferences. Success goes
 * on to handleFlow; failure clears the token fields and reloads the sign-in page. handleFlow
 * either calls the static handler registered by SettingsActivity and finishes, or starts
 * redirectActivityIntent, which is MyEventsActivity unless the loginRedirectType extra supplies an
 * intent.
 */
package com.belrelia.sdk.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.models.AccessToken;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.applink.MobileAppLink;
import com.belrelia.sdk.ui.interfaces.LinkedAccountHandler;
import com.belrelia.sdk.ui.utilities.WebURLUtilities;

public class SignInActivity extends BaseActivity {
    private static final String IS_SETTINGS_FLOW = "isSettingsFlow";

    private static String TAG = "SignInActivity";
    /**
     * Static, set through setLinkedAccountHandler before this activity starts, and called only in
     * handleFlow's settings branch.
     */
    private static LinkedAccountHandler refreshHandler = null;
    /**
     * Fixed value passed to setExpiresIn for every token built here.
     */
    private static final int EXPIRATION_TIME = 14400;
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String SCOPE = "user";
    private static final String BEARER = "bearer";
    private static final String REDIRECT_URL = "/axs-id-redirect";

    private WebView signInView;
    private String accessToken;
    private String refreshToken;
    private Intent redirectActivityIntent;
    private Boolean facebookHasRedirected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectActivityIntent = new Intent(this, MyEventsActivity.class);
        Intent loginRedirectTypeIntent = getIntent().getParcelableExtra("loginRedirectType");
        if (loginRedirectTypeIntent != null) {
            ComponentName component = loginRedirectTypeIntent.resolveActivity(getPackageManager());
            // The passed intent is used only when it resolves to an activity in this app's own
            // package; otherwise MyEventsActivity stays the target.
            if (component != null && getPackageName().equals(component.getPackageName())) {
                loginRedirectTypeIntent.setComponent(component);
                redirectActivityIntent = loginRedirectTypeIntent;
            }
        }

        setTrackPageName("sign in page");
        setContentView(com.belrelia.sdk.ui.R.layout.activity_sign_in);
        signInView = (WebView) findViewById(R.id.signInView);
        signInView.setVerticalScrollBarEnabled(false);
        signInView.setHorizontalScrollBarEnabled(false);
        //To ensure that all access tokens are cleared before showing log in page
        clearTokens();
        showSignInView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.belrelia.sdk.ui.R.menu.menu_sign_in, menu);

        return true;
    }

    /*
    Shows sign-in web view with dot-com URL
     */
    private void showSignInView() {

        WebSettings webSettings = signInView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Stops the WebView from offering to store the typed password.
        webSettings.setSavePassword(false);
        signInView.setBackgroundColor(0x00000000);
        signInView.setWebViewClient(new WebViewClient() {

            // When error occurs during loading, clear the page and handle the offline case
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the error page with a blank one before the offline check.
                signInView.loadUrl("about:blank");
                if (!isNetworkAvailable()) {
                    handleOfflineScenario();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar(R.id.progress_bar);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // When the third-party OAuth dialog finishes on its own host (a dialog/oauth URL
                // with &refsrc or &domain, and a title that is null or names that host), the
                // sign-in page is loaded again.
                if (url.contains("facebook.com")
                        && (url.contains("dialog/oauth")
                        && (url.contains("&refsrc") || url.contains("&domain")))
                        && ((signInView.getTitle() == null) || signInView.getTitle().contains("facebook.com"))) {
                    signInView.loadUrl(WebURLUtilities.signInURL());
                } else {
                    super.onPageFinished(view, url);
                    // Waiting for progress 100 keeps the bar up through intermediate page
                    // finishes.
                    if (signInView.getProgress() == 100) {
                        hideProgressBar(R.id.progress_bar);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(REDIRECT_URL))
                    getAccessTokenFromResponse(url);
                // Always false, so the redirect page still loads in the WebView after the tokens
                // are read.
                return false;
            }

        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are off by default for a WebView from Lollipop on, so they are
            // turned on here for the sign-in pages.
            CookieManager.getInstance().setAcceptThirdPartyCookies(signInView, true);
        }
        signInView.loadUrl(WebURLUtilities.signInURL());
    }

    /*
    Gets access token from redirection response after successful sign in and proceeds to the next step
    for user preferences if available
    */
    private void getAccessTokenFromResponse(String url) {
        if (url.contains(ACCESS_TOKEN) && url.contains(REFRESH_TOKEN)) {
            // The empty-string guard means tokens are read only once per sign-in, even if the
            // redirect URL is seen again.
            if (accessToken.isEmpty() && refreshToken.isEmpty()) {
                // For "...?access_token=A&refresh_token=R", removing "&refresh_token" leaves
                // "...?access_token=A=R", which splits on "=" into [prefix, A, R].
                url = url.replaceAll("&refresh_token","");
                String[] tokens = url.split("=");
                accessToken = tokens[1];
                refreshToken = tokens[2];

                AccessToken token = new AccessToken();
                token.setAccessToken(accessToken);
                token.setRefreshToken(refreshToken);
                token.setTokenType(BEARER);
                token.setScope(SCOPE);
                token.setExpiresIn(EXPIRATION_TIME);
                AccessToken.setCurrentAccessToken(token);

                UserPreference.getInstance().fetchUserPreferences(new Callback() {
                    @Override
                    public void onSuccess(Object result) {

                        if (UserPreference.getSavedBarCode() != null) {
                            MobileAppLink.updateUserPreferences();
                        }
                        handleFlow();
                    }

                    @Override
                    public void onFailure(Exception ex) {

                        // Clearing the fields lets the next redirect be parsed again on the
                        // reloaded page.
                        clearTokens();
                        showSignInView();
                    }
                });

            }
        }
    }

    /*
    Handles the flow once the user is logged in successfully
    */
    private void handleFlow() {
        Bundle bundleExtras = getIntent().getExtras();
        // In the settings flow, the registered handler updates the settings list and finish
        // returns to it, instead of opening the redirect target.
        if (bundleExtras != null && bundleExtras.containsKey(IS_SETTINGS_FLOW)) {
            refreshHandler.refreshListData();
            finish();
        } else
            startActivity(redirectActivityIntent);

    }

    /*
Clears all access tokens which are used for user sign in
*/
    private void clearTokens() {
        accessToken = "";
        refreshToken = "";
    }

    // JS interface for receiving page HTML
    class JavaScriptInterface {

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void processHTML(String html) {
        }
    }

    /**
     * Called by SettingsActivity just before it starts this activity for the settings flow.
     */
    public static void setLinkedAccountHandler(LinkedAccountHandler handler) {
        refreshHandler = handler;
    }

}
