/*
 * Collects an email and password, validates them locally and calls SessionManager.logIn with the
 * configured venue id, reporting success to a LoginCallback. Where that callback comes from
 * depends on a config flag. When the flag is set, onAttach takes it from the host activity via
 * requireHost. Otherwise onViewCreated passes the parent fragment to onAttachFragment. The login
 * button and Enter or D-pad centre on the password field run the same validation and request. The
 * support and signup links forward directly to the callback.
 */
package com.bridania.master.appetize.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;
import com.valtetro.android.SessionManager;
import com.valtetro.android.data.User;

public class AppetizeLoginFragment extends BaseAppetizeFragment {

	public static final String TAG3 = AppetizeLoginFragment.class.getSimpleName();

	public interface LoginCallback {
		void onLoginSucceeded();
		void onSignupRequested();
		void onSupportRequested();
	}

	LoginCallback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// With the flag off, the callback stays unset here until onViewCreated assigns it from the
		// parent fragment.
		if ( PrefsRegistry.getConfig().usesActivityCallbacks() ) {
			try {
				callback = requireHost(LoginCallback.class);
			} catch (ClassCastException e) {
				// Replaces requireHost's message with one naming this activity.
				throw new ClassCastException(activity.toString() + " must implement Callback");
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		try {
			// Here this method is called directly with the parent fragment, and a parent that does
			// not implement LoginCallback throws. A null argument casts without error and leaves
			// callback null.
			callback = (LoginCallback) childFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(childFragment.toString() + " must implement Callback");
		}
	}

	public static AppetizeLoginFragment newInstance() {
		return new AppetizeLoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.appetize_login, container, false);
	}

	private Button loginButton;
	private TextView supportText;
	private TextView signupText;
	private String apiKey;
	private String venueId;

	private EditText emailField;
	private EditText passwordField;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final AppPreferences pref = PrefsRegistry.getAccountPrefs();
		apiKey = pref.getResString(R.string.APPETIZE_API_KEY);
		venueId = pref.getResString(R.string.APPETIZE_VENUE_ID);
		// Repeats the SessionManager initialization that AppetizeActivity performs, using the same
		// account key.
		SessionManager.initialize(getActivity(), apiKey);

		if ( !PrefsRegistry.getConfig().usesActivityCallbacks() ) {
			// Called during onViewCreated, after attach, when getParentFragment is already
			// available.
			onAttachFragment( getParentFragment() );
		}


		loginButton = (Button) view.findViewById( R.id.appetize_login_button );
		supportText = (TextView) view.findViewById( R.id.appetize_login_support );
		signupText = (TextView) view.findViewById( R.id.appetize_login_signup );

		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				final int id = view.getId();
				if ( id == R.id.appetize_login_button ) {
					// dismiss keyboard
					final View focused = getActivity().getCurrentFocus();
					if ( focused != null ) {
						final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow( focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					}

					// emailField and passwordField are assigned further down in onViewCreated,
					// before any click can run.
					final String email = emailField.getText().toString();
					final String passwd = passwordField.getText().toString();
					boolean valid = true;

					// Only the first failing rule shows an alert. For example, an empty email
					// alerts about the email even if the password is also empty, and "abcd" with a
					// valid email fails on length, since 4 is less than 5.
					if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
						showAlert(R.string.appetize_valid_email);
						valid = false;
					} else if (TextUtils.isEmpty(passwd)) {
						showAlert(R.string.appetize_signup_empty_password_error);
						valid = false;
					} else if ( passwd.length() < 5 ) {
						showAlert(R.string.appetize_short_pswd);
						valid = false;
					}

					if ( valid ) {
						// Success only notifies the callback and does not read the returned user.
						// Errors surface as a toast.
						SessionManager.logIn(venueId, email, passwd, getActivity(), new User.UserCallback() {
							@Override
							public final void onUserLoaded(User user) {
								callback.onLoginSucceeded();
							}

							@Override
							public final void onError(String message) {
								// getActivity is null if the fragment was detached before the
								// error arrived, and the toast is then skipped.
								final Activity activity = getActivity();
								if (activity != null) {
									Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

				}
				else if (id == R.id.appetize_login_support) {
					callback.onSupportRequested();
				} else if ( id == R.id.appetize_login_signup ) {
					callback.onSignupRequested();
				}
			}
		};

		loginButton.setOnClickListener( listener );
		supportText.setOnClickListener( listener );
		signupText.setOnClickListener( listener );


		emailField = (EditText) view.findViewById( R.id.appetize_login_email );
		passwordField = (EditText) view.findViewById( R.id.appetize_login_password );

		// Lets the keyboard's Enter key, or a D-pad centre press, submit the login with the same
		// steps as the login button.
		passwordField.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public final boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one key press submits once rather than again on
				// key up.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							// dismiss keyboard
							final View focused = getActivity().getCurrentFocus();
							if ( focused != null ) {
								final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow( focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
							}

							final String email = emailField.getText().toString();
							final String passwd = passwordField.getText().toString();
							boolean valid = true;

							if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
								showAlert(R.string.appetize_valid_email);
								valid = false;
							} else if (TextUtils.isEmpty(passwd)) {
								showAlert(R.string.appetize_signup_empty_password_error);
								valid = false;
							} else if ( passwd.length() < 5 ) {
								showAlert(R.string.appetize_short_pswd);
								valid = false;
							}

							if ( valid ) {
								SessionManager.logIn(venueId, email, passwd, getActivity(), new User.UserCallback() {
									@Override
									public final void onUserLoaded(User user) {
										callback.onLoginSucceeded();
									}

									@Override
									public final void onError(String message) {
										final Activity activity = getActivity();
										if (activity != null) {
											Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
										}
									}
								});
							}

							break;
						default:
							break;
					}
				}

				// Returning false leaves the key event to the default handling even after a login
				// was started.
				return false;
			}
		});
	}

}
