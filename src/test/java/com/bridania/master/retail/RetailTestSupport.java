package com.bridania.master.retail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalrevel.access.AppStart;

import java.util.concurrent.Callable;

import standin.RetailRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher (the splash imports the package) to its first screen, with the retail stand-in routes. */
public final class RetailTestSupport {

    private static RetailRoutes routes;
    private static Activity firstScreen;

    private RetailTestSupport() { }

    public static RetailRoutes setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new RetailRoutes();
        StandInServer.addRoute(routes);
        firstScreen = AppStart.toFirstScreen();
        return routes;
    }

    /** Taps the first screen's menu item with this onClick handler (and tag, where given) and returns the started intent. */
    public static Intent clickMenu(String handler, Object tag) {
        return AppStart.clickMenu(firstScreen, handler, tag);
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
