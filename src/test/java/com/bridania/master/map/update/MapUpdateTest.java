package com.bridania.master.map.update;

import android.graphics.BitmapFactory;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTestSupport;
import com.bridania.master.map.pro.MapTileProvider;
import com.bridania.master.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.MapRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Map updates: the check, the basic map image download the splash starts, and the pro map tile download. */
@RunWith(RobolectricTestRunner.class)
public class MapUpdateTest {

    private MapRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = MapTestSupport.setUp();
    }

    private static Boolean check(MapConfiguration configuration) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AppUtils.executeAsyncTask(new MapUpdateChecker(result::set, configuration));
        MapTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersionListedForTheMap() throws Exception {
        MapConfiguration basic = MapTestSupport.configuration(1);
        MapConfiguration festival = MapTestSupport.configuration(2);
        routes.addImageUpdate("basic", 1, 8, 8);
        assertFalse(check(basic));
        assertFalse(check(festival));

        routes.addImageUpdate("basic", 2, 8, 8);
        assertTrue(check(basic));
    }

    @Test
    public void noUpdateIsOfferedWhileTheServerIsDown() throws Exception {
        routes.addImageUpdate("basic", 2, 8, 8);
        StandInServer.stop();
        try {
            assertFalse(check(MapTestSupport.configuration(1)));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void splashCheckDownloadsTheNewBasicMapImageAndRemembersItsVersion() throws Exception {
        routes.addImageUpdate("basic", 2, 40, 20);
        MapTestSupport.launch(); // the next start's splash checks the basic map

        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "maps/1001/basic/festival_map.png");
        assertEquals(20, BitmapFactory.decodeFile(cached.getPath()).getWidth());
        assertEquals(2, MapTestSupport.configuration(1).getVersionNumber());
        assertFalse(check(MapTestSupport.configuration(1)));
    }

    @Test
    public void aFailedImageDownloadKeepsTheLastMapImage() throws Exception {
        routes.addImageUpdate("basic", 2, 40, 20);
        MapTestSupport.launch();
        routes.addImageUpdate("basic", 3, 40, 20).files.clear();
        MapTestSupport.launch();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "maps/1001/basic/festival_map.png");
        assertEquals(20, BitmapFactory.decodeFile(cached.getPath()).getWidth());
    }

    @Test
    public void anImageLoadForAMapTheUpdateFileDoesNotListEndsWithNoImage() throws Exception {
        routes.updates.clear();
        AtomicReference<Boolean> done = new AtomicReference<>();
        AppUtils.executeAsyncTask(new MapImageLoader(RuntimeEnvironment.getApplication(), b -> done.set(b == null), MapTestSupport.configuration(1)));
        MapTestSupport.await(() -> done.get() != null);
        assertTrue(done.get());
    }

    @Test
    public void aProMapUpdateInstallsItsTilesBoundsAndPathsForEveryMapSharingThem() throws Exception {
        routes.addTileUpdate("profest", 2, 16, 100, 200, 30.2600, -97.7500, 30.2700, -97.7400, 16, routes.url("paths.kml"));
        MapConfiguration festival = MapTestSupport.configuration(2);
        AtomicReference<Boolean> done = new AtomicReference<>();
        AppUtils.executeAsyncTask(new MapDownloader(new MapDownloader.DownloadListener() {
            @Override public void onDownloadComplete() { done.set(true); }
            @Override public void onProgress(int percent) { }
        }, festival));
        MapTestSupport.await(() -> done.get() != null);

        for (long id : new long[]{2, 6}) { // the staff map shares the festival map's files
            MapConfiguration updated = MapTestSupport.configuration(id);
            updated.loadUpdate();
            assertEquals(2, updated.getVersionNumber());
            assertEquals(16, updated.getZoom());
            assertEquals(30.265, updated.getCenter().latitude, 1e-9);
            assertTrue(updated.getKmlUrls().contains("paths.kml"));
            assertFalse(new File(updated.getBasePath(), "__MACOSX").exists());
            assertNotNull(new MapTileProvider(RuntimeEnvironment.getApplication().getAssets(), updated)
                    .getTile(100, (1 << 16) - 1 - 200, 16));
        }
    }

    @Test
    public void aBrokenTileDownloadLeavesTheInstalledMapInPlace() throws Exception {
        routes.addBrokenTileUpdate("profest", 2, 30.2600, -97.7500, 30.2700, -97.7400, 16);
        AtomicReference<Boolean> done = new AtomicReference<>();
        AppUtils.executeAsyncTask(new MapDownloader(new MapDownloader.DownloadListener() {
            @Override public void onDownloadComplete() { done.set(true); }
            @Override public void onProgress(int percent) { }
        }, MapTestSupport.configuration(2)));
        MapTestSupport.await(() -> done.get() != null);

        MapConfiguration festival = MapTestSupport.configuration(2);
        assertEquals(1, festival.getVersionNumber());
        assertFalse(festival.hasUpdatePath());
        assertEquals("maps/1001/profest", festival.getBasePath());
    }
}
