package com.bridania.master.map;

import android.app.Application;
import android.os.Looper;

import com.bridania.master.AppResources;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppContext;
import com.facebook.FacebookSdk;

import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import standin.MapRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's parts as MyApplication does, imports the seed package and the bundled map configurations as
 * the launcher does, and serves the map update stand-in.
 */
public final class MapTestSupport {

    public static final int APP_ID = 1001;

    private static MapRoutes routes;

    private MapTestSupport() { }

    public static MapRoutes setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DatabaseManager.init2(app);
        PrefsRegistry.init(app);
        // the Facebook SDK starts with the app (its init provider); the ad id service it asks for is not on this machine
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(app);
        ModelCore.getInstance().update(new FileInputStream("src/main/assets/pkgs/_en1001/package.json"),
                DatabaseManager.getActiveAppDatabase(), false);
        ModelCore.getInstance().update(app.getResources().openRawResource(AppResources.RawRes.map_configuration),
                DatabaseManager.getGlobalDatabase(), true);
        // the databases outlive a test: start each one from the bundled maps
        MapConfiguration.clearUpdateCache(app);
        if (PrefsRegistry.getEventPrefs().isSatelliteView()) PrefsRegistry.getEventPrefs().toggleSatelliteView();
        StandInServer.start();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new MapRoutes(APP_ID);
        StandInServer.addRoute(routes);
        return routes;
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
