/*
 * Onboarding step with toggles that link or unlink Facebook and Twitter, drawn from saved social
 * prefs. Clicks log in or out through helper fragments found or added in onViewCreated.
 * refreshToggles redraws both toggles on resume, when the page becomes visible, after a logout and
 * after a Twitter login. The save button logs each toggle's state before notifying the host
 * through SetupCallback.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

public class SocialSetupFragment extends BaseFragment {

    private static final String TAG = SocialSetupFragment.class.getSimpleName();

    private FacebookFragment facebookFragment;
    private TwitterFragment twitterFragment;

    private FestToggle facebookToggle;
    private FestToggle twitterToggle;

    private SetupCallback presenter;

    /**
     * Returns a new fragment with no arguments set.
     */
    public static SocialSetupFragment newInstance() {
        SocialSetupFragment fragment = new SocialSetupFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        presenter = getActivityAs(SetupCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_social_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookToggle = (FestToggle) view.findViewById(R.id.social_facebook_status_btn);
        twitterToggle = (FestToggle) view.findViewById(R.id.social_twitter_status_btn);

        // Helper fragments are fetched before refreshToggles runs, and both toggles are bound
        // above so the refresh can set them.
        twitterFragment = TwitterFragment.findOrAdd(getFragmentManager());

        setClickListeners(new int[]{
                R.id.social_facebook_status_btn,
                R.id.social_twitter_status_btn,
                R.id.social_save_btn
        });

        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());

        refreshToggles();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The page can become visible before onViewCreated, while the toggles are still null; any
        // exception from the refresh is printed and swallowed so that case does not crash.
        if (isVisibleToUser) {
            try {
                refreshToggles();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.social_facebook_status_btn) {
            // The choice uses the live Facebook access token: with none it starts login, which
            // does not redraw here; otherwise it logs out and redraws at once.
            if (AccessToken.getCurrentAccessToken() == null) {
                facebookFragment.login();
            } else {
                FacebookFragment.logOut2();
                refreshToggles();
            }
        } else if (id == R.id.social_twitter_status_btn) {
            PrefsRegistry.ensureInitialized();
            // hasTwitterSdk is treated as the logged-in state: true logs out and redraws, false
            // starts login.
            if (SocialPrefs.hasTwitterSdk()) {
                TwitterFragment.logout();
                refreshToggles();
            } else {
                // Only a successful login redraws; a failed login leaves the toggle as it was.
                twitterFragment.login(getActivity(), new TwitterFragment.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        refreshToggles();
                    }

                    @Override
                    public void onLoginFailure() {
                    }
                });
            }
        }
        else if (id == R.id.social_save_btn) {
            // Logs one on or off event for each toggle under the onboarding social category, then
            // tells the host setup is done.
            if (facebookToggle.checked) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_social), getString(R.string.analytics_action_on), getString(R.string.analytics_label_facebook));
            } else {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_social), getString(R.string.analytics_action_off), getString(R.string.analytics_label_facebook));
            }
            if (twitterToggle.checked) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_social), getString(R.string.analytics_action_on), getString(R.string.analytics_label_twitter));
            } else {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_social), getString(R.string.analytics_action_off), getString(R.string.analytics_label_twitter));
            }

            presenter.onSetupComplete();
        }
        else {
            super.onClick(view);
        }
    }

    /**
     * Sets Facebook from SocialPrefs.isFacebookLoggedIn and Twitter from
     * SocialPrefs.hasTwitterSdk; both toggles must already be bound in onViewCreated.
     */
    public final void refreshToggles() {
        PrefsRegistry.ensureInitialized();
        boolean fbLoggedIn = SocialPrefs.isFacebookLoggedIn();
        PrefsRegistry.ensureInitialized();
        boolean twLoggedIn = SocialPrefs.hasTwitterSdk();

        facebookToggle.setChecked(fbLoggedIn);
        twitterToggle.setChecked(twLoggedIn);
    }

}
