package com.bridania.master.map;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zalrevel.access.AppStart;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.MapRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher (it imports the seed package and the bundled map configurations, and the splash
 * checks the basic map) to its first screen, then serves the map update stand-in.
 */
public final class MapTestSupport {

    public static final int APP_ID = 1001;

    private static MapRoutes routes;
    private static Activity firstScreen;

    private MapTestSupport() { }

    public static MapRoutes setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        if (routes != null) StandInServer.removeRoute(routes);
        // the server lists the basic map at the bundled version, which each start's splash checks
        routes = new MapRoutes(APP_ID).addImageUpdate("basic", 1, 64, 64);
        StandInServer.addRoute(routes);
        launch();
        return routes;
    }

    /** Starts the launcher to the first screen, and waits for the basic map check and image load the splash starts. */
    public static Activity launch() throws Exception {
        long before = mapUpdateRequests();
        firstScreen = AppStart.toFirstScreen();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> mapUpdateRequests() >= before + 2 && pool.getActiveCount() == 0);
        return firstScreen;
    }

    private static long mapUpdateRequests() {
        return StandInServer.received().stream().filter(r -> r.path.endsWith(APP_ID + "/mapupdate.json")).count();
    }

    /** Taps the first screen's menu item with this onClick handler (and tag, where given) and returns the started intent. */
    public static Intent clickMenu(String handler, Object tag) {
        return AppStart.clickMenu(firstScreen, handler, tag);
    }

    public static MapConfiguration configuration(long id) {
        return MapConfiguration.TABLE.queryByAppAndId(APP_ID, id);
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
