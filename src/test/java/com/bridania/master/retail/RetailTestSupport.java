package com.bridania.master.retail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import standin.RetailRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's parts as MyApplication does, imports the seed package and serves the retail stand-in routes. */
public final class RetailTestSupport {

    private static RetailRoutes routes;

    private RetailTestSupport() { }

    public static RetailRoutes setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DatabaseManager.init2(app);
        PrefsRegistry.init(app);
        ModelCore.clearCaches();
        ModelCore.getInstance().update(new FileInputStream("src/main/assets/pkgs/_en1001/package.json"),
                DatabaseManager.getActiveAppDatabase(), false);
        startServer();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new RetailRoutes();
        StandInServer.addRoute(routes);
        return routes;
    }

    /** Waits while another test process holds the stand-in port. */
    private static void startServer() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                StandInServer.start();
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Clicks a menu item with this handler and tag in a screen of the app, and returns the intent it started. */
    public static Intent clickMenu(String handler, Object tag) throws Exception {
        Activity menu = Robolectric.buildActivity(NothingHereYetActivity.class).setup().get();
        View item = new View(menu);
        item.setTag(tag);
        return clickMenu(menu, handler, item);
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
