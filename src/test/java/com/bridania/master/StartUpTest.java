package com.bridania.master;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.promoter.AppListActivity;
import com.bridania.master.proximity.ProximityTestSupport;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.util.AppContext;
import com.zalrevel.access.AppStart;
import com.zalrevel.access.ThisApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: process start, the launcher's routing, the splash's package load and the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** Requests the stand-in server had served before this test. */
    private int before;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        before = StandInServer.received().size();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private int requests(String pathEnd) {
        int n = 0;
        for (StandInServer.Request r : StandInServer.received().subList(before, StandInServer.received().size())) {
            if (r.path.endsWith(pathEnd)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void processStartSetsUpTheAppsServices() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThisApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.context);
        assertNotNull(GeofenceManager.instance);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(1001, PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_ID));
        assertNotNull(DatabaseManager.getGlobalDatabase());
    }

    @Test
    public void launcherLoadsThePackageFromTheServerAndOpensHome() throws Exception {
        Activity screen = AppStart.toFirstScreen();

        assertTrue(screen instanceof LandingActivity);
        assertEquals(1, requests("/packages/1001"));
        assertEquals(5, DatabaseQueries.getAllEventIds(DatabaseManager.getAppDatabase(1001)).size());
        // The launcher made sure its app is in the global configuration table, with the bundled map configuration.
        assertEquals(1, AppStart.count(DatabaseManager.getGlobalDatabase(), "ApplicationConfiguration"));
        assertTrue(AppStart.count(DatabaseManager.getGlobalDatabase(), "MapConfiguration") > 0);
        // The package's settings named the user API, and the splash registers an anonymous user there (in the background).
        ProximityTestSupport.await(() -> PrefsRegistry.getAppPrefs().getUploadTime() > 0);
        assertEquals(1, requests("/api/v3/users/anonymous"));
    }

    @Test
    public void serverDownFallsBackToTheSeedPackage() throws Exception {
        StandInServer.stop();

        Activity screen = AppStart.toFirstScreen();

        assertTrue(screen instanceof LandingActivity);
        Database db = DatabaseManager.getAppDatabase(1001);
        assertEquals(5, DatabaseQueries.getAllEventIds(db).size());
        assertEquals("Main Stage", DatabaseQueries.getStageName(db, 1));
    }

    @Test
    public void deepLinkParametersBecomeLaunchExtras() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.zalrevel.access://open?ArtistId=101"));
        link.setClass(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class);
        AppStart.start(link);
        Intent splash = AppStart.nextStarted(20000);
        assertEquals(SplashAppActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("SPECIAL_LAUNCH_ARTIST", splash.getStringExtra("SPEACIAL_LAUNCH"));
        assertEquals("101", splash.getStringExtra("SPEACIAL_LAUNCH_DATA"));

        // An unknown parameter adds nothing and the launch goes on.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("com.zalrevel.access://open?Colour=red"));
        unknown.setClass(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class);
        AppStart.start(unknown);
        splash = AppStart.nextStarted(20000);
        assertEquals(SplashAppActivity.class.getName(), splash.getComponent().getClassName());
        assertNull(splash.getStringExtra("SPEACIAL_LAUNCH"));
    }

    @Test
    public void anotherAppsDataIsWipedWhenTheAppIdChanges() throws Exception {
        PrefsRegistry.getConfig().setAppId(2002);
        PrefsRegistry.getConfig().setOnboardingComplete(true);
        PrefsRegistry.getAccountPrefs().setAlphaOption("http://old.example/");

        AppStart.start(AppStart.launcherIntent());

        assertEquals(1001, PrefsRegistry.getConfig().getAppId());
        assertTrue(!PrefsRegistry.getConfig().isOnboardingComplete());
        assertEquals(SplashAppActivity.class.getName(), AppStart.nextStarted(20000).getComponent().getClassName());
    }

    @Test
    public void drawerButtonOpensTheMenuWhoseItemOpensAFeature() throws Exception {
        BaseActivityHolder holder = new BaseActivityHolder(AppStart.toFirstScreen());
        assertNotNull(holder.activity.findViewById(R.id.content_frame));

        ArrayList<View> buttons = new ArrayList<>();
        holder.activity.getWindow().getDecorView().findViewsWithText(buttons,
                holder.activity.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, buttons.size());
        assertTrue(buttons.get(0).isShown());
        buttons.get(0).performClick();
        // The menu slides in as the window draws its frames.
        View window = holder.activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !holder.activity.isDrawerOpen(BaseActivity.DrawerSide.LEFT); i++) {
            AppStart.idle(java.time.Duration.ofMillis(16));
            window.draw(frame);
        }
        assertTrue(holder.activity.isDrawerOpen(BaseActivity.DrawerSide.LEFT));

        Intent settings = AppStart.clickMenu(holder.activity, "onClickSettings", null);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    /** The landing screen as the BaseActivity every screen shares. */
    private static final class BaseActivityHolder {
        final BaseActivity activity;

        BaseActivityHolder(Activity activity) {
            this.activity = (BaseActivity) activity;
        }
    }

    @Test
    public void comingBackAfterThreeSecondsRefreshesThePackage() throws Exception {
        Activity screen = AppStart.toFirstScreen();
        ActivityController<? extends Activity> controller = AppStart.controllerOf(screen);
        assertEquals(1, requests("/packages/1001"));

        controller.pause();
        Thread.sleep(1000);
        controller.resume();
        AppStart.idle(java.time.Duration.ofSeconds(1));
        assertEquals(1, requests("/packages/1001"));

        controller.pause();
        Thread.sleep(3500);
        controller.resume();
        long end = System.currentTimeMillis() + 10000;
        while (requests("/packages/1001") < 2 && System.currentTimeMillis() < end) {
            AppStart.idle(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertEquals(2, requests("/packages/1001"));
    }

    @Test
    public void crashesRestartTheAppThenResetItAfterASecondQuickCrash() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            CrashHandler handler = new CrashHandler();
            crash(handler);
            assertEquals(SplashPromoterActivity.class.getName(), AppStart.nextStarted(1000).getComponent().getClassName());

            // Two crashes counted and the last reset just now: the next one wipes the data and shows the crash screen.
            DatabaseManager.getAppDatabase(1001).rawQuery("SELECT 1").close();
            AppStart.start(AppStart.launcherIntent());
            AppStart.nextStarted(20000);
            PrefsRegistry.getConfig().incrementLaunchCount();
            PrefsRegistry.getConfig().setLastUpdateTime(System.currentTimeMillis());
            crash(handler);
            assertEquals(AppCrashActivity.class.getName(), AppStart.nextStarted(1000).getComponent().getClassName());
            assertEquals(0, PrefsRegistry.getConfig().getLaunchCount());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static void crash(CrashHandler handler) {
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException exitRefused) {
            assertEquals("exit 10", exitRefused.getMessage());
        }
    }

    /** Lets the test see the handler's exit instead of ending the test run. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void promoterListSwitchesTheAppAndRestartsTheSplash() throws Exception {
        Activity home = AppStart.toFirstScreen();
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class,
                AppStart.clickMenu(home, "onClickEventLocation", null)).setup();
        AppListActivity activity = list.get();
        int position = activity.getListView().getHeaderViewsCount();
        while (!(activity.getListView().getItemAtPosition(position)
                instanceof com.bridania.master.database.globalconfig.AppConfiguration)) {
            position++;
        }

        shadowOf(activity.getListView()).performItemClick(position);

        assertEquals(1001, PrefsRegistry.getConfig().getAppId());
        assertEquals(SplashAppActivity.class.getName(), AppStart.nextStarted(1000).getComponent().getClassName());
        list.get().onBackPressed();
        assertEquals(-999, PrefsRegistry.getConfig().getAppId());
    }
}
