package com.bridania.master.general;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridania.master.AppCrashActivity;
import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.proximity.ProximityTestSupport;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.PackageLoader;
import com.zalrevel.access.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.SettingsRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared screens the menu opens: tab files, forms, the empty-content screen, and the crash screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    private Application app;
    private SettingsRoutes routes;
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        routes = new SettingsRoutes();
        StandInServer.addRoute(routes);
        menu = AppStart.toFirstScreen();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInServer.removeRoute(routes);
    }

    private Intent clickMenu(String handler, Object tag) {
        return AppStart.clickMenu(menu, handler, tag);
    }

    @Test
    public void tabFileBecomesTabsAndTheCachedCopyWinsOverTheBundledOne() throws Exception {
        Intent intent = clickMenu("onClickTabActivity", "info_tabs.json");
        ViewPager pager = (ViewPager) Robolectric.buildActivity(FestTabActivity.class, intent).setup().get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Rules", pager.getAdapter().getPageTitle(1));

        AppUtils.writeCacheFile(app, PrefsRegistry.getConfig().getAppId() + "_info_tabs.json",
                "{\"Title\":\"Info\",\"Tabs\":[{\"Title\":\"Updated\",\"Url\":\"about:blank\"}]}");
        pager = (ViewPager) Robolectric.buildActivity(FestTabActivity.class, intent).setup().get().findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Updated", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void packageRefreshCachesTheCdnTabFileOverTheOldCopy() throws Exception {
        String cached = PrefsRegistry.getConfig().getAppId() + "_info_tabs.json";
        AppUtils.writeCacheFile(app, cached, "{\"Title\":\"Info\",\"Tabs\":[{\"Title\":\"Old\",\"Url\":\"about:blank\"}]}");
        routes.files.put(PrefsRegistry.getConfig().getAppId() + "/info_tabs.json",
                "{\"Title\":\"Info\",\"Tabs\":[{\"Title\":\"Parking\",\"Url\":\"about:blank\"}]}");

        final boolean[] done = {false};
        new PackageLoader(app, () -> done[0] = true);
        ProximityTestSupport.await(() -> done[0] && AppUtils.readCacheFile(app, cached).contains("Parking"));

        ViewPager pager = (ViewPager) Robolectric.buildActivity(FestTabActivity.class, clickMenu("onClickTabActivity", "info_tabs.json"))
                .setup().get().findViewById(R.id.pager);
        assertEquals("Parking", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void missingTabFileOpensTheEmptyContentScreen() throws Exception {
        View item = AppStart.menuItem(menu, "onClickTabActivity", null);
        item.setTag("none.json"); // a menu item whose tab file is nowhere
        item.performClick();
        FestTabActivity tabs = Robolectric.buildActivity(FestTabActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertTrue(tabs.isFinishing());
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(NothingHereYetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("none.json", next.getStringExtra("nothing_title"));
    }

    @Test
    public void signupFormPostsTheEnteredValuesAndShowsTheServersRefusal() throws Exception {
        Intent intent = clickMenu("onClickForm", null);
        assertEquals("signup_form.json", intent.getStringExtra("file_name"));
        FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.form_fields);
        assertEquals(3, fields.getChildCount());

        ((EditText) fields.getChildAt(0)).setText("Ada");
        form.findViewById(R.id.form_submit_button).performClick();
        ProximityTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("E-mail is required", ShadowToast.getTextOfLatestToast());

        ((EditText) fields.getChildAt(1)).setText("ada@example.org");
        form.findViewById(R.id.form_submit_button).performClick();
        ProximityTestSupport.await(() -> routes.forms.containsKey("signup"));
        ProximityTestSupport.await(form::isFinishing);
        List<JSONObject> posts = routes.forms.get("signup");
        assertEquals("ada@example.org", posts.get(0).getString("Email"));
        assertEquals(PrefsRegistry.getConfig().getUdid(), posts.get(0).getString("Udid"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void crashScreenRestartsOnTheLauncher() {
        AppCrashActivity crash = Robolectric.buildActivity(AppCrashActivity.class).setup().get();
        crash.findViewById(R.id.app_crash_restart_button).performClick();
        assertEquals(SplashPromoterActivity.class.getName(), shadowOf(crash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crash.isFinishing());
    }
}
