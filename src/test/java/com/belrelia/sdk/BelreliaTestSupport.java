package com.belrelia.sdk;

import android.app.Application;
import android.os.Looper;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.database.provider.AXSContentProvider;
import com.belrelia.sdk.core.enums.Environment;
import com.belrelia.sdk.core.managers.AXSLoginManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.BelreliaRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sets the SDK up as the host app does, on a fresh stand-in server route, signed out of both products. */
public final class BelreliaTestSupport {

    private static BelreliaRoutes routes;
    private static int requestsBefore;

    private BelreliaTestSupport() { }

    public static BelreliaRoutes setUp() throws Exception {
        StandInServer.start();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new BelreliaRoutes();
        routes.clients.put("client42_r4nd0m", "secret");
        StandInServer.addRoute(routes);
        requestsBefore = StandInServer.received().size();
        Application app = RuntimeEnvironment.getApplication();
        Settings.getInstance().setApiEnvironment(Environment.valueOf("PRODUCTION"));
        Settings.getInstance().setClientProperties("partner", "client42_r4nd0m", "secret", app);
        Robolectric.setupContentProvider(AXSContentProvider.class, app.getPackageName() + Settings.PROVIDER_AUTHORITY_SUFFIX);
        AXSLoginManager.getInstance().logout();
        UserManager.getInstance().clearUserData();
        return routes;
    }

    /** Whether the stand-in server got, in this test, a request whose method and path contain this text. */
    public static boolean requested(String text) {
        List<StandInServer.Request> received = StandInServer.received();
        for (StandInServer.Request request : received.subList(requestsBefore, received.size())) {
            if ((request.method + " " + request.path).contains(text)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds (the SDK answers on the main thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for the SDK");
    }
}
