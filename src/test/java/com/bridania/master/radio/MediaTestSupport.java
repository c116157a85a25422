package com.bridania.master.radio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.contest.SignUpPrefs;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import standin.MediaRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's parts as MyApplication does, imports the seed package and serves the media stand-in routes. */
public final class MediaTestSupport {

    private static MediaRoutes routes;

    private MediaTestSupport() { }

    public static MediaRoutes setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DatabaseManager.init2(app);
        PrefsRegistry.init(app);
        SignUpPrefs.Instance.context = app;
        ModelCore.getInstance().update(app.getResources().openRawResource(R.raw.application_configuration),
                DatabaseManager.getGlobalDatabase(), true);
        ModelCore.getInstance().update(new FileInputStream("src/main/assets/pkgs/_en1001/package.json"),
                DatabaseManager.getActiveAppDatabase(), false);
        StandInServer.start();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new MediaRoutes();
        StandInServer.addRoute(routes);
        return routes;
    }

    /** Clicks a menu entry (BaseActivity's onClickX handler, the tag as in the menu XML) and returns the started intent. */
    public static Intent clickMenu(String handler, Object tag) throws Exception {
        Activity menu = Robolectric.buildActivity(NothingHereYetActivity.class).setup().get();
        View item = new View(menu);
        item.setTag(tag);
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
