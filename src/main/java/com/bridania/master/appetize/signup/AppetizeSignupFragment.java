/*
 * Collects email, name, password and its confirmation, validates them locally and creates the
 * account through SessionManager. onViewCreated reads the API key and venue id from account
 * preferences and initializes SessionManager with the key before any sign-up can run. It then
 * wires the create button, the login link and the Enter keys on the confirmation field. Results go
 * to a Callback taken from the host activity in onAttach or from the parent fragment in
 * onViewCreated, as the app config chooses. Sign-up success calls onSignupComplete, and the login
 * link calls onLoginRequested.
 */
package com.bridania.master.appetize.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Fragment for creating a new Appetize account.
 */
public class AppetizeSignupFragment extends BaseAppetizeFragment {
    public final static String TAG = AppetizeSignupFragment.class.getSimpleName();

    /**
     * NOTE: These callbacks are required to be implemented (via interface) in the
     * parent activity or fragment which instantiates this fragment
     */
    @SuppressWarnings("unused")
    public interface Callback {
        /**
         * Called when the user taps the login link instead of signing up.
         */
        void onLoginRequested();

        /**
         * Called once SessionManager.signUp returns a loaded user.
         */
        void onSignupComplete();
    }

    /**
     * Null until onAttach or onViewCreated assigns it; both the login link and sign-up results go
     * through it.
     */
    Callback callback;

    /**
     * Read from account preferences in onViewCreated; the key is also handed to
     * SessionManager.initialize.
     */
    private String apiKey;
    private String venueId;

    private EditText emailField;
    private EditText nameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private Button createAccountButton;
    private TextView loginAlreadyView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (PrefsRegistry.getConfig().usesActivityCallbacks()) {
            try {
                // Any exception from requireHost, not only ClassCastException, is turned into a
                // ClassCastException naming the activity.
                callback = requireHost(Callback.class);
            } catch (Exception e) {
                throw new ClassCastException(
                        activity.toString() + " must implement Callback");
            }
        }
    }

    @Override
    public void onAttachFragment(final Fragment childFragment) {
        try {
            // Reused by onViewCreated to bind the parent fragment; a parent without Callback fails
            // here with its name in the message.
            callback = (Callback) childFragment;
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    childFragment.toString() + " must implement Callback");
        }
    }

    public static AppetizeSignupFragment newInstance() {
        return new AppetizeSignupFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appetize_create_account, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences prefs = PrefsRegistry.getAccountPrefs();
        apiKey = prefs.getResString(R.string.APPETIZE_API_KEY);
        venueId = prefs.getResString(R.string.APPETIZE_VENUE_ID);
        // Initializes the SessionManager with the apiKey
        SessionManager.initialize(getActivity(), apiKey);

        // Without activity callbacks the parent fragment is bound here, after SessionManager has
        // been initialized.
        if (!PrefsRegistry.getConfig().usesActivityCallbacks()) {
            onAttachFragment(getParentFragment());
        }

        createAccountButton = (Button)view.findViewById(R.id.appetize_create_account);
        loginAlreadyView = (TextView) view.findViewById(R.id.appetize_login_already);

        // One listener serves both views and dispatches on view id: the create button runs signUp,
        // and the login link hands control to the callback.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int id = v.getId();
                if (id == R.id.appetize_create_account) {
                    signUp();
                } else if(id == R.id.appetize_login_already){
                    callback.onLoginRequested();
                }
            }
        };

        createAccountButton.setOnClickListener(clickListener);
        loginAlreadyView.setOnClickListener(clickListener);

        emailField = (EditText) view.findViewById(R.id.appetize_signup_email);
        nameField = (EditText) view.findViewById(R.id.appetize_signup_name);
        passwordField = (EditText) view.findViewById(R.id.appetize_signup_password);
        confirmPasswordField = (EditText) view.findViewById(R.id.appetize_signup_confirm);

        // Only ACTION_DOWN triggers signUp, so one key press submits once; DPAD_CENTER and ENTER
        // are handled, and returning false leaves the key to the field's default handling.
        confirmPasswordField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER: {
                            signUp();
                            break;
                        }
                        case KeyEvent.KEYCODE_ENTER: {
                            signUp();
                            break;
                        }
                    }
                }
                return false;
            }

        });
    }

    private void signUp() {
        String email = emailField.getText().toString();
        String name = nameField.getText().toString();
        String password = passwordField.getText().toString();
        String passwordConfirmation = confirmPasswordField.getText().toString();
        // Checks run in order (email, name, empty password, length, match) and stop at the first
        // failure, so each attempt shows at most one alert.
        boolean canSignUp = false;
        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
            showAlert(R.string.appetize_valid_email);
        } else if (TextUtils.isEmpty(name)) {
            showAlert(R.string.appetize_valid_name);
        } else if (TextUtils.isEmpty(password)) {
            showAlert(R.string.appetize_signup_empty_password_error);
        } else if (password.length() < 5) {
            showAlert(R.string.appetize_short_pswd);
        } else if (!password.equals(passwordConfirmation)) {
            showAlert(R.string.appetize_passwords_match);
        } else{
            canSignUp = true;
        }
        if(canSignUp) {
            // Relies on SessionManager having been initialized with the API key, which
            // onViewCreated does before setting any listener that reaches here.
            SessionManager.signUp(email, password, name, getActivity(), new User.UserCallback() {
                @Override
                public void onUserLoaded(User user) {
                    // Leaves what happens after a successful sign-up to the callback receiver.
                    callback.onSignupComplete();
                }

                @Override
                public void onError(String message) {
                    // The result may arrive after the fragment is detached; the toast is skipped
                    // when there is no activity.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
