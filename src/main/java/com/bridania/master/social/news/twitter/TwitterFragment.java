/*
 * Keeps a Twitter login alive across the activity result round-trip by living as a fragment with
 * no view that holds one TwitterAuthClient. Callers get the instance through findOrAdd and call
 * login. The host's activity result then reaches onActivityResult, which passes it to the auth
 * client; that ends the authorize flow and runs the success or failure path set up in login. login
 * must run before that result arrives, or there is no client and the result is only logged.
 */
package com.bridania.master.social.news.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.config.PrefsRegistry;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterFragment extends Fragment {

    private static final String TAG = TwitterFragment.class.getSimpleName();

    private TwitterAuthClient authClient;

    /**
     * Looks the fragment up by its class-name tag and adds a new one under that tag only if none
     * exists; commit() schedules the add, so a new instance is returned before it is attached.
     */
    public static TwitterFragment findOrAdd(FragmentManager fragmentManager) {
        TwitterFragment fragment = (TwitterFragment) fragmentManager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new TwitterFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No UI: the fragment exists only to hold the auth client and receive activity results.
        return null;
    }

    public final void login(final Activity activity, final LoginCallback callback) {
        // Created lazily and then reused, so later onActivityResult calls reach the same client
        // that started the authorize flow.
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }

        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public final void success(Result<TwitterSession> result) {
                // Success is reported to the caller once; an exception from the callback is only
                // logged, so the login is not treated as failed after the session exists.
                try {
                    callback.onLoginSuccess();

                } catch (Exception e) {
                    Log.e(TAG, "Twitter login successful but failed to post data to user endpoint.", e);
                }
            }

            @Override
            public final void failure(TwitterException exception) {
                exception.printStackTrace();
                Log.e(TAG, "Twitter login failed.", exception);
                callback.onLoginFailure();
            }
        });
    }

    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginFailure();
    }

    /**
     * Only clears the stored session through the social prefs; it needs no instance and does not
     * touch any auth client.
     */
    public static void logout() {
        PrefsRegistry.getSocialPrefs().clearTwitterSession();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e(TAG, "TwitterAuthClient is null!");
        }
    }
}
