/*
 * Lets the user pick one app configuration from all stored ones, splitting them into upcoming and
 * previous groups by the date in each config's details. Upcoming configs are listed first, and a
 * single PREVIOUS CITIES header is inserted where the previous ones start. Picking a row stores
 * that config's app id in the preferences and starts the splash activity. Backing out stores a
 * fixed placeholder id instead.
 */
package com.bridania.master.promoter;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.adapter.AppListAdapter;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.adapter.SectionedAdapter.SectionFactory;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.util.FontResource;
import com.bridania.master.view.FestTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_list_activity);

		// On older platform versions ListView refuses addHeaderView once an adapter is set, so any
		// existing adapter is detached and put back around it.
		ListAdapter oldAdapter = null;
		if (getListAdapter() != null) {
			oldAdapter = getListAdapter();
			setListAdapter(null);
		}

		View header = LayoutInflater.from(this).inflate(R.layout.app_list_header_view2, getListView(), false);
		// The header carries no data and cannot be selected, so it never reaches onListItemClick.
		getListView().addHeaderView(header, null, false);

		if (oldAdapter != null) {
			setListAdapter(oldAdapter);
		}


		final List<AppConfiguration> configs = AppConfiguration.AppConfigurationTable.loadAll();

		List<AppConfiguration> upcoming = new ArrayList<AppConfiguration>();
		final List<AppConfiguration> previous = new ArrayList<AppConfiguration>();

		// This is one day (86400 seconds) before now, so a config counts as previous only when its
		// parsed date lies more than a day in the past.
		long currentTimestamp = (System.currentTimeMillis() / 1000) - 86400;

		for (AppConfiguration config : configs) {

			String dateString = config.details;
			// A range is reduced to its end date. "March 3-5, 2016" splits into "March 3" and "5,
			// 2016", keeps only the month word March, and becomes "March 5, 2016".
			String[] split = dateString.split("-");
			if (split.length > 1) {
				String monthAndDay = split[0].split(" ")[0];
				String year = split[1];
				dateString = monthAndDay + " " + year;
			}

			// Commas are dropped to fit the parse pattern, so "March 5, 2016" becomes "March 5
			// 2016".
			if (dateString.contains(",")) {
				dateString = dateString.replace(",", "");
			}

			try {
				// Text that fails to parse puts the config with the upcoming ones.
				Date date = new SimpleDateFormat("MMMM d y").parse(dateString);

				// Both sides are in seconds. The parsed date is midnight of that day in the
				// default time zone, and month names must match the default locale.
				if (date.getTime() / 1000 < currentTimestamp) { //old
					previous.add(config);
				} else { //new
					upcoming.add(config);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				upcoming.add(config);
			}
		}

		// When there are no configs, the list is set unsectioned.
		if (previous.size() == 0 && upcoming.size() == 0) {
			//no sections
			setListAdapter(new AppListAdapter(configs));
		} else {
			final List<AppConfiguration> combined = new ArrayList<AppConfiguration>();
			// Putting upcoming entries first and previous ones after leaves exactly one boundary
			// for the section header.
			combined.addAll(upcoming);
			combined.addAll(previous);

			AppListAdapter adapter = new AppListAdapter(combined);
			List<SectionFactory<AppConfiguration>> factories = new ArrayList<SectionFactory<AppConfiguration>>();
			factories.add(new SectionFactory<AppConfiguration>() {
				@Override
				public View createView(AppConfiguration view, View convertView) {
					//Header
					FestTextView header = new FestTextView(getApplicationContext());
					header.setText("PREVIOUS CITIES");
					header.setBackgroundResource(R.color.white);
					header.setTextColor(Color.parseColor("#666666"));
					header.setTextSize(12);
					header.setCustomTypeface(FontResource.ROBOTO_BOLD);
					header.setGravity(Gravity.CENTER);
					header.setPadding(24, 24, 24, 24);
					return header;
				}

				@Override
				public boolean isSectionStart(AppConfiguration previous, AppConfiguration current) {
					return isLater(previous, current);
				}

				private boolean isLater(AppConfiguration lhs, AppConfiguration rhs) {
					boolean later = false;
					try {
						// The header goes where the upcoming configs end and the previous ones begin.
						if (!previous.contains(lhs) && previous.contains(rhs)){
							later = true;
						}
					}catch(Exception e){
					}
					return later;
				}
			});
			setListAdapter(new SectionedAdapter<AppConfiguration>(adapter, factories));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		AppConfiguration config = (AppConfiguration) l.getItemAtPosition(position);

		PrefsRegistry.getConfig().setAppId(config.appId);

		Intent launchIntent = new Intent(this, ActivityLauncher.getSplashActivity());
		// The extras this activity was started with are passed on to the splash activity.
		launchIntent.putExtras(getIntent());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(launchIntent);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		PrefsRegistry.getConfig().setAppId(-999);
		super.onBackPressed();
	}
}
