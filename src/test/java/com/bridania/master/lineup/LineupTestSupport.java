package com.bridania.master.lineup;

import android.app.Application;
import android.os.Looper;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import standin.LineupRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's parts as MyApplication does, imports the seed package and serves the lineup stand-in. */
public final class LineupTestSupport {

    private static LineupRoutes routes;

    private LineupTestSupport() { }

    public static LineupRoutes setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DatabaseManager.init2(app);
        PrefsRegistry.init(app);
        ModelCore.getInstance().update(new FileInputStream("src/main/assets/pkgs/_en1001/package.json"),
                DatabaseManager.getActiveAppDatabase(), false);
        DatabaseQueries.resetScheduledEvents(DatabaseManager.getUserDatabase());
        StandInServer.start();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new LineupRoutes();
        StandInServer.addRoute(routes);
        return routes;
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
