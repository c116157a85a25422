/*
 * Opens the seat-upgrade web page in a WebView after the AXS authentication check, sending the
 * current access token and the short client ID as extra request headers. Page start and finish
 * show and hide the shared progress bar, and every navigation stays inside the WebView.
 */
package com.belrelia.sdk.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.models.AccessToken;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.enums.AuthType;
import com.belrelia.sdk.ui.utilities.WebURLUtilities;

import java.util.HashMap;
import java.util.Map;

public class SeatUpgradesActivity extends BaseActivity {

    private static final String AXS_TOKEN = "axsToken";
    private static final String CLIENT_ID = "clientId";
    private WebView seatUpgradesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.belrelia.sdk.ui.R.layout.activity_seat_upgrades);
        seatUpgradesView = (WebView) findViewById(R.id.seat_upgrades_view);
        // Called after the WebView is bound, since every step inside depends on seatUpgradesView.
        showSeatUpgradesView();
    }

    /*
    Shows web view with dot com URL for providing seat upgrade option
     */
    private void showSeatUpgradesView() {

        Intent seatUpgradesIntent = new Intent(getApplicationContext(), SeatUpgradesActivity.class);
        boolean isAuthenticated = authenticateRedirectIntent(AuthType.AXS, seatUpgradesIntent);
        if (isAuthenticated) {
            // A fully transparent background lets the layout behind show until the page draws.
            seatUpgradesView.setBackgroundColor(0x00000000);
            seatUpgradesView.getSettings().setJavaScriptEnabled(true);

            seatUpgradesView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showProgressBar(R.id.progress_bar);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideProgressBar(R.id.progress_bar);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps every link loading inside this WebView instead of
                    // handing it to another app.
                    return false;
                }
            });
            // These headers go only with this first loadUrl request; getCurrentAccessToken() is
            // read directly, so a current token must exist once the auth check passes.
            Map<String, String> extraHeaders = new HashMap();
            extraHeaders.put(AXS_TOKEN, AccessToken.getCurrentAccessToken().accessToken);
            extraHeaders.put(CLIENT_ID, Settings.getInstance().getShortClientId());
            seatUpgradesView.loadUrl(WebURLUtilities.seatUpgradesURL(), extraHeaders);
        }
    }
}
