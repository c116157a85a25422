package com.zalrevel.access;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): runs a new user's first launch from the launcher through
 * the splash to the first screen (onboarding), goes through the onboarding steps as the user would, and then shows the
 * landing screen; it prints each screen's title and visible texts and writes screenshots to target/first-screen.png
 * and target/landing-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        AppStart.host();
        AppStart.newUser();
        Activity screen = AppStart.toFirstScreen();
        show("First screen", screen, "target/first-screen.png");

        // Each onboarding step's own buttons: location and on-site notifications left off, the rest as offered.
        OnboardingActivity onboarding = (OnboardingActivity) screen;
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.onboarding_view_pager);
        for (int id : new int[] {R.id.location_toggle, R.id.location_continue_btn, R.id.push_tag_save_btn, R.id.social_save_btn,
                R.id.onboarding_share_setup_continue_btn, R.id.onboarding_onsite_notification_toggle,
                R.id.onboarding_onsite_notification_next_btn}) {
            onboarding.pagerAdapter.getItem(pager.getCurrentItem()).getView().findViewById(id).performClick();
            AppStart.idle(Duration.ofMillis(10));
        }
        show("After onboarding", AppStart.start(AppStart.nextStarted(20000)), "target/landing-screen.png");
    }

    private static void show(String name, Activity screen, String file) throws Exception {
        System.out.println(name + ": " + screen.getClass().getName());
        System.out.println("Title: " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        printTexts(root); // after the layout, which hides the closed menu
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
