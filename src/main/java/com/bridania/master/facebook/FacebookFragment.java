/*
 * Runs Facebook login from a headless fragment and reacts to the logged-in profile.
 * getOrAddFragment adds the fragment once under TAG, and onCreate then initialises the SDK,
 * registers a login callback that forwards success, cancel and error to an optional LoginListener,
 * and creates a ProfileTracker. Login results reach that callback only because onActivityResult
 * passes them to the CallbackManager. When a non-null profile arrives, the tracker saves the
 * Facebook user id in the app prefs and posts analytics if a resource flag allows it, and
 * onDestroy stops tracking.
 */
package com.bridania.master.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.api.ServerApi;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Standalone fragment to handle Facebook logins.
 */
public class FacebookFragment extends Fragment {
    public static final String TAG = FacebookFragment.class.getSimpleName();

    public interface LoginListener {
        void onLoginSuccess();
        void onLoginError();
        void onLoginCancel();
    }

    private LoginListener listener;

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

    public static FacebookFragment getOrAddFragment(FragmentManager fm) {
        // Looks up an existing instance by TAG so repeated calls reuse it; the add uses no
        // container because the fragment has no view.
        FacebookFragment fragment = (FacebookFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();

            fm.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null makes this a fragment with no UI, used only for its lifecycle and its
        // activity results.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getContext());
        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the shared LoginManager but tied to this fragment's
        // CallbackManager, so it fires for results passed through onActivityResult below.
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // listener stays null unless loginWithListener was used, so a plain login()
                    // reports nothing through it.
                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onLoginCancel();
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.e(TAG, "Facebook login failed.");

                    if (listener != null) {
                        listener.onLoginError();
                    }
                }
            }
        );

        // A ProfileTracker starts tracking when it is constructed, so profile changes arrive from
        // here until onDestroy stops it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A null profile, such as after logout, is ignored.
                if (currentProfile != null) {
                    String userID = currentProfile.getId();
                    String authToken = AccessToken.getCurrentAccessToken().getToken();
                    String firstName = currentProfile.getFirstName();
                    String lastName = currentProfile.getLastName();
                    SettingsFragment.loadFacebookEmail(currentProfile);

                    try {
                        // Builds
                        // {"user":{"accounts":{"facebook":{"user_id","token"}},"first_name","last_name"}}
                        // from the profile and the current token.
                        JSONObject account = new JSONObject();
                        account.put("user_id", userID);
                        account.put("token", authToken);
                        JSONObject accountWraper = new JSONObject();
                        accountWraper.put("facebook", account);
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("accounts", accountWraper);
                        userInfo.put("first_name", firstName);
                        userInfo.put("last_name", lastName);
                        JSONObject userWrapper = new JSONObject();
                        userWrapper.put("user", userInfo);

                        // Runs after the JSON is built, so a JSONException from put skips both
                        // saving the id and the analytics post; the catch only prints the stack
                        // trace.
                        PrefsRegistry.getAppPrefs().setFacebookUserId(userID);

                        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                            ServerApi.postAnalytics(getContext());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public final void login() {
        // Requests public_profile, user_friends and email; the outcome arrives in this fragment's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
    }

    public  static void loginWithFragment(Fragment fragment) {
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "user_friends", "email"));
    }

    public final void loginWithListener(LoginListener listener) {
        // The listener is stored before login starts so that the registered callback can report to
        // it.
        this.listener = listener;
        login();
    }

    public  static void logOut2() {
        // Only ends the SDK session; stored prefs such as the Facebook user id are left as they
        // are.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the CallbackManager, which drives the LoginManager callback
        // registered in onCreate.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

}
