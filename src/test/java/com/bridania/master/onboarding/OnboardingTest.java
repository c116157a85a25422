package com.bridania.master.onboarding;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.zalrevel.access.AppStart;
import com.zalrevel.access.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding the splash opens (the class named by launch_onboarding_activity) and its steps. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        AppStart.newUser();
    }

    /** A new user's first launch, from the launcher to the screen the splash opens. */
    private OnboardingActivity start() throws Exception {
        return (OnboardingActivity) AppStart.toFirstScreen();
    }

    private static int page(OnboardingActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.onboarding_view_pager)).getCurrentItem();
    }

    private static void click(OnboardingActivity activity, int id) {
        activity.pagerAdapter.getItem(page(activity)).getView().findViewById(id).performClick();
    }

    @Test
    public void stepsRunInOrderAndTheLastOneCompletesOnboarding() throws Exception {
        OnboardingActivity onboarding = start();
        // location, push tags, social, sharing, on-site notifications; one header circle each
        assertEquals(5, onboarding.pagerAdapter.getCount());
        assertEquals(5, ((LinearLayout) onboarding.findViewById(R.id.onboarding_position_header)).getChildCount());

        click(onboarding, R.id.location_toggle); // location off: no permission needed
        click(onboarding, R.id.location_continue_btn);
        assertEquals(1, page(onboarding));
        click(onboarding, R.id.push_tag_save_btn);
        click(onboarding, R.id.social_save_btn);
        // A new user is offered both kinds of sharing.
        View sharing = onboarding.pagerAdapter.getItem(page(onboarding)).getView();
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.onboarding_share_schedule_holder).getVisibility());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.onboarding_share_location_holder).getVisibility());
        click(onboarding, R.id.onboarding_share_setup_continue_btn);
        assertEquals(4, page(onboarding));
        assertFalse(PrefsRegistry.getConfig().isOnboardingComplete());

        click(onboarding, R.id.onboarding_onsite_notification_toggle); // on-site notifications off
        click(onboarding, R.id.onboarding_onsite_notification_next_btn);
        assertTrue(PrefsRegistry.getConfig().isOnboardingComplete());
        assertFalse(PrefsRegistry.getConfig().isOnSiteNotificationsEnabled());
        assertEquals(LandingActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void toneStepJoinsWhenTheToneFrameworkIsOn() throws Exception {
        PrefsRegistry.getAccountPrefs().setGarmevelFrameworkEnabled(true);
        OnboardingActivity onboarding = start();
        assertEquals(6, onboarding.pagerAdapter.getCount());
        assertTrue(onboarding.pagerAdapter.getItem(4) instanceof GarmevelSetupFragment);
        ((ViewPager) onboarding.findViewById(R.id.onboarding_view_pager)).setCurrentItem(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Hear more at the festival and let the app listen for show tones.", ((android.widget.TextView)
                onboarding.pagerAdapter.getItem(4).getView().findViewById(R.id.onboarding_garmevel_header_text)).getText().toString());
    }

    @Test
    public void toneStepWithTheMicrophoneHeldTurnsTonesOnAndGoesOn() throws Exception {
        PrefsRegistry.getAccountPrefs().setGarmevelFrameworkEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        OnboardingActivity onboarding = start();
        ((ViewPager) onboarding.findViewById(R.id.onboarding_view_pager)).setCurrentItem(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        click(onboarding, R.id.onboarding_garmevel_next_btn); // toggle on; tones use no location here
        assertEquals(5, page(onboarding));
        assertTrue(PrefsRegistry.getAccountPrefs().isGarmevelNotificationsEnabled());
    }

    @Test
    public void locationStepWithTheToggleOnAsksForThePermissionFirst() throws Exception {
        OnboardingActivity onboarding = start();
        click(onboarding, R.id.location_continue_btn);
        assertEquals(0, page(onboarding));
        // the fragment's request code (123) sits in the low 16 bits
        assertEquals(123, shadowOf(onboarding).getLastRequestedPermission().requestCode & 0xffff);
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions[0]);
    }
}
