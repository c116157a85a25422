/*
 * Runs the onboarding pager and draws a header row of numbered circles, one per page, with the
 * current page marked. createFragments fixes the page order, and onCreate mirrors it by inflating
 * one numbered box per fragment into the header. updatePositionIndicator restyles the previous and
 * current boxes by index and reports the page to analytics. completeOnboarding starts the screen
 * chosen by the configured launch mode, records that onboarding is done, and finishes.
 */
package com.zalrevel.access;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.onboarding.GarmevelSetupFragment;
import com.bridania.master.onboarding.LocationSetupFragment;
import com.bridania.master.onboarding.OnsiteNotificationSetupFragment;
import com.bridania.master.onboarding.SharingSetupFragment;
import com.bridania.master.onboarding.SocialSetupFragment;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding flow of three setup pages (plus the sharing, tone and on-site steps when those features are on) with a numbered header row holding one circle per page,
 * where the circle of the current page is drawn filled.
 */
public class OnboardingActivity extends BaseOnboardingActivity {

    /**
     * Header row whose child at index i is the box for page i, so the order of the boxes must
     * match the order of the fragments.
     */
    private LinearLayout positionHeader2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        positionHeader2 = (LinearLayout) findViewById(R.id.onboarding_position_header);

        // Reset the position of the circle
        updatePositionIndicator(currentPosition, viewPager.getCurrentItem());

        getSupportActionBar().hide();
        setDrawersEnabled(false);

        int count = fragments.size();
        // Labels are 1-based while child indices are 0-based: with four pages the boxes read 1 to
        // 4, and box "1" is child 0, the first page.
        for (int i = 1; i <= count; i++) {
            LinearLayout positionBox = (LinearLayout) getLayoutInflater().inflate(R.layout.onboarding_position_value, null);
            TextView number = (TextView) positionBox.findViewById(R.id.onboarding_position_number);
            String position = String.valueOf(i);
            number.setText(position);
            positionHeader2.addView(positionBox);
        }

        // Runs again now that the boxes exist, so the circle of the starting page is drawn filled.
        updatePositionIndicator(currentPosition, viewPager.getCurrentItem());
    }

    @Override
    public final List<Fragment> createFragments() {
        // The three base pages always come first, and each optional step is appended in this fixed
        // order, giving three to six pages.
        List<Fragment> onboardingFragments = new ArrayList<>();
        onboardingFragments.add(LocationSetupFragment.newInstance());
        onboardingFragments.add(PushTagSelectionFragment.newInstance());
        onboardingFragments.add(SocialSetupFragment.newInstance());
        // The optional steps join when their feature is on in this app.
        if (ScheduleSharing.isAvailable() || LocationSharing.isAvailable()) {
            onboardingFragments.add(new SharingSetupFragment());
        }
        if (PrefsRegistry.getAccountPrefs().isGarmevelFrameworkEnabled()) {
            onboardingFragments.add(new GarmevelSetupFragment());
        }
        if (ProximityManager.isProximityEnabled()) {
            onboardingFragments.add(new OnsiteNotificationSetupFragment());
        }
        return onboardingFragments;
    }

    @Override
    protected final void updatePositionIndicator(int position, int oldPosition) {
        try {
            // getChildAt returns null for an index that has no box, which makes the lookups below
            // throw. The catch at the end prints that failure, and the page change goes on without
            // the indicator update.
            LinearLayout lastBox = (LinearLayout) positionHeader2.getChildAt(oldPosition);
            LinearLayout currBox = (LinearLayout) positionHeader2.getChildAt(position);

            TextView lastNumber = (TextView) lastBox.findViewById(R.id.onboarding_position_number);
            TextView currNumber = (TextView) currBox.findViewById(R.id.onboarding_position_number);

            // The previous box is reset before the current one is styled, so when both indices are
            // equal the filled style is the one that remains.
            lastNumber.setTextColor(getResources().getColor(R.color.white));
            lastNumber.setBackgroundResource(R.drawable.white_circle_outline);

            // The boolean resource chooses between the action bar color and the main color for the
            // current page's number.
            int stColor = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR) ? R.color.actionbar_background : R.color.main_fest_color;
            currNumber.setTextColor(getResources().getColor(stColor));
            currNumber.setBackgroundResource(R.drawable.white_circle_filled);

            Fragment currFragment = pagerAdapter.getItem(position);
            // Only BaseFragment pages with tracking switched on are reported, identified by their
            // class.
            if (currFragment instanceof BaseFragment && ((BaseFragment) currFragment).isTrackingEnabled()) {
                AnalyticsTracker.trackScreenByClass(getApplicationContext(), currFragment.getClass());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final void completeOnboarding() {

        Intent onboardingCompleteIntent = new Intent();

        // HOME and DISCOVER each load the class named in their string resource and throw
        // IllegalStateException when that class cannot be loaded.
        switch (PrefsRegistry.getConfig().getLaunchMode()) {
            case HOME:
                Class<?> currentClass = ReflectionUtils.loadClass(this, getString(R.string.launch_landing_activity));
                if (currentClass == null) {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
                }
                onboardingCompleteIntent.setClass(this, currentClass);
                break;
            case DISCOVER:
                currentClass = ReflectionUtils.loadClass(this, getString(R.string.launch_discover_activity_v3));
                if (currentClass == null) {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_discover_activity_v3 properly defined");
                }
                onboardingCompleteIntent.setClass(this, currentClass);
                break;
        }

        startActivity(onboardingCompleteIntent);

        // The flag is stored after the next screen is started, and finish then removes onboarding
        // from the back stack.
        PrefsRegistry.getConfig().setOnboardingComplete(true);
        finish();
    }
}
