/*
 * Shows the Appetize onboarding screens in the R.id.appetize_act container and switches between
 * them when the hosted fragments report progress through their callback interfaces. onCreate reads
 * the API key from the account preferences, initializes SessionManager and then picks the first
 * screen. Devices without Bluetooth LE get only the not-supported screen. A logged-in user with a
 * stored card goes to the logged-in screen, a logged-in user without one goes to card details, and
 * anyone else starts at onboarding. From there, onboarding leads to login or signup, signup leads
 * to card details, saving a card leads to the logged-in screen, and logging out leads back to
 * login.
 */
package com.bridania.master.appetize;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.appetize.login.AppetizeLoggedInFragment;
import com.bridania.master.appetize.login.AppetizeLoginFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;
import com.bridania.master.appetize.signup.AppetizeSignupFragment;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.valtetro.android.SessionManager;
import com.valtetro.android.config.SettingsConfig;
import com.valtetro.android.data.User;

/**
 * Activity which handles Appetize's onboarding.
 */
public class AppetizeActivity extends BaseActivity
	implements AppetizeOnboardingFragment.OnboardingCallback,
		AppetizeLoggedInFragment.LoggedInCallback,
		AppetizeLoginFragment.LoginCallback,
		AppetizeCardDetailFragment.Callback,
		AppetizeSignupFragment.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appetize_activity);
		setTitle( getString(R.string.appetize_title) );

		final AppPreferences pref = PrefsRegistry.getAccountPrefs();
		final String apiKey = pref.getResString(R.string.APPETIZE_API_KEY);
		SettingsConfig settings = new SettingsConfig();
		settings.setApiToken( apiKey );
		settings.setUseStagingServer(pref.getResBoolean(R.bool.APPETIZE_IS_USING_STAGE_API));

		// Runs before any screen is attached, using the same key read from the account preferences
		// above.
		SessionManager.initialize(this, apiKey);


		//	Check for the device's capability to support Bluetooth Low Energy
		final PackageManager pkgManager = getPackageManager();
		// The early return means a device without Bluetooth LE never reaches the login-state
		// checks, so no other screen is chosen.
		if ( !pkgManager.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) ) {
			final FragmentManager manager = getSupportFragmentManager();
			final FragmentTransaction transact = manager.beginTransaction();
			transact.replace( R.id.appetize_act, AppetizeNotSupportedFragment.newInstance() );
			transact.commit();
			return;
		}

		// A logged-in user is routed by hasStoredUser: with a card on file they skip straight to
		// the logged-in screen, otherwise they must enter card details first.
		if ( User.isLoggedIn(this) ) {
			if ( hasStoredUser() ) {
				showLoggedInScreen();
			}
			else {
				showCardDetailScreen();
			}

		}
		else {
			final FragmentManager manager = getSupportFragmentManager();
			final FragmentTransaction transact = manager.beginTransaction();
			transact.replace( R.id.appetize_act, AppetizeOnboardingFragment.newInstance() );
			transact.commit();
		}


	}

	/**
	 * Each show helper replaces whatever occupies R.id.appetize_act and commits without
	 * addToBackStack, so no transaction from these helpers adds a back stack entry.
	 */
	private void showLoggedInScreen() {
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transact = manager.beginTransaction();
		transact.replace( R.id.appetize_act, AppetizeLoggedInFragment.newInstance() );
		transact.commit();
	}

	private void showLoginScreen() {
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transact = manager.beginTransaction();
		transact.replace( R.id.appetize_act, AppetizeLoginFragment.newInstance() );
		transact.commit();
	}

	private void showSignupScreen() {
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transact = manager.beginTransaction();
		transact.replace( R.id.appetize_act, AppetizeSignupFragment.newInstance() );
		transact.commit();
	}

	private void showCardDetailScreen() {
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transact = manager.beginTransaction();
		transact.replace( R.id.appetize_act, AppetizeCardDetailFragment.newInstance() );
		transact.commit();
	}

	/**
	 * True only when the User built from this context has a credit card that is neither null nor
	 * empty. For example, an empty string returns false and sends the user to card details.
	 */
	private boolean hasStoredUser() {
		final User user = new User(this);
		String cc = user.getCreditCard();
		return cc != null && !cc.isEmpty();
	}

	@Override
	public final void onSupportRequested() {
		// Opens a send chooser addressed to the support address from resources. The array form is
		// needed because EXTRA_EMAIL takes a list of recipients.
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ getString(R.string.appetize_support_email) });
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(sendIntent);
	}

	@Override
	public final void onSignupRequested() {
		showSignupScreen();
	}

	@Override
	public final void onLoginRequested() {
		showLoginScreen();
	}

	@Override
	public final void onOnboardingSignupRequested() {
		showSignupScreen();
	}

	@Override
	public final void onLoginSucceeded() {
		// Uses the same stored-card routing as onCreate, so a user who logs in without a card on
		// file is sent to card details.
		getSupportFragmentManager().popBackStack();
		if ( hasStoredUser() ) {
			showLoggedInScreen();
		}
		else {
			showCardDetailScreen();
		}
	}

	@Override
	public final void onSignupComplete() {
		getSupportFragmentManager().popBackStack();
		// A newly signed-up user never has a card yet, so card details follow unconditionally.
		showCardDetailScreen();
	}

	@Override
	public final void onCardSaved() {
		getSupportFragmentManager().popBackStack();
		showLoggedInScreen();
	}

	@Override
	public final void onLoggedOut() {
		// Logging out returns to the login screen, not to the onboarding screen.
		showLoginScreen();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
