package com.bridania.master.map.pro;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.MapTestSupport;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.multilevel.MultiLevelMapActivity;
import com.bridania.master.map.multilevel.MultiLevelMapTabActivity;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Stage;
import com.bridania.master.proximity.ProximityTestSupport;
import com.bridania.master.sharing.SharingTestSupport;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonParser;
import com.zalrevel.access.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.MapRoutes;
import standin.SocialRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screens, each opened the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private MapRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = MapTestSupport.setUp();
    }

    /** A map's pin load still running would otherwise answer into the next test, whose databases it does not know. */
    @After
    public void tearDown() throws Exception {
        ProximityTestSupport.settle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        MapTestSupport.await(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) return type.cast(f);
        }
        return null;
    }

    private static List<CharSequence> titles(MapTabActivity maps) {
        List<CharSequence> titles = new ArrayList<>();
        android.support.v4.view.ViewPager pager = maps.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i));
        return titles;
    }

    @Test
    public void menuOpensOneTabPerMapWithPinDrawerAndBundledBasicMap() throws Exception {
        Intent intent = MapTestSupport.clickMenu("onClickMapV2", null);
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();

        // the category tier is left out of the tabs, the staff map is for employees only
        assertEquals(java.util.Arrays.asList("Festival Map", "Festival Grounds", "Parking", "Friends", "Paths"), titles(maps));
        assertNotNull(maps.getRightDrawerView().findViewById(R.id.pin_types_holder));
        BasicMapFragment basic = fragment(maps, BasicMapFragment.class);
        assertEquals(View.VISIBLE, basic.getView().findViewById(R.id.map_image).getVisibility());
        assertEquals(View.GONE, basic.getView().findViewById(R.id.map_basic_empty).getVisibility());

        PrefsRegistry.getEventPrefs().toggleSatelliteView();
        MapTabActivity staff = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        assertTrue(titles(staff).contains("Staff Map"));
        assertTrue(!titles(staff).contains("Festival Grounds"));
    }

    @Test
    public void aFailedMapImageDownloadTakesTheProgressOverlayDown() throws Exception {
        routes.addImageUpdate("basic", 2, 8, 8).files.clear();
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, MapTestSupport.clickMenu("onClickMapV2", null)).setup().get();
        View progress = fragment(maps, BasicMapFragment.class).getView().findViewById(R.id.progressRoot);
        MapTestSupport.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog runs its click from the looper
        MapTestSupport.await(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aMapOfATypeTheAppDoesNotKnowIsLeftOutOfTheTabs() throws Exception {
        String later = "{\"Package\":[{\"MapConfiguration\":[{\"Id\":8,\"TypeKey\":4,\"DisplayName\":\"Later\","
                + "\"AppId\":1001,\"SortOrder\":8,\"VersionNumber\":1}]}]}";
        com.bridania.master.modelcore.ModelCore.getInstance().update(new java.io.ByteArrayInputStream(later.getBytes("UTF-8")),
                com.bridania.master.database.DatabaseManager.getGlobalDatabase(), true);
        assertEquals(4, MapTestSupport.configuration(8).typeKey);

        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, MapTestSupport.clickMenu("onClickMapV2", null)).setup().get();
        assertEquals(java.util.Arrays.asList("Festival Map", "Festival Grounds", "Parking", "Friends", "Paths"), titles(maps));
    }

    @Test
    public void aMapPageShowsItsPinsAgainWhenTheUserComesBackToIt() throws Exception {
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, MapTestSupport.clickMenu("onClickMapV2", null)).setup().get();
        android.support.v4.view.ViewPager pager = maps.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        ProFestMapFragment fest = fragment(maps, ProFestMapFragment.class);
        MapTestSupport.await(() -> !fest.map.getMarkers().isEmpty());

        pager.setCurrentItem(4, false); // the pager takes the page's view down, and makes a new one with a new map on the way back
        MapTestSupport.await(() -> fest.getView() == null);
        pager.setCurrentItem(1, false);
        MapTestSupport.await(() -> fest.getView() != null && fest.map != null && !fest.map.getMarkers().isEmpty());
    }

    @Test
    public void stageLinkOpensFestivalMapOnTheStageWithPinCaddy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class)
                .putExtra("ModelType", "Stage").putExtra("ModelId", 1L).putExtra("show_location", true);
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        ProFestMapFragment fest = fragment(maps, ProFestMapFragment.class);

        // the pins load in the background; the pin manager has no markers to look in before they are on the map
        MapTestSupport.await(() -> !fest.map.getMarkers().isEmpty() && fest.pinManager.findMarkerForModel(new Stage(1)) != null);
        Marker stage = fest.pinManager.findMarkerForModel(new Stage(1));
        assertTrue(stage.isInfoWindowShown());
        assertEquals(stage.getPosition(), fest.map.getCameraPosition().target);
        assertEquals(new LatLng(30.2672, -97.7431), stage.getPosition());
        // caddy rows: venue, the two categories and the saved pins
        android.widget.LinearLayout caddy = maps.getRightDrawerView().findViewById(R.id.pin_types_holder);
        assertTrue(caddy.getChildCount() >= 4);
        assertNotNull(shadowOf(maps).getOptionsMenu().findItem(R.id.menu_pins));
        shadowOf(maps).clickMenuItem(R.id.menu_pins); // the pin button slides the caddy in as frames draw
        View window = maps.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(),
                window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !maps.isDrawerOpen(BaseActivity.DrawerSide.RIGHT); i++) {
            AppStart.idle(java.time.Duration.ofMillis(16));
            window.draw(frame);
        }
        assertTrue(maps.isDrawerOpen(BaseActivity.DrawerSide.RIGHT));
    }

    @Test
    public void longPressDropsASavedPinWhoseInfoWindowEditsAndRemovesIt() throws Exception {
        Intent intent = MapTestSupport.clickMenu("onClickMapV2", null);
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        ((android.support.v4.view.ViewPager) maps.findViewById(R.id.pager)).setCurrentItem(1);
        ProFestMapFragment fest = fragment(maps, ProFestMapFragment.class);
        MapTestSupport.await(() -> !fest.map.getMarkers().isEmpty());

        LatLng point = new LatLng(30.2690, -97.7400);
        fest.map.longClick(point);
        Marker pin = null;
        for (Marker m : fest.map.getMarkers()) if (point.equals(m.getPosition())) pin = m;
        assertNotNull(pin);

        fest.map.clickInfoWindow(pin);
        android.app.AlertDialog edit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(edit).getView()).setText("Our tent");
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Our tent", pin.getSnippet());

        // a map opened again loads the saved pin with its note; removing it leaves none to load
        MapTabActivity again = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        ((android.support.v4.view.ViewPager) again.findViewById(R.id.pager)).setCurrentItem(1);
        ProFestMapFragment reopened = fragment(again, ProFestMapFragment.class);
        MapTestSupport.await(() -> !reopened.map.getMarkers().isEmpty());
        Marker saved = null;
        for (Marker m : reopened.map.getMarkers()) if (point.equals(m.getPosition())) saved = m;
        assertEquals("Our tent", saved.getSnippet());
        reopened.map.clickInfoWindow(saved);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!reopened.map.getMarkers().contains(saved));
        assertEquals(null, com.bridania.master.config.PrefsRegistry.getEventPrefs().loadPin(
                reopened.mapConfiguration.saveKey, 0, 0));
    }

    @Test
    public void deepLinkMapPinIdOpensTheMapOnThatPin() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.zalrevel.access://open?MapPinId=501"))
                .setClass(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class);
        MapTabActivity maps = (MapTabActivity) AppStart.follow(link, 3); // launcher, splash, first screen, map
        ProFestMapFragment fest = fragment(maps, ProFestMapFragment.class);

        MapTestSupport.await(() -> !fest.map.getMarkers().isEmpty() && fest.pinManager.findMarkerForModel(new POI(501)) != null
                && fest.pinManager.findMarkerForModel(new POI(501)).isInfoWindowShown());
        assertEquals("Taco Stand", fest.pinManager.findMarkerForModel(new POI(501)).getSnippet());
    }

    @Test
    public void parkingDirectionsFocusTheLotAndTheListButtonOpensTheParkingList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class)
                .putExtra("ModelId", 1L).putExtra("show_parking_map", true);
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        ProParkingMapFragment parking = fragment(maps, ProParkingMapFragment.class);

        MapTestSupport.await(() -> !parking.map.getMarkers().isEmpty() && parking.pinManager.findMarkerForModel(new Parking(1)) != null);
        Marker lot = parking.pinManager.findMarkerForModel(new Parking(1));
        assertEquals("Lot A", lot.getSnippet());
        assertTrue(lot.isInfoWindowShown());

        maps.getRightDrawerView().findViewById(R.id.parking_list_btn).performClick();
        Intent list = shadowOf(maps).getNextStartedActivity();
        assertEquals(ParkingListActivity.class.getName(), list.getComponent().getClassName());
        ParkingListActivity listActivity = Robolectric.buildActivity(ParkingListActivity.class, list).setup().get();
        MapTestSupport.await(() -> {
            ListView view = listActivity.findViewById(android.R.id.list);
            return view != null && view.getAdapter() != null && view.getAdapter().getCount() > 0;
        });

        // a row opens the lot's detail, whose directions open the parking map on it
        ListView rows = listActivity.findViewById(android.R.id.list);
        int row = 0;
        while (rows.getAdapter().getItemId(row) != 1L) row++;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 1L);
        Intent detail = shadowOf(listActivity).getNextStartedActivity();
        ParkingDetailActivity lotDetail = Robolectric.buildActivity(ParkingDetailActivity.class, detail).setup().get();
        View about = fragment(lotDetail, ParkingDetailFragment.class).getView();
        MapTestSupport.await(() -> about.findViewById(R.id.artist_detail_about_map_container) != null);
        assertEquals(View.GONE, about.findViewById(R.id.artist_detail_about_spotify_container).getVisibility());
        about.findViewById(R.id.artist_detail_about_map_container).performClick();
        Intent directions = shadowOf(lotDetail).getNextStartedActivity();
        assertTrue(directions.getBooleanExtra("show_parking_map", false));
        assertEquals(1L, directions.getLongExtra("ModelId", -1));
    }

    @Test
    public void pathMapDrawsTheKmlPathsOfItsConfiguration() throws Exception {
        routes.addKml("paths.kml", 30.2660, -97.7440, 30.2680, -97.7420);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class)
                .putExtra("initial_tab", 5);
        MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
        ProPathMapFragment paths = fragment(maps, ProPathMapFragment.class);

        MapTestSupport.await(() -> paths.map != null && !paths.map.getPolylines().isEmpty());
        Polyline path = paths.map.getPolylines().get(0);
        assertEquals(java.util.Arrays.asList(new LatLng(30.2660, -97.7440), new LatLng(30.2680, -97.7420)), path.getPoints());
    }

    @Test
    public void friendsMapAsksToConnectAndThenShowsWhereFriendsAre() throws Exception {
        SocialRoutes social = SharingTestSupport.serve();
        social.addFriend(SharingTestSupport.TOKEN, "2002", "Bo");
        social.saveParseObject("LocationShare", JsonParser.parseString("{\"userId\":\"2002\",\"latitude\":30.2665,"
                + "\"longitude\":-97.7433,\"timestamp\":{\"__type\":\"Date\",\"iso\":\"2027-06-01T12:00:00.000Z\"}}").getAsJsonObject());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class)
                    .putExtra("initial_tab", 4);
            MapTabActivity loggedOut = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
            ProLocationMapFragment prompt = fragment(loggedOut, ProLocationMapFragment.class);
            MapTestSupport.await(() -> prompt.getView().findViewById(R.id.map_pro_location_share_connect_holder).getVisibility() == View.VISIBLE);

            SharingTestSupport.logIn();
            MapTabActivity maps = Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
            ProLocationMapFragment friends = fragment(maps, ProLocationMapFragment.class);
            MapTestSupport.await(() -> {
                for (Marker m : friends.map.getMarkers()) if ("Bo".equals(m.getSnippet()) && m.isVisible()) return true;
                return false;
            });
            assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.map_fragment_holder).getVisibility());
        } finally {
            SharingTestSupport.tearDown();
        }
    }

    @Test
    public void levelSelectorOpensTheChosenLevelsAsTabs() throws Exception {
        Intent open = MapTestSupport.clickMenu("onClickClass", MultiLevelMapActivity.class.getName());
        MultiLevelMapActivity selector = Robolectric.buildActivity(MultiLevelMapActivity.class, open).setup().get();
        ListView list = selector.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount()); // banner and two levels
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals("GPS", intent.getStringExtra("MAP_TYPE"));

        MultiLevelMapTabActivity level = Robolectric.buildActivity(MultiLevelMapTabActivity.class, intent).setup().get();
        assertEquals("Grounds", level.getTitle().toString());
        assertNotNull(fragment(level, ProFestMapFragment.class));
    }
}
