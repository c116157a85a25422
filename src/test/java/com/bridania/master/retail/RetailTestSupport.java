package com.bridania.master.retail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

    /** The screen the app landed on, whose menu the tests click. */
    public static Activity firstScreen() {
        return firstScreen;
    }

    /** Clicks a menu item of the first screen with this handler and tag, and returns the intent it started. */
    public static Intent clickMenu(String handler, Object tag) throws Exception {
        View item = new View(firstScreen);
        item.setTag(tag);
        return clickMenu(firstScreen, handler, item);
    }

    /** Clicks this menu item of the given screen with the handler, and returns the intent it started. */
    public static Intent clickMenu(Activity menu, String handler, View item) throws Exception {
        menu.getClass().getMethod(handler, View.class).invoke(menu, item);
        return shadowOf(menu).getNextStartedActivity();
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
