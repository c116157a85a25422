package com.valtetro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ValtetroRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** V4-V10: venue, seat and vendor choice down to the menu, each screen started with the intent the SDK builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValtetroBrowseTest {

    private ValtetroRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    static Intent next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        ValtetroTestSupport.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void venuesModuleRoutesToTheConfiguredVenueDetail() throws Exception {
        ConfigurationDownloadActivity launcher = start(ConfigurationDownloadActivity.class,
                new Intent(app, ConfigurationDownloadActivity.class).putExtra("module_type", "venues_module"));
        Intent venues = next(launcher);
        assertEquals(VenuesActivity.class.getName(), venues.getComponent().getClassName());
        Intent detail = next(start(VenuesActivity.class, venues));
        assertEquals(EventVenueDetailActivity.class.getName(), detail.getComponent().getClassName());
        EventVenueDetailActivity screen = start(EventVenueDetailActivity.class, detail);
        screen.findViewById(R.id.seat_layout).performClick();
        Intent level = next(screen);
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
    }
}
