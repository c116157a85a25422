package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.radio.spotify.SpotifyApiHelper;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

/**
 * Hosts SettingsFragment; the login intents open it with AUTO_LOGIN_TYPE so the fragment starts that login
 * (1 = Facebook, 2 = Twitter) and closes when it is done.
 */
public class SettingsActivity extends BaseActivity implements SettingsFragment.EmergencyContactListener {

	public static final String EXTRA_AUTO_LOGIN_TYPE = "AUTO_LOGIN_TYPE";

	public static Intent createIntent(Context context) {
		return new Intent(context, SettingsActivity.class);
	}

	public static Intent createFacebookLoginIntent(Context context) {
		return createIntent(context).putExtra(EXTRA_AUTO_LOGIN_TYPE, 1);
	}

	public static Intent createTwitterLoginIntent(Context context) {
		return createIntent(context).putExtra(EXTRA_AUTO_LOGIN_TYPE, 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt(EXTRA_AUTO_LOGIN_TYPE, getIntent().getIntExtra(EXTRA_AUTO_LOGIN_TYPE, -1));
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			Fragment fragment = Fragment.instantiate(this, SettingsFragment.class.getName(), args);
			trans.replace(R.id.content_frame, fragment, SettingsFragment.TAG);
			trans.commit();
		}
	}

	/**
	 * The Spotify row's login (request code 1337) returns here: its token is kept, the user's profile loaded, and the
	 * row shows "Log out".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1337) {
			AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
			if (response.getType() == AuthorizationResponse.Type.TOKEN) {
				PrefsRegistry.getAppPrefs().setSpotifyToken(response.getAccessToken());
				SpotifyApiHelper.loadUserProfile(getApplicationContext(), new SpotifyApiHelper.ProfileCallback() {
					@Override
					public void onSuccess() { }

					@Override
					public void onError(int status) { }
				});
				((SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG)).updateSpotifyButton();
			}
		}
	}

	/**
	 * The emergency contact row opens the FAQ screen, where the festival's contacts are listed.
	 */
	@Override
	public void onAction() {
		onClickFaq(null);
	}
}
