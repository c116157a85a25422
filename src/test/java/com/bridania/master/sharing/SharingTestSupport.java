package com.bridania.master.sharing;

import android.os.Looper;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.facebook.AccessToken;
import com.parse.Parse;
import com.zalrevel.access.AppStart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.SocialRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher (the splash imports the package) to its first screen, with the social stand-in. */
public final class SharingTestSupport {

    public static final String TOKEN = "token-of-ann";
    public static final String ME = "1001";

    private static SocialRoutes routes;
    private static BaseActivity firstScreen;

    private SharingTestSupport() { }

    public static SocialRoutes setUp() throws Exception {
        // The app's crash handler ends the process with a log line the test run doesn't show: print the cause first.
        final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("Uncaught in " + thread.getName());
            e.printStackTrace(System.out);
            app.uncaughtException(thread, e);
        });
        AppStart.resetProcess();
        AppStart.host();
        serve();
        firstScreen = (BaseActivity) AppStart.toFirstScreen();
        return routes;
    }

    /** Serves the social stand-in in place of the previous test's, signed out and with sharing's pending state fresh (both outlive a test). */
    public static SocialRoutes serve() {
        AccessToken.setCurrentAccessToken(null);
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new SocialRoutes();
        StandInServer.addRoute(routes);
        ScheduleSharing.dirty = true;
        ScheduleSharing.registered = false;
        return routes;
    }

    /** The screen the app lands on after its start. */
    public static BaseActivity firstScreen() {
        return firstScreen;
    }

    /** Stores a boolean setting of the account prefs the way the app's settings import does. */
    public static void setAccountPref(String key, boolean value) throws Exception {
        Field prefs = com.bridania.master.config.SharedPrefsHolder.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((android.content.SharedPreferences) prefs.get(PrefsRegistry.getAccountPrefs())).edit().putBoolean("_" + key, value).commit();
    }

    /** Signs in to Facebook as the user ME, the way the SDK holds a login. */
    public static void logIn() {
        AccessToken.setCurrentAccessToken(new AccessToken(TOKEN, "0", ME, Arrays.asList("public_profile", "user_friends"),
                null, null, null, null));
    }

    /** Parse keeps its start for the process; each test starts it anew, once the app's sharing work has ended. */
    public static void tearDown() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (sharingAtWork() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        // The command cache's loop runs on a thread of its own: stop it before Parse is reset under it.
        if (queue.get(null) != null) {
            Method pause = Class.forName("com.parse.ParseEventuallyQueue").getDeclaredMethod("pause");
            pause.setAccessible(true);
            pause.invoke(queue.get(null));
        }
        queue.set(null, null);
        Class<?> core = Class.forName("com.parse.ParseCorePlugins");
        Method instance = core.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Method reset = core.getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(instance.invoke(null));
        Method resetPlugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        resetPlugins.setAccessible(true);
        resetPlugins.invoke(null);
    }

    /** Whether a thread other than the test's runs the app's sharing code or a Parse call (the command cache's loop aside). */
    private static boolean sharingAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.parse.ParseCommandCache")) break;
                if (name.startsWith("com.bridania.master.sharing.") || name.startsWith("com.parse.")) return true;
            }
        }
        return false;
    }

    /** How many requests the stand-in server got for the path. */
    public static int served(String path) {
        int count = 0;
        for (StandInServer.Request request : StandInServer.received()) if (request.path.equals(path)) count++;
        return count;
    }

    /** Runs the main looper until the condition holds (background threads and Parse callbacks). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
