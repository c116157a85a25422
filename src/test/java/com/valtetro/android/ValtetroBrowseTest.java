package com.valtetro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ValtetroRoutes;
import wheel.picker.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** V4-V10: venue, seat and vendor choice down to the menu, each screen started with the intent the SDK builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class ValtetroBrowseTest {

    private ValtetroRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Waits for the SDK to start the given screen (other screens started meanwhile are passed over). */
    static Intent next(Activity activity, Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        ValtetroTestSupport.await(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void venuesModuleRoutesToTheConfiguredVenueDetail() throws Exception {
        // with Bluetooth LE the detail screen stays open (pay at the counter) and offers the seat order
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        ConfigurationDownloadActivity launcher = start(ConfigurationDownloadActivity.class,
                new Intent(app, ConfigurationDownloadActivity.class).putExtra("module_type", "venues_module"));
        Intent venues = next(launcher, VenuesActivity.class);
        Intent detail = next(start(VenuesActivity.class, venues), EventVenueDetailActivity.class);
        EventVenueDetailActivity screen = start(EventVenueDetailActivity.class, detail);
        assertEquals("Order from seat", ((TextView) screen.findViewById(R.id.seat_layout_label)).getText().toString());
        ValtetroTestSupport.tap(screen, screen.findViewById(R.id.seat_layout));
        // the screen's swipe detector lets a tap through once the double-tap time has passed
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout()));
        Intent level = next(screen, LevelActivity.class);
        assertEquals(1, ((com.valtetro.android.data.Venue) level.getParcelableExtra("stadium")).id);
    }

    @Test
    public void seatChoiceGoesLevelThenSectionRowSeatToTheVendors() throws Exception {
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        LevelActivity levels = start(LevelActivity.class, new Intent(app, LevelActivity.class).putExtra("stadium", venue));
        WheelView levelWheel = (WheelView) levels.findViewById(R.id.wheel);
        ValtetroTestSupport.await(() -> levelWheel.getChildCount() == 2);
        levelWheel.getChildAt(1).performClick();
        levels.findViewById(R.id.btn_confirm_level).performClick();
        Intent seatsIntent = next(levels, SectionSeatRowActivity.class);
        assertEquals("Upper Deck", ((Level) seatsIntent.getParcelableExtra("level")).name);

        SectionSeatRowActivity seats = start(SectionSeatRowActivity.class, seatsIntent);
        WheelView seatWheel = (WheelView) seats.findViewById(R.id.seats);
        ValtetroTestSupport.await(() -> seatWheel.getChildCount() == 3);
        // seat names come as 10, 2, 1 and are offered in numeric order
        assertEquals("1", ((TextView) seatWheel.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("10", ((TextView) seatWheel.getChildAt(2).findViewById(R.id.text)).getText().toString());
        // another section and row reload the wheels after them
        ((WheelView) seats.findViewById(R.id.sections)).getChildAt(1).performClick();
        ((WheelView) seats.findViewById(R.id.rows)).getChildAt(1).performClick();
        seatWheel.getChildAt(2).performClick();
        seats.findViewById(R.id.btn_confirm_seat).performClick();
        SeatInfo seat = next(seats, CountersActivity.class).getParcelableExtra("seat_info");
        assertEquals("10", seat.seatName);
        assertEquals("322", seat.sectionName);
        assertEquals("B", seat.rowName);
        // the held seat 322/B/10
        assertEquals(routes.seats.get(32L).getJSONObject(1).getJSONArray("rows").getJSONObject(1).getJSONArray("seats").getJSONObject(0).getLong("seat_id"), seat.seatId);
        assertEquals(seat.seatId, AppUtils.loadSeat(app).seatId);
    }

    @Test
    public void vendorListShowsActiveVendorsAndOpensTheirMenu() throws Exception {
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        CountersActivity counters = start(CountersActivity.class, new Intent(app, CountersActivity.class)
                .putExtra("stadium", venue).putExtra("seat_info", seat()));
        ListView list = (ListView) counters.findViewById(R.id.counter_list);
        ValtetroTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the inactive stand is left out
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals("Closed Stand", ((Counter) list.getAdapter().getItem(i)).name);
        }
        shadowOf(list).performItemClick(0);
        Intent items = next(counters, DummyGetItemsActivity.class);
        Counter counter = items.getParcelableExtra("counter");
        assertEquals("Main Concourse Grill", counter.name);

        Intent menu = next(start(DummyGetItemsActivity.class, items), MainActivity.class);
        ArrayList<Item> loaded = menu.getParcelableArrayListExtra("item");
        assertEquals(4, loaded.size());
        assertEquals(counter.counterId, AppUtils.loadCounter(app).counterId);
    }

    @Test
    public void eventsAndVenuesListTheNearestFirst() throws Exception {
        routes.events.put(8L, new org.json.JSONObject(routes.events.get(7L).toString()).put("event_id", 8).put("event_name", "Night Market")
                .put("venue_name", "Riverside Market").put("venue_id", 2).put("time", "12:30:00"));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // about two miles north of the market and a little further from the arena
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(47.64);
        here.setLongitude(-122.34);
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        shadowOf(locations).simulateLocation(here);
        ListView events = (ListView) home.findViewById(R.id.event_list);
        ValtetroTestSupport.await(() -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
        com.valtetro.android.data.Event nearest = (com.valtetro.android.data.Event) events.getAdapter().getItem(0);
        assertEquals("Night Market", nearest.eventName);
        assertEquals(2.1, nearest.distance, 0.001);
        // the 24-hour start half past noon reads as afternoon
        android.view.View row = events.getAdapter().getView(0, null, events);
        assertEquals("12:30 PM", ((TextView) row.findViewById(R.id.date)).getText().toString().split(",")[0]);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        row.performClick();
        EventVenueDetailActivity detail = start(EventVenueDetailActivity.class, next(home, EventVenueDetailActivity.class));
        ValtetroTestSupport.await(() -> ((TextView) detail.findViewById(R.id.date)).getText().length() > 0);
        assertEquals("12:30 PM", ((TextView) detail.findViewById(R.id.date)).getText().toString().split(",")[0]);

        // the tab's word, where a finger touches the tab
        ValtetroTestSupport.tap(home, home.findViewById(R.id.btn_second));
        ValtetroTestSupport.await(() -> home.findViewById(R.id.venue_list) != null);
        shadowOf(locations).simulateLocation(here);
        ListView venues = (ListView) home.findViewById(R.id.venue_list);
        ValtetroTestSupport.await(() -> venues.getAdapter() != null && venues.getAdapter().getCount() == 2);
        assertEquals("Riverside Market", ((Venue) venues.getAdapter().getItem(0)).name);
        assertEquals("2.8", ((Venue) venues.getAdapter().getItem(1)).distance);
    }

    @Test
    public void venueListHidesAnUnknownDistanceAndKeepsItsVenuesOnReturn() throws Exception {
        routes.venues.get(2L).put("distance", "n/a");
        // two events, so the home screen stays: with a single event it opens that event's venue and closes
        routes.events.put(8L, new org.json.JSONObject(routes.events.get(7L).toString()).put("event_id", 8).put("event_name", "Night Market"));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // no location provider is on, so the venues come as held
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        ValtetroTestSupport.tap(home, home.findViewById(R.id.btn_second));
        ValtetroTestSupport.await(() -> home.findViewById(R.id.venue_list) != null);
        ListView venues = (ListView) home.findViewById(R.id.venue_list);
        ValtetroTestSupport.await(() -> venues.getAdapter() != null && venues.getChildCount() == 2);
        assertEquals(android.view.View.INVISIBLE, venues.getChildAt(1).findViewById(R.id.distance).getVisibility());

        // to the events and back: the venues tab shows the venues it loaded
        ValtetroTestSupport.tap(home, home.findViewById(R.id.btn_first));
        ValtetroTestSupport.tap(home, home.findViewById(R.id.btn_second));
        ValtetroTestSupport.await(() -> home.findViewById(R.id.venue_list) != venues);
        ListView again = (ListView) home.findViewById(R.id.venue_list);
        ValtetroTestSupport.await(() -> again.getAdapter() != null);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("Riverside Market", ((Venue) again.getAdapter().getItem(1)).name);
    }

    @Test
    public void merchCategoryTabListsOnlyItsItems() throws Exception {
        java.util.List<org.json.JSONObject> grill = routes.items.get(11L);
        // a second merch item in a named category; the cap has none and goes under "Other"
        grill.add(new org.json.JSONObject(grill.get(3).toString()).put("id", 105).put("name", "Bucket Hat")
                .put("category_groups_level_1", new org.json.JSONArray().put(new org.json.JSONObject().put("id", 5).put("name", "Hats"))));
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        Counter counter = ValtetroTestSupport.read(routes.vendors.get(1L).get(0), Counter.class);
        MainActivity menu = start(MainActivity.class, next(start(DummyGetItemsActivity.class, new Intent(app, DummyGetItemsActivity.class)
                .putExtra("stadium", venue).putExtra("counter", counter).putExtra("seat_info", seat())), MainActivity.class));
        ValtetroTestSupport.tap(menu, menu.findViewById(R.id.btn_merch));
        ValtetroTestSupport.await(() -> menu.getSupportFragmentManager().findFragmentByTag(com.valtetro.android.fragments.MerchFragment.class.getSimpleName()) != null);
        android.view.View merch = menu.getSupportFragmentManager().findFragmentByTag(com.valtetro.android.fragments.MerchFragment.class.getSimpleName()).getView();
        android.support.v7.widget.RecyclerView tabs = (android.support.v7.widget.RecyclerView) merch.findViewById(R.id.category_horizontal_list);
        ValtetroTestSupport.await(() -> tabs.getChildCount() == 2);
        assertEquals("HATS", ((TextView) tabs.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        ValtetroTestSupport.tap(menu, tabs.getChildAt(0));
        ListView list = (ListView) merch.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bucket Hat", ((Item) list.getAdapter().getItem(0)).name);
    }

    static SeatInfo seat() {
        SeatInfo seat = new SeatInfo();
        seat.venueId = 1;
        seat.levelId = 31;
        seat.sectionId = 311;
        seat.rowId = 5030;
        seat.seatId = 501;
        seat.levelName = "Lower Bowl";
        seat.sectionName = "311";
        seat.rowName = "A";
        seat.seatName = "10";
        return seat;
    }

    @Test
    public void quickOrderVendorWithBeerOpensFastOrder() throws Exception {
        Venue venue = ValtetroTestSupport.read(routes.venues.get(1L), Venue.class);
        Counter express = ValtetroTestSupport.read(routes.vendors.get(1L).get(1), Counter.class);
        Intent fast = next(start(DummyGetItemsActivity.class, new Intent(app, DummyGetItemsActivity.class)
                .putExtra("stadium", venue).putExtra("counter", express).putExtra("seat_info", seat())), FastOrderActivity.class);
        assertEquals(2, fast.getParcelableArrayListExtra("item").size());
    }

    @Test
    public void eventsModuleOpensTheOnlyEventsSeatChoiceAndKeepsTheSavedSeat() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppUtils.saveSeat(app, seat());
        // no location provider is on, so the events are asked for without a position
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        ConfigurationDownloadActivity launcher = start(ConfigurationDownloadActivity.class,
                new Intent(app, ConfigurationDownloadActivity.class).putExtra("module_type", "events_module"));
        Intent level = next(start(EventsActivity.class, next(launcher, EventsActivity.class)), LevelActivity.class);
        assertEquals("Harbor Arena", ((Venue) level.getParcelableExtra("stadium")).name);
        assertEquals(501, AppUtils.loadSeat(app).seatId);
        // left before the only event arrives: the answer finds the screen gone
        org.robolectric.android.controller.ActivityController<EventsActivity> left = Robolectric.buildActivity(EventsActivity.class,
                new Intent(app, EventsActivity.class)).create().start();
        android.view.View spinner = left.get().findViewById(R.id.spinner);
        left.stop().destroy();
        ValtetroTestSupport.await(() -> spinner.getVisibility() == android.view.View.GONE);
    }
}
