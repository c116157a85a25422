/*
 * Hosts onboarding as a ViewPager of subclass-supplied fragments and moves between pages on Back
 * presses and on fragment callbacks. Setup pages call onSetupComplete through SetupCallback, and
 * push-tag pages reach the same method via onFinishRequested; both move forward one page or, on
 * the last page, finish onboarding. Each move records the page left in currentPosition and passes
 * the old and new indices to updatePositionIndicator, which restyles the header circles and logs
 * screen analytics. The pager position survives recreation through the saved instance state.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppUtils;

import java.util.List;

/**
 * Single Activity Implementation for Onboarding.
 *
 * ViewPager based implementation
 */
public abstract class BaseOnboardingActivity extends BaseActivity implements SetupCallback, PushTagSelectionFragment.FinishCallback{

    /**
     * Pages in pager order, as returned by createFragments during onCreate.
     */
    protected List<Fragment> fragments;

    protected ViewPager viewPager;
    /**
     * Its children are TextView circles indexed by page position; updatePositionIndicator casts
     * child i to TextView for page i.
     */
    protected LinearLayout positionHeader;

    public FragmentListPagerAdapter pagerAdapter;
    /**
     * Holds the page shown before the latest move, used as the old index when restyling the
     * header.
     */
    protected int currentPosition = 0 ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_onboarding_activity);
        getSupportActionBar().hide();

        positionHeader = (LinearLayout) findViewById(R.id.onboarding_position_header);

        viewPager = (ViewPager) findViewById(R.id.onboarding_view_pager);
        // Lets the pager keep up to four pages on each side alive, so with five or fewer pages no
        // fragment view is destroyed while moving between steps.
        viewPager.setOffscreenPageLimit(4);

        fragments = createFragments();

        pagerAdapter = new FragmentListPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // On recreation the saved page index becomes currentPosition and the pager's restored item
        // is passed as the old index. On a fresh start both are 0, and since the old circle is
        // styled before the new one, circle 0 ends up filled.
        if(savedInstanceState != null){
            currentPosition = savedInstanceState.getInt("current_position");
        }
        updatePositionIndicator(currentPosition, viewPager.getCurrentItem());
    }

    /**
     * Called from onCreate; the list order is the page order and its size decides which page is
     * the last.
     */
    public abstract List<Fragment> createFragments();

    /**
     * Saves current page position
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState){
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back into currentPosition.
        outState.putInt("current_position", viewPager.getCurrentItem());
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity go to the notification handler first, then to
        // the special-launch handler.
        AppUtils.handleNotificationIntent(intent, this);
        AppUtils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            currentPosition = viewPager.getCurrentItem();
            // Example: from page 2, currentPosition becomes 2, the pager moves to 1, and the
            // header is updated with (1, 2).
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            updatePositionIndicator(viewPager.getCurrentItem(), currentPosition);
        }
    }

    /**
     * Advances the ViewPager to the next position.
     * This will complete Onboarding if the current position is the last.
     */
    @Override
    public final void onSetupComplete() {
        // The last index is count minus one: with four pages, a call on page 3 completes
        // onboarding instead of paging.
        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
            completeOnboarding();

        } else {
            currentPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            updatePositionIndicator(viewPager.getCurrentItem(), currentPosition);
        }
    }

    /**
     * Finishes the event Onboarding.
     *
     * Posts analytics and starts the main event activity.
     */
    protected void completeOnboarding(){
        // The completion flag is stored before the launch intent is resolved, and finish() removes
        // this activity so Back from the launched screen does not return to onboarding.
        PrefsRegistry.getConfig().setOnboardingComplete(true);

        //Tracking Analytics
        AnalyticsTracker.trackEventWithLabel(this,
                getString(R.string.analytics_category_onboarding),
                getString(R.string.analytics_action_complete),
                getString(R.string.analytics_label_onboarding_completed));

        startActivity(SplashAppActivity.resolveLaunchIntent(this, new Intent()));
        finish();
    }

    /**
     * Changes the current page position indicator/header highlight
     *
     * @param newPosition the new position of the view pager
     * @param oldPosition the position prior to the selection by the view pager
     */
    protected void updatePositionIndicator(final int newPosition, final int oldPosition){
        // Any exception, such as a null child when an index is outside the header's child count,
        // is printed and swallowed so paging goes on; screen tracking for that move is then
        // skipped as well.
        try {
            final TextView oldCircleText = (TextView) positionHeader.getChildAt(oldPosition);
            final TextView newCircleText = (TextView) positionHeader.getChildAt(newPosition);

            oldCircleText.setTextColor(getResources().getColor(R.color.onboarding_circle_text_u));
            oldCircleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.onboarding_header_circle_outline));

            newCircleText.setTextColor(getResources().getColor(R.color.onboarding_circle_text_s));
            newCircleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.onboarding_header_circle_filled));

            // Screen analytics are logged only for BaseFragment pages that report tracking as
            // enabled.
            final Fragment currentFragment = pagerAdapter.getItem(newPosition);
            if(currentFragment instanceof BaseFragment){
                BaseFragment infoFragment = (BaseFragment) currentFragment;
                    if(infoFragment.isTrackingEnabled()) {
                    AnalyticsTracker.trackScreenByClass(getApplicationContext(), currentFragment.getClass());
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the TwitterFragment that findOrAdd returns from the support
        // fragment manager, when it is non-null.
        final Fragment retainFm = TwitterFragment.findOrAdd(getSupportFragmentManager());
        if(retainFm != null){
            retainFm.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onFinishRequested() {
        // A finished push-tag selection advances the pager exactly like a completed setup step.
        onSetupComplete();
    }
}
