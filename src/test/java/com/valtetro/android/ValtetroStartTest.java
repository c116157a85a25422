package com.valtetro.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.valtetro.android.card.CardTypeLookup;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.ValtetroRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V1 SDK start and remote style/settings (and its cache, V26), V3 location launcher, V6 venue info, V8 saved seat, V25 host helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValtetroStartTest {

    private ValtetroRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initializeLoadsRemoteSettingsAndStylesAndCachesThem() {
        SessionManager session = SessionManager.getInstance(app);
        assertEquals(1, session.instance.settingsId);
        assertEquals(ValtetroRoutes.API_KEY, session.instance.apiToken);
        assertEquals("standin", session.instance.sourceJSONParameter);
        assertEquals(0xFF1565C0, session.settingsLoader.theme.primaryColor);
        assertTrue(Prefs.getString(app, "sdk_configuration_json", "").contains("\"settings\""));
    }

    @Test
    public void cachedConfigurationIsUsedWhenTheServerIsAway() throws Exception {
        standin.StandInServer.removeRoute(routes);
        java.lang.reflect.Field session = SessionManager.class.getDeclaredField("sessionInstance");
        session.setAccessible(true);
        session.set(null, null);
        SessionManager.initialize(app, ValtetroRoutes.API_KEY);
        ValtetroTestSupport.await(() -> SessionManager.getInstance(app).instance != null);
        assertEquals("standin", SessionManager.getInstance(app).instance.sourceJSONParameter);
    }

    @Test
    public void locationLauncherAsksForNearbyEventsAndOpensHome() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class)).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        shadowOf(locations).simulateLocation(here);
        Intent home = ValtetroBrowseTest.next(launcher, HomeActivity.class);
        assertEquals(1, home.getParcelableArrayListExtra("event").size());
        StandInServer.Request request = null;
        for (StandInServer.Request r : StandInServer.received()) {
            if (r.path.equals("/v5/eventwelcome")) request = r;
        }
        assertEquals("47.6", request.query.get("latitude"));
        assertEquals("-122.3", request.query.get("longitude"));
        assertEquals(47600000, Prefs.getInt(app, "my_loc_lat", 0));
    }

    @Test
    public void savedVenueAndSeatAreOfferedAgain() throws Exception {
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        AppUtils.saveVenue(app, venue);
        AppUtils.saveSeat(app, ValtetroBrowseTest.seat());
        ConfigurationDownloadActivity launcher = Robolectric.buildActivity(ConfigurationDownloadActivity.class,
                new Intent(app, ConfigurationDownloadActivity.class).putExtra("module_type", "venues_module")).setup().get();
        Intent stored = ValtetroBrowseTest.next(launcher, StoredVenueVendorSeatActivity.class);
        StoredVenueVendorSeatActivity screen = ValtetroBrowseTest.start(StoredVenueVendorSeatActivity.class, stored);
        screen.findViewById(R.id.btn_use_seat).performClick();
        Intent counters = ValtetroBrowseTest.next(screen, CountersActivity.class);
        assertEquals(501, ((SeatInfo) counters.getParcelableExtra("seat_info")).seatId);
    }

    @Test
    public void venueInfoShowsTheVenue() throws Exception {
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        VenueInfoActivity info = ValtetroBrowseTest.start(VenueInfoActivity.class, new Intent(app, VenueInfoActivity.class).putExtra("stadium", venue));
        assertEquals("Harbor Arena", ((TextView) info.findViewById(R.id.stadium_name)).getText().toString());
        assertEquals("Home of the Harbor Gulls", ((TextView) info.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void hostAppSavesACardThroughTheUserApi() throws Exception {
        User user = ValtetroTestSupport.logIn(routes, false);
        boolean[] saved = new boolean[1];
        ApiClient.getUserApi(app).savePaymentMethod(user.getUserId(), "1", null, null, "378282246310005", "01/30", ValtetroRoutes.API_KEY,
                new ErrorMessageCallback<Object>() {
                    @Override
                    public void success(Object o, retrofit.client.Response response) {
                        saved[0] = true;
                    }

                    @Override
                    public void onApiError(String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        ValtetroTestSupport.await(() -> saved[0]);
        assertEquals("AMEX", routes.users.get("4242").getString("card_type"));
        assertEquals("AMEX", CardTypeLookup.detectBrand("3782 8224"));
    }
}
