/*
 * Puts either the timeline web view or the timeline setup screen into the content frame. The web
 * view is shown only when the account prefs say the user has both opted in to and enabled the
 * timeline. Otherwise the setup fragment runs, and when it finishes it calls onOnboardingComplete,
 * which swaps in the web view. Back presses first step back through the web view's history.
 */
package com.bridania.master.timeline;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.api.ServerApi;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;

public class TimelineActivity extends BaseActivity implements TimelineSetupFragment.TimelineSetupListener {


    private TimelineWebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.livestory_title));

        boolean socialReady = PrefsRegistry.getAccountPrefs().isTimelineOptedIn();
        if (PrefsRegistry.getAccountPrefs().isTimelineEnabled() && socialReady) {

            // Its result is ignored; the web view is shown right after the call, without waiting
            // for it.
            ServerApi.fetchShareCode(TimelineActivity.this, new ServerApi.SuccessErrorCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            showWebViewFragment();
        } else {
            TimelineSetupFragment fragment = new TimelineSetupFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    private void showWebViewFragment() {
        webViewFragment = new TimelineWebViewFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, webViewFragment);
        transaction.commit();
    }

    @Override
    public final void onOnboardingComplete() {
        showWebViewFragment();
    }

    @Override
    public void onBackPressed() {
        boolean isBackPressHandled = false;

        // Null until the web view fragment has been shown, so on the setup screen back behaves as
        // usual.
        if (webViewFragment != null) {
            // let the web view go back in its history first
            if (webViewFragment.webView.canGoBack()) {
                webViewFragment.webView.goBack();
                isBackPressHandled = true;
            }
        }

        if (!isBackPressHandled) {
            super.onBackPressed();
        }
    }

}
