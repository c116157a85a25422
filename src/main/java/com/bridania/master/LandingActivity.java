package com.bridania.master;

import android.os.Bundle;

import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.AppUtils;

public class LandingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		setTitle(R.string.landing_title);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Notification and special-launch handling run on every resume, not only on create, so an
        // intent delivered to an existing instance is still acted on.
        AppUtils.handleNotificationIntent(getIntent(), this);
		AppUtils.handleSpecialLaunch(getIntent(), this);

		// Send Analytics Event
		AnalyticsTracker.trackScreen(this, getString(R.string.analytics_screen_landing));
	}
}
