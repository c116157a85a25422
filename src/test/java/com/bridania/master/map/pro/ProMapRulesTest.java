package com.bridania.master.map.pro;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTestSupport;
import com.bridania.master.map.pro.category.CategoryMapAdapter;
import com.bridania.master.map.pro.fest.FestMapAdapter;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.model.POI;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the pro maps rest on: pin filters, clustering, saved pins, tiles and overlay zoom states. */
@RunWith(RobolectricTestRunner.class)
public class ProMapRulesTest {

    private MapConfiguration festival;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        MapTestSupport.setUp();
        festival = MapTestSupport.configuration(2);
        map = new GoogleMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(festival.getCenter(), 15));
    }

    private MapPinManager loadPins() {
        MapPinManager pins = new FestMapAdapter(RuntimeEnvironment.getApplication(), festival, map, Integer.MIN_VALUE);
        pins.onRefresh();
        pins.addSavedPins();
        pins.updateClusters();
        return pins;
    }

    private List<Marker> clusterMarkers() {
        List<Marker> clusters = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.isVisible() && m.getSnippet() != null && m.getSnippet().endsWith(" pins")) clusters.add(m);
        }
        return clusters;
    }

    @Test
    public void nearbyPinsClusterBelowTheTopZoomLevelsAndAlwaysVisibleTypesStayAlone() {
        MapPinManager pins = loadPins();
        Marker taco = pins.findMarkerForModel(new POI(501));
        Marker firstAid = pins.findMarkerForModel(new POI(601));

        assertEquals(1, clusterMarkers().size());
        assertEquals("2 pins", clusterMarkers().get(0).getSnippet());
        assertFalse(taco.isVisible());
        assertTrue(firstAid.isVisible());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(festival.getCenter(), 20));
        pins.updateClusters();
        assertTrue(clusterMarkers().isEmpty());
        assertTrue(taco.isVisible());
    }

    @Test
    public void categoryMapShowsOnlyItsCategorysTypesBesideTheVenues() {
        MapConfiguration food = MapTestSupport.configuration(7);
        MapPinManager pins = new CategoryMapAdapter(RuntimeEnvironment.getApplication(), food, map, Integer.MIN_VALUE);
        pins.onRefresh();
        pins.addSavedPins();
        pins.updateClusters();

        List<String> groups = new ArrayList<>();
        for (MapPinManager.PinGroup group : pins.getGroups()) groups.add(group.pin.title);
        assertTrue(groups.contains("Food"));
        assertFalse(groups.contains("First Aid"));
        assertNotNull(pins.findMarkerForModel(new POI(502)));
        assertNull(pins.findMarkerForModel(new POI(601)));
    }

    @Test
    public void aFilterSwitchedOffHidesItsPinsOnThisMapOnly() {
        MapPinManager pins = loadPins();
        pins.setFilterOn("Services", false);
        pins.updateClusters();
        assertFalse(pins.findMarkerForModel(new POI(601)).isVisible());
        assertTrue(pins.isFilterOn("Eat & Drink"));

        MapPinManager parkingMap = new FestMapAdapter(RuntimeEnvironment.getApplication(), MapTestSupport.configuration(3), map, Integer.MIN_VALUE);
        assertTrue(parkingMap.isFilterOn("Services"));

        pins.setFilterOn("Services", true);
        pins.updateClusters();
        assertTrue(pins.findMarkerForModel(new POI(601)).isVisible());
    }

    @Test
    public void aMapWithoutPinGroupingFindsNothingForAModelOrMarkerItDoesNotShow() {
        MapPinManager parking = new FestMapAdapter(RuntimeEnvironment.getApplication(), MapTestSupport.configuration(3), map, Integer.MIN_VALUE);
        parking.onRefresh();
        parking.addSavedPins();
        parking.updateClusters();
        assertNull(parking.findPinForMarker(map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new LatLng(30.2661, -97.7449)))));
        assertNull(parking.findMarkerForModel(new POI(999)));
    }

    @Test
    public void aMapPinsSubpackageTheAppCannotReadIsSkippedAndTheOthersAreImported() throws Exception {
        String pins = "{\"Package\":[{\"MapPins\":{\"MapPinBadges\":[],\"Food\":[{\"MapPinId\":503,\"MapPinTypeId\":1,"
                + "\"MapPinName\":\"Pie Cart\",\"Lat\":30.2676,\"Long\":-97.7426}]}}]}";
        com.bridania.master.modelcore.ModelCore.getInstance().update(new java.io.ByteArrayInputStream(pins.getBytes("UTF-8")),
                com.bridania.master.database.DatabaseManager.getActiveAppDatabase(), true);
        assertNotNull(loadPins().findMarkerForModel(new POI(503)));
    }

    @Test
    public void savedPinsComeBackWithTheirNotesAndStayGoneOnceRemoved() {
        MapPinManager pins = loadPins();
        LatLng spot = new LatLng(30.2668, -97.7422);
        pins.addPin("Our tent", spot, map);
        pins.addPin("Bikes", new LatLng(30.2669, -97.7423), map);

        map.clear();
        MapPinManager again = loadPins();
        List<String> notes = new ArrayList<>();
        Marker tent = null;
        for (Marker m : map.getMarkers()) {
            if (spot.equals(m.getPosition())) tent = m;
            notes.add(m.getSnippet());
        }
        assertTrue(notes.contains("Our tent") && notes.contains("Bikes"));

        again.removeSavedPin(tent, again.findPinForMarker(tent));
        map.clear();
        loadPins();
        notes.clear();
        for (Marker m : map.getMarkers()) notes.add(m.getSnippet());
        assertFalse(notes.contains("Our tent"));
        assertTrue(notes.contains("Bikes"));
    }

    @Test
    public void tilesAreServedInTmsOrderAndTheGroundImageShowsBelowTheLowestTileZoom() throws Exception {
        MapTileProvider bundled = new MapTileProvider(RuntimeEnvironment.getApplication().getAssets(), festival);
        assertNotNull(bundled.getTile(7487, 13491, 15));
        assertNull(bundled.getTile(7487, 19276, 15));
        assertNull(bundled.getTile(7487, 13491, 16));

        // an installed update: tiles of zoom 16 and a ground image in the update folder
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update");
        new File(folder, "16/10").mkdirs();
        new File(folder, "ground_overlay").mkdirs();
        Files.write(new File(folder, "16/10/20.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder, "ground_overlay/ground_overlay.png").toPath(), new byte[]{1});
        festival.updatePath = folder.getPath();
        festival.updateZoom = 16;
        festival.setUpdateBounds(30.26, -97.75, 30.27, -97.74);
        festival.saveUpdate();
        assertEquals(3, new MapTileProvider(null, festival).getTile(10, (1 << 16) - 1 - 20, 16).data.length);

        ProOverlayManager overlays = new ProOverlayManager(RuntimeEnvironment.getApplication().getAssets(), festival, map);
        overlays.reload(15);
        assertTrue(map.getGroundOverlays().get(0).isVisible());
        assertFalse(map.getTileOverlays().get(0).isVisible());
        assertEquals(new LatLng(30.26, -97.75), map.getGroundOverlays().get(0).getBounds().southwest);
        overlays.updateState(16);
        overlays.applyVisibility();
        assertFalse(map.getGroundOverlays().get(0).isVisible());
        assertTrue(map.getTileOverlays().get(0).isVisible());
    }
}
