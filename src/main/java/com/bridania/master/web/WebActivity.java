/*
 * Host activity that reads a URL, an optional title and a zoom flag from its launch extras and
 * sets drawer mode from global prefs. It then adds one WebFragment to the content frame, or keeps
 * the fragment the framework restored after recreation. Back presses go to that fragment first.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.BundleUtils;

/**
 * Activity hosting a {@link WebFragment}.
 */
public class WebActivity extends BaseActivity {
	private WebFragment fragment;

    /**
     * No "show_zoom" extra is set here, so activities launched through this intent get the plain
     * fragment without zoom controls.
     */
    public static Intent createIntent(Context context, String webUrl, String webTitle){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebFragment.EXTRA_WEBVIEW_FRAGMENT_URL, webUrl);
        intent.putExtra("title_string", webTitle);
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (PrefsRegistry.getConfig().getMenuMode() == GlobalPrefs.MenuMode.SLIDEIN) {
            setDrawersEnabled(true);
        } else {
            setDrawersEnabled(false);
        }

		Bundle extras = getIntent().getExtras();

		// The URL extra is read with getRequired, while the title falls back to an empty string
		// and the zoom flag to false.
		String webUrl 	= (String) BundleUtils.getRequired(WebFragment.EXTRA_WEBVIEW_FRAGMENT_URL, extras);
		String titleStr = BundleUtils.getOrDefault("title_string", "", extras);
		boolean showZoom = BundleUtils.getOrDefault("show_zoom", false, extras);

		setTitle(titleStr);

		// After recreation the framework has already restored the fragment. Returning here avoids
		// adding a second copy on top of it, and a new fragment is built only if none was found.
		if (savedInstanceState != null) {
			fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null) {
				return;
			}
		}

		if (showZoom) {
            fragment = WebFragment.newInstanceWithZoom(titleStr, webUrl);
        } else {
            fragment = WebFragment.newInstance(titleStr, webUrl);
        }

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content_frame, fragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// The fragment consumes back first, by closing a fullscreen view or going back in page
		// history. The activity handles back itself only when the fragment returns false.
		if(!fragment.handleBackPress())
			super.onBackPressed();
	}
}
