package com.zalrevel.access;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.ModelCore;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.FestRoutes;
import standin.MapRoutes;
import standin.PresenceRoutes;
import standin.SettingsRoutes;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the stand-in server and the providers the manifest declares, then the launcher, and
 * every Activity the app starts after it, until one that does not move on by itself.
 */
public final class AppStart {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppStart() { }

    /**
     * Starts the stand-in server with the app's routes and installs the manifest's providers. The app then starts as a
     * returning user, whose onboarding is complete; {@link #newUser()} makes the next launch a first launch.
     */
    public static FestRoutes host() throws IOException {
        StandInServer.start();
        FestRoutes routes = new FestRoutes();
        StandInServer.addRoute(routes);
        StandInServer.addRoute(new PresenceRoutes());
        // The basic map's update entry, at the version the bundled map configuration has.
        StandInServer.addRoute(new MapRoutes(1001).addImageUpdate("basic", 1, 64, 64));
        StandInServer.addRoute(new SettingsRoutes());
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalrevel.access.FacebookInitProvider");
        // No Play services here: binding to its advertising-id service fails, as on a device without it.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PrefsRegistry.getConfig().setOnboardingComplete(true);
        return routes;
    }

    /** A new user: the next launch shows onboarding before the first screen. */
    public static void newUser() {
        PrefsRegistry.getConfig().setOnboardingComplete(false);
    }

    /** Opens the screen's slide-in menu and returns its item with this onClick handler and, where given, this tag. */
    public static View menuItem(Activity screen, String handler, Object tag) {
        ((BaseActivity) screen).openDrawer(BaseActivity.DrawerSide.LEFT);
        idle(Duration.ofMillis(10));
        View item = withOnClick(screen.findViewById(R.id.menu_container), handler, tag);
        if (item == null) {
            throw new AssertionError("The menu has no item " + handler + (tag == null ? "" : " " + tag));
        }
        return item;
    }

    /** Taps the screen's menu item with this onClick handler (and tag) and returns the intent it started, if any. */
    public static Intent clickMenu(Activity screen, String handler, Object tag) {
        menuItem(screen, handler, tag).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The view in this tree whose android:onClick names this handler and, where given, whose tag is this one. */
    public static View withOnClick(View view, String handler, Object tag) {
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && handler.equals(ReflectionHelpers.getField(listener, "mMethodName")) && (tag == null || tag.equals(view.getTag()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withOnClick(((ViewGroup) view).getChildAt(i), handler, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The launcher's own intent: MAIN/LAUNCHER on SplashPromoterActivity. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class));
        return intent;
    }

    /** Starts the given intent's Activity and follows each Activity it starts, for up to the given steps. */
    public static Activity follow(Intent intent, int steps) throws Exception {
        Activity current = start(intent);
        for (int i = 0; i < steps; i++) {
            Intent next = nextStarted(20000);
            if (next == null) {
                break;
            }
            current = start(next);
        }
        return current;
    }

    /** From the launcher to the first screen. */
    public static Activity toFirstScreen() throws Exception {
        return follow(launcherIntent(), 2);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle(Duration.ofMillis(10));
        return controller.get();
    }

    public static ActivityController<? extends Activity> controllerOf(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /**
     * Robolectric gives each test a new application in the same process, while the app's registries keep what the
     * previous one opened: forget their prefs holders, databases and caches, as a new process would.
     */
    public static void resetProcess() throws Exception {
        // Background work an earlier test left in AsyncTask's serial queue ends first, so it cannot import into this one.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(30, TimeUnit.SECONDS);
        CONTROLLERS.clear();
        for (Class<?> holder : new Class<?>[] {PrefsRegistry.class, DatabaseManager.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                        || Context.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.get(null) instanceof SparseArray) {
                    ((SparseArray<?>) field.get(null)).clear();
                } else {
                    field.set(null, null);
                }
            }
        }
        ModelCore.clearCaches();
    }

    /** Runs the main looper (and its clock) while background work finishes, until an Activity is started. */
    public static Intent nextStarted(long timeoutMs) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next = app.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        return null;
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The number of rows in a table of the given database. */
    public static int count(Database db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
