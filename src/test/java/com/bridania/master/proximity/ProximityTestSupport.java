package com.bridania.master.proximity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.zalrevel.access.AppStart;

import org.altbeacon.beacon.BeaconManager;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.PresenceRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher (the splash imports the package) to its first screen, with the presence stand-in. */
public final class ProximityTestSupport {

    public static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private static PresenceRoutes routes;

    private ProximityTestSupport() { }

    public static PresenceRoutes setUp() throws Exception {
        // Process-wide singletons would keep the previous test's Application.
        for (Field field : new Field[] {ProximityManager.class.getDeclaredField("instance"),
                ProximityManager.class.getDeclaredField("googleApiClient"), BeaconManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        AppStart.resetProcess();
        AppStart.host();
        routes = new PresenceRoutes();
        StandInServer.addRoute(routes);
        AppStart.toFirstScreen();
        PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return routes;
    }

    /** A configuration with these rules, groups and reactions (JSON objects), and no reaction groups. */
    public static String configuration(String rules, String groups, String reactions) {
        return "{\"configurations\":{\"rules\":[" + rules + "],\"groups\":[" + groups + "],\"reactions\":[" + reactions
                + "],\"reactions_groups\":[]}}";
    }

    public static String beaconRule(long id, String mode, int major, int minor, long loiterSeconds) {
        return "{\"id\":" + id + ",\"name\":\"Beacon " + id + "\",\"type\":\"Beacon\",\"mode\":\"" + mode + "\",\"uuid\":\""
                + UUID + "\",\"major\":" + major + ",\"minor\":" + minor + ",\"loiterInterval\":" + loiterSeconds + "}";
    }

    public static String geoRule(long id, String mode, double lat, double lng) {
        return "{\"id\":" + id + ",\"name\":\"Gate " + id + "\",\"type\":\"Geofence\",\"mode\":\"" + mode
                + "\",\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"radius\":150,\"loiterInterval\":0}";
    }

    public static String group(long id, String mode, long... ruleIds) {
        StringBuilder ids = new StringBuilder();
        for (long ruleId : ruleIds) ids.append(ids.length() == 0 ? "" : ",").append(ruleId);
        return "{\"id\":" + id + ",\"name\":\"Group " + id + "\",\"mode\":\"" + mode + "\",\"interval\":600,\"ruleIds\":[" + ids + "]}";
    }

    /** A reaction of the group, shown at most maxDisplays times in a window around now. */
    public static String reaction(long id, String mode, String content, long groupId, int maxDisplays) {
        long now = System.currentTimeMillis() / 1000;
        return "{\"id\":" + id + ",\"name\":\"Reaction " + id + "\",\"mode\":\"" + mode + "\",\"interval\":0,\"content\":\""
                + content + "\",\"richContent\":\"<b>" + content + "</b>\",\"groupIds\":[" + groupId + "],\"timeWindows\":[{\"id\":"
                + id + ",\"startTime\":" + (now - 3600) + ",\"endTime\":" + (now + 3600) + ",\"maxDisplays\":" + maxDisplays + "}]}";
    }

    /** Runs ProximityManager.init as the splash does, until the rules are stored and registered. */
    public static ProximityManager init(String configuration) throws Exception {
        routes.configuration = configuration;
        int before = requests("/configurations").size();
        ProximityManager.init(RuntimeEnvironment.getApplication());
        await(() -> requests("/configurations").size() > before);
        settle();
        return ProximityManager.getInstance();
    }

    /** The titles of the News rows the app made (ids are times), oldest first. */
    public static List<String> newsTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = DatabaseManager.getActiveAppDatabase().rawQuery("SELECT NewsTitle FROM News WHERE NewsId > 1000000000 ORDER BY NewsId")) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    public static List<StandInServer.Request> requests(String pathEnd) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.received()) {
            if (request.path.startsWith(PresenceRoutes.PREFIX) && request.path.endsWith(pathEnd)) found.add(request);
        }
        return found;
    }

    public static File[] storedLogs() {
        return RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("failed_presence_logs"));
    }

    /** Runs the main looper until it and the AsyncTask pool have had nothing to do for a while. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper (AsyncTask results) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
