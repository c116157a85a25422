package com.valtetro.android;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.valtetro.android.config.ConfigurationManager;
import com.valtetro.android.data.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.ValtetroRoutes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the SDK as the host app does (SessionManager.initialize with its API key) on a fresh stand-in route. */
public final class ValtetroTestSupport {

    private static ValtetroRoutes routes;

    private ValtetroTestSupport() { }

    static ValtetroRoutes setUp() throws Exception {
        startServer();
        return setUpWith(new ValtetroRoutes());
    }

    /** Starts the SDK again against the given routes (e.g. with a changed settings document). */
    static ValtetroRoutes setUpWith(ValtetroRoutes fresh) throws Exception {
        if (routes != null) StandInServer.removeRoute(routes);
        routes = fresh;
        StandInServer.addRoute(routes);
        // The SDK keeps its singletons for the life of the process; each test starts a fresh one.
        clear(SessionManager.class, "sessionInstance");
        clear(ConfigurationManager.class, "instance");
        clear(BeaconAdvertiser.class, "instance");
        // so screens of earlier tests no longer receive the SDK's local broadcasts
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // the download's own broadcast, so it cannot reach a screen the test opens afterwards
        boolean[] downloaded = new boolean[1];
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                downloaded[0] = true;
            }
        }, new android.content.IntentFilter("configuration_manager_finish_download"));
        SessionManager.initialize(app, ValtetroRoutes.API_KEY);
        await(() -> downloaded[0] && SessionManager.getInstance(app).instance != null && SessionManager.getInstance(app).settingsLoader != null
                && !ConfigurationManager.getInstance(app).loadingInProgress);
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

    /** Registers a fan on the stand-in (optionally with a saved card) and logs in through the SDK. */
    static User logIn(ValtetroRoutes routes, boolean withCard) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.json.JSONObject fan = routes.userByEmail("fan@example.com");
        if (fan == null) {
            fan = new org.json.JSONObject().put("id", "4242").put("name", "Fan").put("email", "fan@example.com").put("password", "secret-pass")
                    .put("card", "").put("card_type", "").put("expiration_date", "").put("promos", new org.json.JSONArray());
            routes.users.put("4242", fan);
        }
        if (withCard) {
            fan.put("card", "XXXX1111").put("card_type", "VISA").put("expiration_date", "12/29");
        }
        User[] loaded = new User[1];
        SessionManager.logIn(null, "fan@example.com", "secret-pass", app, new User.UserCallback() {
            @Override
            public void onUserLoaded(User user) {
                loaded[0] = user;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        await(() -> loaded[0] != null);
        return loaded[0];
    }

    /** A model object as the SDK reads it from the stand-in's JSON. */
    static <T> T read(Object json, Class<T> type) throws Exception {
        org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();
        mapper.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json.toString(), type);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (Retrofit answers on the main thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for the SDK");
    }

    /** A finger's tap at the middle of the view where the laid-out window shows it. */
    public static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
