package com.bridania.master.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.api.ServerApi;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.tornerix.androidsdk.aggregator.a_2;
import com.zalrevel.access.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.FestRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen and event tracking (Google Analytics, and Krux for the listed ones) and the analytics post of the user API. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;
    private FestRoutes routes;
    private Tracker tracker;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        routes = AppStart.host();
        app = RuntimeEnvironment.getApplication();
        // A new process has no trackers yet; the app's own key is the one a package's settings give.
        Field trackers = AnalyticsTracker.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        ((Map<?, ?>) trackers.get(null)).clear();
        PrefsRegistry.getConfig().setGaTrackingId("UA-1001-1");
        tracker = GoogleAnalytics.a(app).a("UA-1001-1");
        tracker.sentHits.clear();
        a_2.pageViews.clear();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Whether the app's tracker was sent a hit of the given type holding the given key/value pairs. */
    private boolean sent(String type, String... keyValues) {
        synchronized (tracker.sentHits) {
            for (Map<String, String> hit : tracker.sentHits) {
                boolean all = type.equals(hit.get("&t"));
                for (int i = 0; i < keyValues.length; i += 2) {
                    all &= keyValues[i + 1].equals(hit.get(keyValues[i]));
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            AppStart.idle(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    @Test
    public void firstScreenIsTrackedAndAFailedAnalyticsPostIsSentAgainAtTheNextStart() throws Exception {
        // A start after an earlier one: the app's id is already recorded, so the launcher keeps the saved state.
        PrefsRegistry.getConfig().setAppId(1001);
        PrefsRegistry.getConfig().getUdid(); // and its device id made
        PrefsRegistry.getAppPrefs().setFacebookUserId("fb-7");
        PrefsRegistry.getAppPrefs().setAnalyticsPostFailed(true);

        Activity screen = AppStart.toFirstScreen();

        assertTrue(screen instanceof LandingActivity);
        assertTrue(sent("screenview", "&cd", "Landing", "&an", "Lakeside Festival", "&uid", PrefsRegistry.getConfig().getUdid()));
        await(() -> !PrefsRegistry.getAppPrefs().isAnalyticsPostFailed());
        JSONObject ids = routes.analytics.get(0).getJSONObject("analytic").getJSONObject("capture")
                .getJSONObject("device_id_with_facebook_id");
        assertEquals("fb-7", ids.getString("facebook_id"));
        assertEquals(PrefsRegistry.getConfig().getUdid(), ids.getString("device_id"));
        assertFalse(PrefsRegistry.getAppPrefs().isAnalyticsPostFailed());
    }

    @Test
    public void menuLogoClickTracksItsEventAndOpensTheLogoLink() {
        PrefsRegistry.getAccountPrefs().setDiscoverLogoUrl("http://localhost:18080/about");
        NothingHereYetActivity screen = Robolectric.buildActivity(NothingHereYetActivity.class).setup().get();

        screen.findViewById(R.id.festival_logo).performClick();

        assertTrue(sent("event", "&ec", "Home Screen Logo", "&ea", "Click", "&el", "Click"));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18080/about", web.getStringExtra("webview_url"));
    }

    @Test
    public void kruxGetsEveryScreenButOnlyTheListedDetailAndEvents() {
        AnalyticsTracker.trackScreenDetail(app, "Artist Detail", "Ada");
        assertTrue(a_2.pageViews.isEmpty());

        PrefsRegistry.getAccountPrefs().setKruxEnabled(true);
        PrefsRegistry.getAccountPrefs().setKruxFestivalName("lakeside");
        AnalyticsTracker.trackScreenDetail(app, "Artist Detail", "Ada");
        AnalyticsTracker.trackScreenDetail(app, "News", "Ada");
        AnalyticsTracker.trackEventWithLabelAndValue(app, "Artist Schedule", "Schedule", "Ada", 1);
        AnalyticsTracker.trackEventWithLabelAndValue(app, "Artist Schedule", "Schedule", "Ada", 0);
        AnalyticsTracker.trackEventWithLabel(app, "Sponsor", "Click", "Lake Water Co.");
        AnalyticsTracker.trackEventWithLabel(app, "Weather", "Click", "Click");

        assertEquals(4, a_2.pageViews.size());
        assertPage(0, "Artist Detail", "artist", "Ada");
        assertPage(1, "News", "artist", null);
        assertPage(2, "artist_detail", "schedule", "Ada");
        assertPage(3, "sponsor", "sponsor", "Lake Water Co.");
        assertEquals("Click", a_2.pageViews.get(3).getBundle("params").getString("action"));
        // Google Analytics gets every screen, with its detail, and every event.
        assertTrue(sent("screenview", "&cd", "Artist Detail: Ada"));
        assertTrue(sent("event", "&ec", "Artist Schedule", "&ev", "0"));
        assertTrue(sent("event", "&ec", "Weather"));
    }

    private static void assertPage(int index, String page, String key, String value) {
        Bundle view = a_2.pageViews.get(index);
        assertEquals(page, view.getString("page"));
        assertEquals("lakeside", view.getBundle("params").getString("festival_name"));
        assertEquals(value, view.getBundle("params").getString(key));
    }

    @Test
    public void analyticsPostThatFailsIsMarkedForTheNextStart() throws Exception {
        PrefsRegistry.getAppPrefs().setFacebookUserId("fb-7");
        StandInServer.stop();

        ServerApi.postAnalytics(app);

        await(() -> PrefsRegistry.getAppPrefs().isAnalyticsPostFailed());
        assertTrue(PrefsRegistry.getAppPrefs().isAnalyticsPostFailed());
        assertTrue(routes.analytics.isEmpty());
    }
}
