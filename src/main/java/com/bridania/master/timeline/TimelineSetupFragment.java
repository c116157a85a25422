/*
 * Runs the timeline onboarding: a three-page pager with an indicator image, and a Facebook button
 * that signs the user in on the server. A click logs an analytics event and makes sure Facebook is
 * logged in through FacebookFragment. Then signInWithFacebook sends the current access token to
 * the server with a FacebookSignInCallback, which on success turns the timeline on and calls the
 * listener. The host activity must implement TimelineSetupListener. When the host is a
 * BaseOnboardingActivity, the screen also offers a skip button that turns the timeline off, and
 * analytics use the onboarding variants.
 */
package com.bridania.master.timeline;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.api.ServerApi;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestTextView;
import com.facebook.AccessToken;

public class TimelineSetupFragment extends Fragment {

    /**
     * Package-visible so FacebookSignInCallback can log under the same tag.
     */
    static final String TAG = TimelineSetupFragment.class.getSimpleName();

    /**
     * Set in onAttach to the host activity; FacebookSignInCallback and the skip button call it to
     * end onboarding.
     */
    TimelineSetupListener listener;
    private RelativeLayout facebookLoginButton, locationPermissionLayout;
    private ImageView statusIcon, facebookIcon, positionIndicator;
    private FestTextView facebookText, locationStatusText;
    private TextView skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_welcome_layout, container, false);
    }

    /**
     * Read once at construction and used only to pick the button label; the click handler reads
     * the pref again, so a login made later still takes the direct path.
     */
    boolean isFacebookLoggedIn;

    public TimelineSetupFragment() {
        isFacebookLoggedIn = PrefsRegistry.getSocialPrefs().isFacebookLoggedIn();
    }

    // Creates the user on the server from the Facebook token, then opts them in
    private void signInWithFacebook() {
        // Not cancelable, so the user cannot dismiss it while sign-in runs; it is handed to
        // FacebookSignInCallback, which dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        // Set after show() because ProgressDialog applies its own layout when first shown, which
        // would replace a content view set earlier.
        progressDialog.setContentView(R.layout.progress_spinner);

        // Requires a current Facebook access token; both callers reach here only after the prefs
        // report a Facebook login or the login listener reports success.
        String accessToken = AccessToken.getCurrentAccessToken().getToken();
        ServerApi.createUserWithFacebook(getActivity(), accessToken, new FacebookSignInCallback(this, progressDialog));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookLoginButton = (RelativeLayout) view.findViewById(R.id.facebook_login_btn);
        facebookText = (FestTextView) view.findViewById(R.id.facebook_text);
        facebookIcon = (ImageView) view.findViewById(R.id.facebook_icon);
        positionIndicator = (ImageView) view.findViewById(R.id.position_indicator);
        skipButton = (TextView) view.findViewById(R.id.skip_button);


        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        // The pager adapter, which provides the pages to the view pager widget.
        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter();
        viewPager.setAdapter(adapter);

        //setup fb fragment
        final FacebookFragment facebookFragment = FacebookFragment.getOrAddFragment(this.getFragmentManager());

        if (isFacebookLoggedIn) {
            facebookText.setText(R.string.continue_with_facebook);
        }

        // The skip button works only inside the onboarding activity; elsewhere it is hidden but
        // keeps its space (INVISIBLE, not GONE).
        if (getActivity() instanceof BaseOnboardingActivity) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping turns off both prefs, which TimelineActivity checks before showing
                    // the web view.
                    PrefsRegistry.getAccountPrefs().setTimelineOptedIn(false);
                    PrefsRegistry.getAccountPrefs().setTimelineEnabled(false);

                    AnalyticsTracker.trackEventWithLabel(getContext(),
                            getString(R.string.analytics_category_livestory_onboarding_skip),
                            getString(R.string.analytics_action_livestory_onboarding_skip),
                            getString(R.string.analytics_label_livestory_onboarding_skip));
                    listener.onOnboardingComplete();
                }
            });
        } else {
            skipButton.setVisibility(View.INVISIBLE);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so while dragging from page 0 to page 1
                // it stays 0, and the indicator switches to the second image only once page 1
                // settles.
                switch (position) {
                    case 0:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_1, null));
                        break;
                    case 1:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_2, null));
                        break;
                    case 2:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_3, null));
                        break;
                }
            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the onboarding analytics event inside the onboarding activity and the
                // feature event elsewhere.
                if (getActivity() instanceof BaseOnboardingActivity) {
                    AnalyticsTracker.trackEventWithLabel(getContext(),
                            getString(R.string.analytics_category_livestory_onboarding_optin),
                            getString(R.string.analytics_action_livestory_onboarding_optin),
                            getString(R.string.analytics_label_livestory_onboarding_optin));
                } else {
                    AnalyticsTracker.trackEventWithLabel(getContext(),
                            getString(R.string.analytics_category_livestory),
                            getString(R.string.analytics_action_livestory),
                            getString(R.string.analytics_label_livestory));
                }

                // Checked at click time rather than through isFacebookLoggedIn, so a Facebook
                // login made since construction goes straight to the server sign-in.
                if (PrefsRegistry.getSocialPrefs().isFacebookLoggedIn()) {
                    signInWithFacebook();

                } else {
                    // Otherwise a Facebook login runs first, and server sign-in follows only on
                    // its success; a cancelled login is only logged.
                    facebookFragment.loginWithListener(new FacebookFragment.LoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            signInWithFacebook();
                        }

                        @Override
                        public void onLoginCancel() {
                            //log that login was cancelled
                            Log.e(TAG, getString(R.string.facebook_login_cancelled));
                        }

                        @Override
                        public void onLoginError() {
                            getString(R.string.facebook_login_failed);
                        }
                    });
                }
            }
        });
    }

    /**
     * The OK button's listener does nothing; clicking it just closes the dialog.
     */
    public final void showLoginError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.festapp_login_error);
        alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws a ClassCastException naming the activity when the host does not implement
            // TimelineSetupListener, so a wrong host fails at attach time rather than when
            // onboarding ends.
            listener = (TimelineSetupListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TimelineSetupListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, under the onboarding screen name in the onboarding activity and
        // the feature name elsewhere.
        if (getActivity() instanceof BaseOnboardingActivity) {
            AnalyticsTracker.trackScreen(getActivity(), getString(R.string.livestory_onboarding));
        } else {
            AnalyticsTracker.trackScreen(getActivity(), getString(R.string.livestory_feature_onboarding));
        }
    }

    public interface TimelineSetupListener {
        void onOnboardingComplete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 123 is handled here; any other code goes to the superclass.
            case 123:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the location row switches to its enabled look and stops taking
                    // clicks, provided that row exists.
                    if (locationPermissionLayout != null) {
                        locationPermissionLayout.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
                        locationPermissionLayout.setClickable(false);
                        statusIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
                        locationStatusText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
                        locationStatusText.setText(getString(R.string.timeline_location_services_enabled));
                    }
                } else {

                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, so a dialog from PermissionUtils is shown then;
                    // otherwise a short toast reports the denial.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                        PermissionUtils.buildLocationPermissionDialog(getActivity()).show();

                    } else {

                        Toast.makeText(getActivity(), "Location Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Serves the three onboarding pages. Each page view is its own key object, which is why
     * isViewFromObject compares identity and destroyItem removes the object as a view.
     */
    private final class OnboardingPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Matches the three cases in instantiateItem and the three indicator images.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            ViewGroup layout = null;

            switch (position) {

                case 0:
                    layout = (ViewGroup) inflater.inflate(R.layout.timeline_onboarding_screen_1_layout, container, false);
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.timeline_onboarding_screen_2_layout, container, false);
                    break;
                case 2:
                    layout = (ViewGroup) inflater.inflate(R.layout.timeline_onboarding_screen_3_layout, container, false);
                    break;

            }

            // The inflate calls pass attachToRoot false, so the page is added to the pager here
            // before it is returned.
            container.addView(layout);

            return layout;


        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
