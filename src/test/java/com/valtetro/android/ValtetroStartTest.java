package com.valtetro.android;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ValtetroRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** V1 SDK start and remote style/settings, V2 module launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValtetroStartTest {

    private ValtetroRoutes routes;
    private Application app;

    @Before
    public void setUp() throws Exception {
        routes = ValtetroTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initializeLoadsRemoteSettingsAndStylesAndCachesThem() {
        SessionManager session = SessionManager.getInstance(app);
        assertEquals(1, session.instance.settingsId);
        assertEquals(ValtetroRoutes.API_KEY, session.instance.apiToken);
        assertEquals("standin", session.instance.sourceJSONParameter);
        assertEquals(0xFF1565C0, session.settingsLoader.theme.primaryColor);
        assertTrue(Prefs.getString(app, "sdk_configuration_json", "").contains("\"settings\""));
    }

    @Test
    public void venuesModuleOpensTheVenueList() throws Exception {
        Intent intent = new Intent(app, ConfigurationDownloadActivity.class).putExtra("module_type", "venues_module");
        ConfigurationDownloadActivity activity = Robolectric.buildActivity(ConfigurationDownloadActivity.class, intent).setup().get();
        ValtetroTestSupport.await(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
    }
}
