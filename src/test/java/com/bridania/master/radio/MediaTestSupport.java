package com.bridania.master.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalrevel.access.AppStart;

import java.util.concurrent.Callable;

import standin.MediaRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher (the splash imports the package) to its first screen, with the media stand-in routes. */
public final class MediaTestSupport {

    private static Activity firstScreen;

    private MediaTestSupport() { }

    public static MediaRoutes setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        MediaRoutes routes = new MediaRoutes();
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
