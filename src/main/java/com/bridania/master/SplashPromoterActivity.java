/*
 * Acts as the entry Activity that prepares launch state before handing off to the main splash
 * screen. onCreate copies notification and deep-link parameters into its own Intent extras, which
 * are later forwarded to the next Activity. It then branches on the app mode. Festival modes seed
 * the global ApplicationConfiguration row and run MapConfigurationTask, while promoter mode shows
 * a layout and runs ConfigLoaderTask. Both tasks finish on the main thread by starting the next
 * Activity and finishing this one; clearAppData wipes databases, social sessions and every
 * preference store.
 */
package com.bridania.master;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppUtils;
import com.debug.log.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SplashPromoterActivity extends AnalyticActivity {

	private static final String TAG = SplashPromoterActivity.class.getSimpleName();

	private ConfigLoaderTask configTask;
	private TextView splashText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the task root runs the start-up sequence; any other instance finishes at once
		// without touching state.
		if (!isTaskRoot()) {
			finish();

		} else {
			String notificationMessage = getIntent().getStringExtra("NOTIFICATION_MSG");
			if (notificationMessage != null && !"".equalsIgnoreCase(notificationMessage)) {
				putLaunchExtra("NOTIFICATION_MSG", notificationMessage);
			}

			// Query parameters of the data URI become extras. For a query of StageId=12, the
			// intent gets SPEACIAL_LAUNCH set to SPECIAL_LAUNCH_STAGE and SPEACIAL_LAUNCH_DATA set
			// to 12. Each match overwrites the same two keys, so the last recognised parameter
			// wins. AppId is instead written straight to config, and a non-numeric value is only
			// logged.
			String data = this.getIntent().getDataString();
			if (!TextUtils.isEmpty(data)) {
				try {
					URI dataUri = new URI(data);
					List<NameValuePair> values = URLEncodedUtils.parse(dataUri, "UTF-8");
					for (NameValuePair pair : values) {
						String name = pair.getName();
						String value = pair.getValue();

						if ("MapPinId".equals(name)) {
							putLaunchExtra("SPECIAL_LAUNCH_MAP", value);
						} else if ("StageId".equals(name)) {
							putLaunchExtra("SPECIAL_LAUNCH_STAGE", value);
						} else if ("ArtistId".equals(name)) {
							putLaunchExtra("SPECIAL_LAUNCH_ARTIST", value);
						} else if ("AppId".equals(name)) {
							try {
								PrefsRegistry.getConfig().setAppId(Integer.parseInt(value));
							} catch (NumberFormatException e) {
								Log.e(TAG, "Unable to parse AppId from URI.", e);
							}
						} else if ("pin".equals(name)) {
							putLaunchExtra("SPEACIAL_LAUNCH_EVENTBRITE", value);
						}
					}
				} catch (URISyntaxException e) {
					Log.e(TAG, "Unable to parse data as a URI.", e);
				}
			}

			GlobalPrefs preferences = PrefsRegistry.getConfig();

			GlobalPrefs.AppMode appMode = preferences.getAppMode();
			switch (appMode) {
				case FEST_APP:
				case FEST_TOUR:

					// The stored app ID is compared with the resource ID before it is overwritten.
					// A difference triggers a wipe of app data, the onboarding flag and the cache
					// directory. Failures while deleting the cache are swallowed so start-up
					// continues.
					int before = preferences.getAppId();
					preferences.setAppId(preferences.getResInteger(R.integer.GP_APP_ID));

					if (before != preferences.getAppId()) {
						clearAppData();
						PrefsRegistry.getConfig().setOnboardingComplete(false);
						Context ctx = this.getApplicationContext();

						try {
							File dir = ctx.getCacheDir();
							if (dir != null && dir.isDirectory()) {
								deleteRecursive(dir);
							}
						} catch (Exception ignored) {
						}
					}

					preferences.setLastMasterId(preferences.getResInteger(R.integer.GP_APP_ID));

					// Add the app we're running to the ApplicationConfiguration
					// table, if it does not already exist.
					AppConfiguration app = new AppConfiguration(preferences.getResInteger(R.integer.GP_APP_ID));
					Database db = DatabaseManager.getGlobalDatabase();
					Cursor check = null;
					// A failed query leaves check null, which counts as no row, so the insert is
					// still attempted.
					try {
						check = db.queryRows("ApplicationConfiguration",
								null,
								"AppID=?",
								new String[] { Long.toString(AppConfiguration.getAppId(app)) },
								null);
					} catch (SQLiteException e) {
						DebugLog.log(e);
					}

					boolean shouldInsert = true;
					if (check != null) {
						try {
							int count = check.getCount();

							if (count > 0) {
								shouldInsert = false;
							}

						} finally {
							check.close();
						}
					}

					// The row is inserted only when none with this AppID exists, so repeated
					// launches add no duplicates.
					if (shouldInsert) {
						ContentValues cv = new ContentValues();
						cv.put("AppID", AppConfiguration.getAppId(app));
						cv.put("Details", AppConfiguration.getDetails(app));
						cv.put("DisplayName", AppConfiguration.getDisplayName(app));
						cv.put("IsRemoved", AppConfiguration.isRemoved(app));
						cv.put("Logo", AppConfiguration.getLogo(app));
						cv.put("Package", AppConfiguration.getPackageName(app));
						cv.put("SortOrder", AppConfiguration.getSortOrder(app));
						cv.put("BackgroundDrawableName",
								AppConfiguration.getBackgroundDrawableName(app));
						cv.put("LogoDrawableName", AppConfiguration.getLogoDrawableName(app));
						cv.put("TextColor", AppConfiguration.getTextColor(app));

						db.insertRow("ApplicationConfiguration", cv);
					}

					// Runs on the main thread once MapConfigurationTask has applied the map
					// configuration. The original intent's extras, including the deep-link ones
					// set above, are forwarded, and the transition animation is suppressed.
					MapConfigurationTaskCallback task = new MapConfigurationTaskCallback() {
						@Override
						public void complete() {
							Intent intent = new Intent(SplashPromoterActivity.this, ActivityLauncher.getSplashActivity());
							intent.putExtras(SplashPromoterActivity.this.getIntent());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					};

					AppUtils.executeAsyncTask(new MapConfigurationTask(task), new Object[0]);
					break;

				case FEST_PROMOTER:

					// Data is cleared only when a previous master ID was recorded (not -999) and
					// it differs from the resource ID. A first launch, which still has -999, keeps
					// everything.
					if (preferences.getLastMasterId() != -999 && preferences.getLastMasterId() != preferences.getResInteger(R.integer.GP_APP_ID)) {
						clearAppData();

					}
					preferences.setLastMasterId(preferences.getResInteger(R.integer.GP_APP_ID));

					// The resource app ID is applied only while onboarding is enabled and not yet
					// complete; otherwise the app ID already stored is kept.
					if (!PrefsRegistry.getConfig().isOnboardingComplete()
							&& PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ONBOARDING_ENABLED)) {
						preferences.setAppId(preferences.getResInteger(R.integer.GP_APP_ID));
					}


					setContentView(R.layout.splash_activity);

					splashText = (TextView) findViewById(R.id.txtView_splashText);

					configTask = new ConfigLoaderTask();
					AppUtils.executeAsyncTask(configTask, new Object[0]);
					return;

				default:
					throw new RuntimeException("Unknown app mode: " + appMode.name());
			}
		}
	}

	/**
	 * Deletes children depth-first and stops at the first failure, then deletes the entry itself.
	 * It returns false as soon as any delete fails. A plain file skips the directory branch and is
	 * deleted directly.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			for (String aChildren : fileOrDirectory.list()) {
				boolean success = deleteRecursive(new File(fileOrDirectory, aChildren));
				if (!success) {
					return false;

				}
			}

		}

		return fileOrDirectory.delete();
	}

	/**
	 * Both keys live on this Activity's own intent, so a later call replaces the earlier pair.
	 * That intent's extras are what get copied onward.
	 */
	private void putLaunchExtra(String specialLaunch, String match) {
		getIntent().putExtra("SPEACIAL_LAUNCH", specialLaunch);
		getIntent().putExtra("SPEACIAL_LAUNCH_DATA", match);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// splashText is only assigned in promoter mode, so the null check covers the other modes;
		// the text is hidden when the spinner flag is on.
		if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_SPLASH_SPINNER_ENABLED) && splashText != null) {
			splashText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling a running ConfigLoaderTask stops its onPostExecute from starting activities
		// after this one is gone.
		if (configTask != null && configTask.getStatus() != AsyncTask.Status.FINISHED) {
			configTask.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * Ready only when the app ID is not -999 and loadById completes without an SQLiteException.
	 * Any other exception type propagates to the caller.
	 */
	private static boolean isDatabaseReady() {
		// Check to see if the local database will open successfully. If so, it
		// should be ok to launch the app.
		boolean isReady = false;
		GlobalPrefs prefs = PrefsRegistry.getConfig();
		if (prefs.getAppId() != -999) {
			try {
				AppConfiguration.AppConfigurationTable.loadById(prefs.getAppId());
				isReady = true;

			} catch (SQLiteException e) {
			}
		}

		return isReady;
	}

	/**
	 * Facebook and Twitter fragments are found or added first so their logout calls have an
	 * instance to act on. The proximity database is recreated only when its flag is on. All
	 * preference stores, including the config, are cleared last.
	 */
	private void clearAppData() {
		FacebookFragment.getOrAddFragment(getSupportFragmentManager());
		FacebookFragment.logOut2();

		TwitterFragment.findOrAdd(getSupportFragmentManager());
		TwitterFragment.logout();

		ModelCore.clearCaches();

		DatabaseManager.getActiveAppDatabase().recreateDatabase();
		if (PrefsRegistry.getAppPrefs().getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
			DatabaseManager.getProximityDatabase().recreateDatabase();
		}

		DatabaseManager.getUserDatabase().recreateDatabase();

		MapConfiguration.clearUpdateCache(this);

		PrefsRegistry.getAppPrefs().clearAll();
		PrefsRegistry.getConfig().clearAll();
		PrefsRegistry.getUserPrefs().clearAll();
		PrefsRegistry.getEventPrefs().clearAll();
		PrefsRegistry.getAccountPrefs().clearAll();
		PrefsRegistry.getSocialPrefs().clearAll();
		PrefsRegistry.getMapPrefs().clearAll();
		PrefsRegistry.getTourPrefs().clearAll();
		PrefsRegistry.getTicketPrefs().clearAll();
		PrefsRegistry.getLoginPrefs().clearAll();
		PrefsRegistry.getNotePrefs().clearAll();
	}

	private final class ConfigLoaderTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected final Void doInBackground(Object... params) {
			return loadConfigurations();
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);

			Intent intent;
			GlobalPrefs prefs = PrefsRegistry.getConfig();

			// An unreadable database forces the -999 ID, which sends the user to onboarding
			// instead of the splash.
			if (!isDatabaseReady()) {
				prefs.setAppId(-999);
			}

			if (prefs.getAppId() == -999) {
				Class<?> onboardingActivity = ActivityLauncher.getOnboardingActivity(SplashPromoterActivity.this.getApplicationContext());

				intent = new Intent(SplashPromoterActivity.this, onboardingActivity);
				intent.putExtras(SplashPromoterActivity.this.getIntent());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			} else {
				intent = new Intent(SplashPromoterActivity.this, ActivityLauncher.getSplashActivity());
				intent.putExtras(SplashPromoterActivity.this.getIntent());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		}

		private Void loadConfigurations() {
			// Bundled raw configurations are applied first so the global database has data even if
			// the download below fails. The server package then updates it, and any download or
			// parse error is only logged.
			ModelCore.getInstance().update(getResources().openRawResource(R.raw.application_configuration), DatabaseManager.getGlobalDatabase(), true);
			ModelCore.getInstance().update(getResources().openRawResource(R.raw.map_configuration), DatabaseManager.getGlobalDatabase(), true);

			// The URL is the configured server URL, then "/api/Fest.svc/packages/", then the
			// resource app ID.
			String url = PrefsRegistry.getConfig().getServerUrl() + "/api/Fest.svc/packages/" + PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_ID);

			try {
				InputStream is = AppUtils.maybeGunzip(AppUtils.downloadStream(url));

				// Attempt to update master package for local version
				ModelCore.getInstance().update(is, DatabaseManager.getGlobalDatabase(), true);

			} catch (Exception e) {
				Log.e(TAG, "Error retrieving master package!", e);
			}

			return null;
		}

	}

	private interface MapConfigurationTaskCallback {
		void complete();
	}

	private final class MapConfigurationTask extends AsyncTask<Object, Void, Void> {
		private MapConfigurationTaskCallback callback;

		private MapConfigurationTask(MapConfigurationTaskCallback callback) {
			this.callback = callback;
		}

		@Override
		protected final Void doInBackground(Object... arg0) {
			ModelCore.getInstance().update(getResources().openRawResource(R.raw.map_configuration), DatabaseManager.getGlobalDatabase(), true);

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			// A missing callback fails loudly on the main thread instead of leaving the screen
			// with no navigation.
			if (callback == null) {
				throw new IllegalStateException(
						"A valid instance of MapConfigurationTaskCallback must exist for MapConfigurationTask");
			}

			callback.complete();
		}
	}
}
