/*
 * Shows the onboarding layout and forwards taps on its login and signup buttons to an
 * OnboardingCallback. The callback is resolved at attach time: the parent fragment if it
 * implements the interface, otherwise the host activity. onViewCreated wires the click listener
 * and then binds the remaining views. onResume binds them again from the current root view, so
 * those fields always refer to the live view hierarchy.
 */
package com.bridania.master.appetize;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.view.FestButton;
import com.valtetro.android.config.SettingsConfig;

public class AppetizeOnboardingFragment extends Fragment {

	public interface OnboardingCallback {
		void onLoginRequested();
		void onOnboardingSignupRequested();
	}

	private OnboardingCallback callback;

	public static AppetizeOnboardingFragment newInstance() {
		return new AppetizeOnboardingFragment();
	}


	/**
	 * The parent fragment or host activity must implement OnboardingCallback, or attaching fails with
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			final Fragment parent = getParentFragment();
			// The parent is preferred, so when AppetizeOnboardingRootFragment nests this fragment,
			// navigation stays in its child fragment manager. When AppetizeActivity hosts this
			// fragment directly, the activity is used instead.
			callback = (OnboardingCallback) (parent instanceof OnboardingCallback ? parent : activity);
		} catch (ClassCastException e) {
			// Rethrown with the host activity's name so the crash says which class lacks the
			// interface.
			throw new ClassCastException(activity.toString() + " must implement Callback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.appetize_onboarding, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loginButton = (FestButton) view.findViewById( R.id.appetize_onboarding_login );
		signupButton = (FestButton) view.findViewById( R.id.appetize_onboarding_signup );

		final AppPreferences pref = PrefsRegistry.getAccountPrefs();
		SettingsConfig settings = new SettingsConfig();
		settings.setApiToken( pref.getResString(R.string.APPETIZE_API_KEY ) );
		settings.setUseStagingServer( pref.getResBoolean(R.bool.APPETIZE_IS_USING_STAGE_API) );

		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The click is routed by view id, so one listener instance serves both buttons it
				// is set on.
				final int id = view.getId();
				if ( id == R.id.appetize_onboarding_login ) {
					callback.onLoginRequested();
				} else if ( id == R.id.appetize_onboarding_signup ) {
					callback.onOnboardingSignupRequested();
				} else if ( id == R.id.appetize_onboarding_skip ) {
					final OnboardingCallback skipCallback = callback;
				}
			}
		};

		loginButton.setOnClickListener(listener);
		signupButton.setOnClickListener(listener);

		bindViews(view);
	}

	Button skipButton;

	@Override
	public void onResume() {
		super.onResume();

		// getView returns the view built in onCreateView, so bindViews looks up the same ids again
		// on every resume.
		final View parent = getView();
		bindViews(parent);
	}

	LinearLayout buttonContainer;
	TextView successText;
	FestButton loginButton;
	FestButton signupButton;

	/**
	 * Each lookup yields null if the layout lacks that id, and a view of the wrong type fails the
	 * cast.
	 */
	private void bindViews(View parent) {
		buttonContainer = (LinearLayout) parent.findViewById( R.id.appetize_onboarding_button_container );
		successText = (TextView) parent.findViewById( R.id.appetize_onboarding_success_text );
		skipButton = (Button) parent.findViewById(R.id.appetize_onboarding_skip);
	}

}
