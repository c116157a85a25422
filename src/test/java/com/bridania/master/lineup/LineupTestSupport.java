package com.bridania.master.lineup;

import android.content.Intent;
import android.os.Looper;

import com.bridania.master.base.BaseActivity;
import com.zalrevel.access.AppStart;

import java.util.concurrent.Callable;

import standin.LineupRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher (the splash imports the package) to its first screen, with the lineup stand-in. */
public final class LineupTestSupport {

    private static LineupRoutes routes;
    private static BaseActivity home;

    private LineupTestSupport() { }

    public static LineupRoutes setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new LineupRoutes();
        StandInServer.addRoute(routes);
        home = (BaseActivity) AppStart.toFirstScreen();
        return routes;
    }

    /** The screen the app landed on. */
    public static BaseActivity home() {
        return home;
    }

    /** Taps the first screen's menu item with this onClick handler and returns the started intent. */
    public static Intent clickMenu(String handler) {
        return AppStart.clickMenu(home, handler, null);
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
