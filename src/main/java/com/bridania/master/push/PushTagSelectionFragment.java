/*
 * Lets the user switch push notifications on or off, register or unregister single tags and, in
 * the settings header, change the on-site and GARMEVEL notification settings. When the view is
 * created it builds a header, sets the toggles from the saved settings and syncs tags in the
 * background. Once the sync is done, ModelCore.loadAsync is given this fragment as its link. A
 * SelectionState object is shared with the adapter, and every tag toggle leads back to
 * refreshTags. Saving stores the push flag, starts device registration, checks Bluetooth and
 * permissions for on-site mode and stores the GARMEVEL choice.
 */
package com.bridania.master.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.garmevel.GarmevelController;
import com.bridania.master.model.TagModel;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.modelcore.cache.ModelNode.ModelNodeLink;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.PushRegistration;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for choosing push tags and the push, on-site and GARMEVEL settings. Tag data reaches it
 * through the ModelNodeLink callbacks, getParent and then detachChild.
 */
public class PushTagSelectionFragment extends BaseFragment implements ModelNodeLink {
	public static final String TAG = PushTagSelectionFragment.class.getSimpleName();
	public static final String KEY_ON_SITE_MODE = "on_site_mode";
	public static final String KEY_SHOW_ONBOARDING_HEADER = "show_onboarding_header";
	
	/**
	 * When true, every shown tag is forced to registered, and the header without on-site and
	 * GARMEVEL rows is used.
	 */
	protected boolean showOnboardingHeader;
	protected boolean onSiteMode, garmevelEnabled;
	/**
	 * After getParent runs, this is the same list object as selectionState.tags.
	 */
	protected ArrayList<TagModel> tags;
	
	public interface FinishCallback {
		void onFinishRequested();
	}

	/**
	 * Instances made here always show the onboarding header. The activity passes no header flag,
	 * so there the choice depends on the host activity's type.
	 */
	public static PushTagSelectionFragment newInstance() {
		Bundle args = new Bundle();
		args.putBoolean(KEY_SHOW_ONBOARDING_HEADER, true);
		
		PushTagSelectionFragment f = new PushTagSelectionFragment();
		f.setArguments(args);
		return f;
	}

	protected FinishCallback finishListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every finishing path on save goes through this host callback.
		finishListener = getActivityAs(FinishCallback.class);
	}

	private ListView tagListView;
	protected LinearLayout headerLayout;
	protected ViewGroup headerContainer;
	protected PushTagSelectionFragment.SelectionState selectionState;
	protected FestToggle pushStatusToggle;
	protected View onSiteStatusButton;
	protected View garmevelSettingsToggle;
	protected Button gpsStatusButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.push_tag_selection_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Bundle args = getArguments();
		// Falls back to false when the key is absent.
		onSiteMode = BundleUtils.getOrDefault(KEY_ON_SITE_MODE, false, args);
		// This is read once per view. Save checks the account setting again before storing an
		// opt-in.
		garmevelEnabled = PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled();

		// An explicit argument takes priority. Otherwise the onboarding header is shown only
		// inside an onboarding activity.
		showOnboardingHeader = BundleUtils.getOrDefault(KEY_SHOW_ONBOARDING_HEADER,
				getActivity() instanceof BaseOnboardingActivity, args);

		FragmentActivity activity = getActivity();
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		// The settings header carries the on-site and GARMEVEL rows. The onboarding header has
		// neither, so those toggles stay null in that mode.
		if( ! showOnboardingHeader ) {
			//initialize header container
			headerContainer = (ViewGroup) inflater.inflate(R.layout.push_notifications_header, null, false);

			//get on site views
			View onSiteWrapper = headerContainer.findViewById(R.id.push_tag_on_site_wrapper);

			// The on-site row is visible only when the account's beacon framework flag is on.
			if( PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_BEACON_FRAMEWORK_ENABLED) ) {
				onSiteWrapper.setVisibility(View.VISIBLE);
			} else {
				onSiteWrapper.setVisibility(View.GONE);
			}

			View garmevelSettingWrapper = headerContainer.findViewById(R.id.push_tag_settings_garmevel_wrapper);

			if(PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled()){
				garmevelSettingWrapper.setVisibility(View.VISIBLE);
			}else{
				garmevelSettingWrapper.setVisibility(View.GONE);
			}
		} else {
			//inflate onboarding header
			headerContainer = (ViewGroup) inflater.inflate(R.layout.push_tag_selection_header, null, false);
		}
		
		headerLayout = (LinearLayout) view.findViewById(R.id.header);
		gpsStatusButton = (Button) headerContainer.findViewById(R.id.gps_notification_status);
		tagListView = (ListView) view.findViewById(R.id.push_tag_list_view); 
		// The chosen header goes into the fixed header area above the list, not into the list
		// itself.
		headerLayout.addView(headerContainer);

		// Master push switch, set from the saved push setting. It is written back only when Save
		// is pressed.
		pushStatusToggle = (FestToggle)view.findViewById(R.id.push_tag_status_btn);

		if (PrefsRegistry.getConfig().isPushEnabled()) {
			pushStatusToggle.setChecked(true);
		} else {
			pushStatusToggle.setChecked(false);
		}

		// A placeholder, so that refreshTags and a new adapter never see null before getParent
		// fills it. It starts with zero tags.
		selectionState = new PushTagSelectionFragment.SelectionState();
		// A new list view needs its own adapter, so the one from an earlier view is dropped.
		adapter = null;
		// Passed to loadAsync, so loaded tags arrive through this fragment's ModelNodeLink
		// methods.
		this.dataCallback = this;
		
		// The on-site toggle is wired only in on-site mode. Otherwise onSiteStatusButton stays
		// null.
		if (onSiteMode) {
			onSiteStatusButton = headerContainer.findViewById(R.id.push_tag_on_site_status_btn);
			
			if(onSiteStatusButton != null) {
				setClickListeners(R.id.push_tag_on_site_status_btn);
				((FestToggle)onSiteStatusButton).setChecked(PrefsRegistry.getConfig().isOnSiteNotificationsEnabled());
			}
		}
		
		if (garmevelEnabled) {
			garmevelSettingsToggle = headerContainer.findViewById(R.id.garmevel_settings_toggle);
			
			if (garmevelSettingsToggle != null) {
				setClickListeners(R.id.garmevel_settings_toggle);
				((FestToggle)garmevelSettingsToggle).setChecked(PrefsRegistry.getAccountPrefs().isGarmevelNotificationsEnabled());
			}
		}
		
		View onBoardingHolder = headerContainer.findViewById(R.id.push_tag_selection_header_onboarding_holder);
		
		if (onBoardingHolder != null) {
			onBoardingHolder.setVisibility(showOnboardingHeader ? View.VISIBLE : View.GONE);
		}
			
		// One onClick handles every button. The select-all row and the master switch share a
		// single branch.
		setClickListeners(R.id.push_tag_save_btn);
		setClickListeners(R.id.push_tag_save_selection_btn);
		setClickListeners(R.id.gps_notification_status);
		setClickListeners(R.id.push_tag_select_all_container);
		setClickListeners(R.id.push_tag_status_btn);

		// The label differs between onboarding and settings.
		Button saveButton = (Button) getView().findViewById(R.id.push_tag_save_btn);
		if( showOnboardingHeader ) {
			saveButton.setText(R.string.onboarding_save);
		} else {
			saveButton.setText(R.string.onboarding_settings_save);
		}

		if(getActivity() != null) {
			FragmentActivity fa = getActivity();

			// Tags are loaded only after the background tag sync reports that it is finished. With
			// no activity, nothing is synced or loaded.
			PushRegistration.TagSyncTask tst = new PushRegistration.TagSyncTask(fa, new PushRegistration.TagsCallback() {
				@Override
				public void onFinished() {
					ModelCore.getInstance().loadAsync(TAG, dataCallback);
				}
			});

			AppUtils.executeAsyncTask(tst);
		}
	}
	
	protected boolean allSelected = false;
	/**
	 * Created once in detachChild, and reset to null whenever the view is rebuilt.
	 */
	private BaseAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume, so the master switch follows registrations changed elsewhere.
		refreshTags();
	}

	@Override
	public void onClick(View view) {

		/*
		 * Handle the following click events:
		 * - Save button
		 * - Select All
		 * - Push Status Toggle
		 * - GPS status button
		 * - On-Site status button
		 * - GARMEVEL settings toggle
		 */

		if (view.getId() == R.id.push_tag_save_btn) {
			// Save button
			if (getActivity() != null) {
				// Registration runs before the push flag is saved. The device task starts only
				// when the returned token is non-empty.
				String gcmToken = PushRegistration.register(getActivity());

				PrefsRegistry.getConfig().setPushEnabled(pushStatusToggle.checked);
				
				if (!gcmToken.isEmpty() ) {

					FragmentActivity fa = getActivity();
					PushRegistration.DeviceRegistrationTask drt = new PushRegistration.DeviceRegistrationTask();

					AppUtils.executeAsyncTask(drt);
				}

				// Sends one analytics event per registered tag, labelled with the tag's name.
				for (TagModel tagModel : TagModel.getRegisteredTags()) {
					AnalyticsTracker.trackEventWithLabel(
							getActivity(), getString(R.string.analytics_category_push_notifications),
							getString(R.string.analytics_action_register_tag), tagModel.name);
				}
			}
			
			// If the on-site toggle is off, or the beacon framework is off, the setting is cleared
			// and the screen finishes at once. Turning it on needs both Bluetooth and location
			// permission before it is stored.
			if (onSiteMode) {
				if(!((FestToggle)onSiteStatusButton).checked
					|| !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_BEACON_FRAMEWORK_ENABLED)) {
					PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(false);
					finishListener.onFinishRequested();
				}else{
					// With Bluetooth off a dialog is shown. Cancel flips the checked on-site
					// toggle back off, and the positive button asks the system to turn Bluetooth
					// on.
					if(!AppUtils.isBluetoothEnabled()){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						builder.setMessage(getString(R.string.onsite_bluetooth_message))
								.setTitle(getString(R.string.onsite_bluetooth_enable));

						builder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toggleChecked((FestToggle)onSiteStatusButton);
							}
						});

						builder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);

								// A background thread polls until Bluetooth reports enabled. Then,
								// on the UI thread, it shows a toast and, if location is granted,
								// stores the setting, refreshes the proximity rules and finishes.
								Thread activationThread = new Thread( new Runnable() {
									@Override
									public void run() {

										Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

										boolean bluetoothEnabled = AppUtils.isBluetoothEnabled();

										// loops until Bluetooth is enabled
										while(!bluetoothEnabled) {

											bluetoothEnabled = AppUtils.isBluetoothEnabled();
										}

										// if activity is valid execute UI thread task
										if(getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getActivity(), getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();

													if(PermissionUtils.hasLocationPermission(getActivity())) {
														PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
														ProximityManager.refreshRules();
														finishListener.onFinishRequested();
													}
												}
											});
										}
									}
								});

								activationThread.start();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();

					}

					// This also runs right after the dialog is shown. Bluetooth is still off at
					// that point, so the check fails and only the dialog path can finish.
					if(AppUtils.isBluetoothEnabled() && PermissionUtils.hasLocationPermission(getActivity().getApplicationContext())) {

						PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
						ProximityManager.init(getActivity().getApplicationContext());
						finishListener.onFinishRequested();
					}
				}
			} else {
				// Outside on-site mode, save finishes here. The GARMEVEL setting below is still
				// written in the same call, after the finish request.
				finishListener.onFinishRequested();
			}

			// The GARMEVEL toggle exists only in the settings header, so it is read only when that
			// header is showing.
			if(garmevelEnabled && !showOnboardingHeader){

				// Opting in also needs GARMEVEL to still be enabled for the account. Otherwise the
				// opt-in is cleared.
				if(((FestToggle)garmevelSettingsToggle).checked && PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled()) {

					PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(true);
					// The controller is started with the account's presence flag.
					GarmevelController.start(getActivity().getApplication(), PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence());

				}else{

					PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(false);
				}
			}
		}
		else if (view.getId() == R.id.push_tag_select_all_container ||
				view.getId() == R.id.push_tag_status_btn) {
			// allSelected flips for both views, but onToggleClicked only acts when the clicked
			// view is a FestToggle.
			allSelected = !allSelected;
			onToggleClicked(view);
		}
		else if (view.getId() == R.id.gps_notification_status) {

		    // Opens the system location settings screen.
		    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		else if(view.getId() == R.id.push_tag_on_site_status_btn) {

			// Turning on-site on with location permission flips the toggle now. Without the
			// permission, code 100 is requested and the result handler sets the toggle. Turning it
			// off needs no check.
			if(!((FestToggle)onSiteStatusButton).checked) {

				if(PermissionUtils.hasLocationPermission(getActivity())) {

					toggleChecked((FestToggle) onSiteStatusButton);
				}else{

					List<String> deniedPermissionNames = new ArrayList<>();
					List<String> deniedPermissions = new ArrayList<>();

					// Location is requested only when the beacon or geofence framework is on.
					// Otherwise nothing is asked and the toggle stays off.
					if(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_BEACON_FRAMEWORK_ENABLED)
							|| PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED)) {

						if(addDeniedPermission(deniedPermissions, Manifest.permission.ACCESS_FINE_LOCATION)) {

							deniedPermissionNames.add("Location");
						}
					}

					// The names list grows together with the permissions list, so the request goes
					// out only when at least one permission is missing.
					if(deniedPermissions.size() > 0 && deniedPermissionNames.size() > 0) {

						requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 100);
					}

				}

			}else{

				toggleChecked((FestToggle)onSiteStatusButton);
			}
		}
		else if(view.getId() == R.id.garmevel_settings_toggle){

			// Turning GARMEVEL on needs microphone permission, plus location when GARMEVEL location is
			// enabled. Missing permissions are requested with code 101 (location and audio) or 102
			// (audio only).
			if(!((FestToggle)garmevelSettingsToggle).checked) {

				// The first branch needs presence plus both permissions, and the second needs no
				// presence and audio only. Any other case, including the framework being off,
				// falls through to the request branch.
				if(PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled()
					&& PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence()
						&& PermissionUtils.hasAudioPermission(getActivity())
						&& PermissionUtils.hasLocationPermission(getActivity())) {

					toggleChecked((FestToggle)garmevelSettingsToggle);
				}
				else if(PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled()
						&& !PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence()
						&& PermissionUtils.hasAudioPermission(getActivity())) {

					toggleChecked((FestToggle)garmevelSettingsToggle);
				}else{

					List<String> deniedPermissionNames = new ArrayList<>();
					List<String> deniedPermissions = new ArrayList<>();

					// The permissions requested follow the presence flag, so the code sent matches
					// what onRequestPermissionsResult checks for it.
					if(PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence()) {

						if(addDeniedPermission(deniedPermissions, Manifest.permission.ACCESS_FINE_LOCATION)) {

							deniedPermissionNames.add("Location");
						}

						if(addDeniedPermission(deniedPermissions, Manifest.permission.RECORD_AUDIO)) {

							deniedPermissionNames.add("Microphone");
						}

						if(deniedPermissions.size() > 0 && deniedPermissionNames.size() > 0) {

							requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 101);
						}

					}else{

						if(addDeniedPermission(deniedPermissions, Manifest.permission.RECORD_AUDIO)) {

							deniedPermissionNames.add("Microphone");
						}

						if(deniedPermissions.size() > 0 && deniedPermissionNames.size() > 0) {

							requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 102);
						}
					}
				}
			}else{

				toggleChecked((FestToggle)garmevelSettingsToggle);
			}

		}
	}

	/**
	 * Flips the checked state. A null toggle is ignored, which covers a header that lacks the row.
	 */
	protected static void toggleChecked(FestToggle toggle) {
		if(toggle != null) {
			if (toggle.checked)
				toggle.setChecked(false);
			else
				toggle.setChecked(true);
		}
	}
	
	/**
	 * Adds the permission only when it is not granted, and reports whether it was added.
	 */
	private boolean addDeniedPermission(List<String> deniedPermissions, String permission) {

		boolean isAdded = false;

		if(ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {

			deniedPermissions.add(permission);
			isAdded = true;
		}

		return isAdded;
	}

	/**
	 * Sets every shown tag to the switch's new state, then refreshes. For example, switching off
	 * unregisters all shown tags.
	 */
	private void onToggleClicked(View view) {
		if(view instanceof FestToggle) {
			FestToggle toggle = (FestToggle)view;
			toggle.setChecked(!toggle.checked);

			for(TagModel tag : selectionState.tags)
				tag.setRegistered(toggle.checked);

			refreshTags();
		}
	}

	protected final void refreshTags() {
		
		String filter = PrefsRegistry.getConfig().getPushNotificationPrefix();
		boolean filtering = ! TextUtils.isEmpty(filter);
		List<TagModel> result = TagModel.getRegisteredList();

		if (filtering) {
			// Stores the current prefix, so rows strip it from their names.
			selectionState.query = filter;

			for (TagModel tag : result) {
				tag.name.startsWith(filter);
			}
		} else {
			int tagCount = result.size();
		}

		// Turns the master switch on when any shown tag is registered. This never turns it off, so
		// unregistering the last tag leaves the switch as it was.
		for (TagModel tag : selectionState.tags) {
			if (tag.isRegistered) {
				pushStatusToggle.setChecked(true);
				break;
			}
		}

		// Stays null until detachChild receives a non-empty tag list.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	protected ModelNodeLink dataCallback;

	/**
	 * Rebuilds the shown list from all tags. With a prefix, only names that start with it are
	 * kept: prefix "news_" keeps "news_sport" and drops "sport". In onboarding each kept tag is
	 * marked registered. The current selectionState is filled in place and returned.
	 */
	@Override
	public final ModelNode getParent() {
		// The cast requires TagModel.getAll to return an ArrayList. Any other List type throws
		// ClassCastException.
		ArrayList<TagModel> all = (ArrayList<TagModel>) TagModel.getAll();
		ArrayList<TagModel> fil = new ArrayList<TagModel>( all.size() );

		String filter = PrefsRegistry.getConfig().getPushNotificationPrefix();
		boolean filtering = ! TextUtils.isEmpty(filter);

		if (filtering) {
			this.selectionState.query = filter;

			for (TagModel tag : all) {
				if(tag.name.startsWith(filter)) {

					// no tags should be unregistered when in onboarding
					if(showOnboardingHeader) {
						tag.setRegistered(true);
					}

					fil.add(tag);
				}
			}
		} else {

			for (TagModel tag : all) {

				// no tags should be unregistered when in onboarding
				if(showOnboardingHeader) {
					tag.setRegistered(true);
				}

				fil.add(tag);
			}

		}

		this.selectionState.filtering = filtering;
		this.selectionState.tags = fil;
		this.tags = fil;

		return this.selectionState;
	}

	/**
	 * Attaching rebuilds the state exactly as getParent does.
	 */
	@Override
	public final ModelNode attachChild(ModelNode node) {
		return this.getParent();
	}

	/**
	 * Returns early when the fragment is detached. The given node becomes the current state. The
	 * adapter is created and bound only for the first non-empty list. Later calls replace the
	 * fragment's state, but an existing adapter keeps reading the object it was built with.
	 */
	@Override
	public final void detachChild(ModelNode node) {
		if (getActivity() == null)
			return;

		// The node must be a SelectionState; any other ModelNode throws here.
		SelectionState selectionState = (SelectionState) node;
		this.selectionState = selectionState;

		if (this.adapter == null && selectionState.tags.size() > 0) {
			this.adapter = new PushTagAdapter(this, selectionState, new RefreshCallback() {
				public void onChanged() {
					refreshTags();
				}
			});

			this.tagListView.setAdapter(adapter);

			refreshTags();
		}
	}

	public static interface RefreshCallback {
		void onChanged();
	}


	private void showLocationDeniedMessage() {

		Snackbar.make(getView(), R.string.location_permission_denied, Snackbar.LENGTH_SHORT)
				.show();
	}

	private void showMicrophoneDeniedMessage() {

		Snackbar.make(getView(), R.string.microphone_permission_denied, Snackbar.LENGTH_SHORT)
				.show();
	}

	/**
	 * An empty result array means the request was interrupted, and it is ignored. The codes match
	 * the requests in onClick: 100 on-site, 101 GARMEVEL with location, 102 GARMEVEL audio only.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		if(grantResults.length > 0) {

			switch (requestCode) {
				case 100:

					// The saved permission state is checked again instead of reading grantResults,
					// and the toggle is set only when location is granted.
					if(!PermissionUtils.hasLocationPermission(getActivity())) {

						showLocationDeniedMessage();
					}else{

						((FestToggle)onSiteStatusButton).setChecked(true);
					}

					break;
				case 101:

					// If both are missing, one combined message is shown. Otherwise the first
					// missing permission is reported, location before microphone.
					if(!PermissionUtils.hasLocationPermission(getActivity()) && !PermissionUtils.hasAudioPermission(getActivity())) {

						Snackbar.make(getView(), R.string.multiple_permissions_denied, Snackbar.LENGTH_SHORT)
								.show();
					}
					else if(!PermissionUtils.hasLocationPermission(getActivity())) {

						showLocationDeniedMessage();
					}
					else if(!PermissionUtils.hasAudioPermission(getActivity())) {

						showMicrophoneDeniedMessage();
					}else{

						((FestToggle)garmevelSettingsToggle).setChecked(true);
					}

					break;
				case 102:

					if(!PermissionUtils.hasAudioPermission(getActivity())) {

						showMicrophoneDeniedMessage();
					}else{

						((FestToggle)garmevelSettingsToggle).setChecked(true);
					}

					break;
				default:
					// Any other request code goes to the base class.
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

	}

	/**
	 * Mutable holder handed to ModelCore as a ModelNode. Its defaults are an empty query,
	 * filtering off and no tags, so the adapter counts zero rows until loading fills it.
	 */
	public final class SelectionState implements ModelNode {
		public String query = "";
		public boolean filtering = false;
		public ArrayList<TagModel> tags = new ArrayList<TagModel>();
	}

}
