/*
 * Shows the weather screen. On first creation it adds a WeatherFragment to the content frame and
 * hides the navigation drawers. The sponsor menu is added only when the account prefs flag is set.
 * Banner clicks come back from the fragment through WeatherFragment.ClickListener.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;

public class WeatherActivity extends BaseActivity implements WeatherFragment.ClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDrawersEnabled(false);

		setTitle(R.string.weather_title);

        // After recreation the fragment manager restores the fragment it already holds, so it is
        // only added when there is no saved state; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, Fragment.instantiate(this, WeatherFragment.class.getName()));
            transaction.commit();
        }

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = new MenuInflater(this);

        if (PrefsRegistry.getAccountPrefs().isShowSponsorActionbarMenu()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        // Returning true still shows the options menu when the sponsor flag is off and nothing was
        // inflated.
        return true;
    }

	@Override
	public void onClickWeatherUnderground(View v) {
        // The click is logged as an analytics event before the view is passed to onClickWeb.
        AnalyticsTracker.trackEventWithLabel(v.getContext(), getString(R.string.analytics_category_weather), getString(R.string.analytics_action_click), getString(R.string.analytics_label_click));
		onClickWeb(v);
	}
}
