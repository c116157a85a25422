/*
 * Shows a web page in a WebView, taking the address and an optional action-bar title from the URL
 * and TITLE intent extras.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webview = (WebView) findViewById(R.id.webView);

        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            showWebView(url);
        }

        String title = getIntent().getStringExtra("TITLE");
        if ((getSupportActionBar() != null) && (title != null)) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void showWebView(String url) {
        // JavaScript is enabled before loading, so scripts on the page run.
        webview.getSettings().setJavaScriptEnabled(true);
        // Transparent background
        webview.setBackgroundColor(0);

        webview.setWebViewClient(new WebViewClient() {
            // The progress bar is shown at each page start and hidden at each finish, so redirects
            // show and hide it once per page.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar(R.id.progress_bar);
            }

            public void onPageFinished(WebView view, String url) {
                hideProgressBar(R.id.progress_bar);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefixes have no colon, so any address beginning with those letters matches.
                // Returning true keeps the WebView from loading them and starts no other handler
                // here, while every other link loads in this WebView.
                if (url.startsWith("mailto") || url.startsWith("tel")) {
                    return true;
                }
                return false;
            }
        });

        webview.loadUrl(url);
    }

}
