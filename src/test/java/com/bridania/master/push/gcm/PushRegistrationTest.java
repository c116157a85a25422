package com.bridania.master.push.gcm;

import android.app.Application;
import android.content.Intent;

import com.bridania.master.config.GcmPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.TagModel;
import com.bridania.master.proximity.ProximityTestSupport;
import com.google.android.gms.iid.InstanceID;
import com.zalrevel.access.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.FestRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration: the GCM token, the device registration with the fest server, and the tag sync. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private Application app;
    private FestRoutes fest;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        fest = AppStart.host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInServer.removeRoute(fest);
    }

    @Test
    public void tokenRefreshRegistersTheNewTokenWithTheServer() throws Exception {
        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        listener.onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(started);

        final String token = InstanceID.getInstance(app).getToken(GcmPrefs.getSenderId(), "GCM");
        assertEquals(token, PrefsRegistry.getLoginPrefs().getRegistrationId());
        ProximityTestSupport.await(() -> fest.devices.containsKey(token));
        JSONObject device = fest.devices.get(token);
        assertEquals("gcm", device.getString("Service"));
        assertEquals(PrefsRegistry.getConfig().getUdid(), device.getString("Udid"));
        assertEquals(1001, device.getInt("AppId"));
    }

    @Test
    public void registrationRefusedByTheServerLeavesTheDevicePending() throws Exception {
        StandInServer.Route refusing = request -> request.path.endsWith("/registrationDevice")
                ? StandInServer.Response.json(500, "{}") : null;
        StandInServer.addRoute(refusing);
        try {
            PrefsRegistry.getLoginPrefs().setRegistrationId("device-token");
            assertFalse(PushRegistration.registerDeviceWithServer());
            assertTrue(PrefsRegistry.getAccountPrefs().isDevicePending());
        } finally {
            StandInServer.removeRoute(refusing);
        }
        assertTrue(PushRegistration.registerDeviceWithServer());
        assertFalse(PrefsRegistry.getAccountPrefs().isDevicePending());
    }

    @Test
    public void tagSyncStoresTheServerTagsMarkingTheRegisteredOnes() throws Exception {
        PrefsRegistry.getLoginPrefs().setRegistrationId("device-token");
        fest.tags.put("1001", Arrays.asList("News", "Lineup", "Food"));
        fest.devices.put("device-token", new JSONObject().put("Tags", new JSONArray().put("Lineup")));

        final boolean[] finished = {false};
        new PushRegistration.TagSyncTask(app, () -> finished[0] = true).execute();
        ProximityTestSupport.await(() -> finished[0]);

        List<TagModel> tags = TagModel.getAll();
        assertEquals(3, tags.size());
        assertEquals(Arrays.asList("Lineup"), Arrays.asList(TagModel.getRegisteredNames().getString(0)));
        assertEquals(1, TagModel.getRegisteredNames().length());
    }

    private void syncTags() throws Exception {
        final boolean[] finished = {false};
        new PushRegistration.TagSyncTask(app, () -> finished[0] = true).execute();
        ProximityTestSupport.await(() -> finished[0]);
    }

    @Test
    public void tagSyncKeepsTheStoredChoicesWhenTheRegisteredTagsCannotBeRead() throws Exception {
        PrefsRegistry.getLoginPrefs().setRegistrationId("device-token");
        fest.tags.put("1001", Arrays.asList("News", "Lineup", "Food"));
        fest.devices.put("device-token", new JSONObject().put("Tags", new JSONArray().put("Lineup")));
        syncTags();

        // The server goes away while it is asked for the registered tags; the tag list itself came through.
        StandInServer.Route down = request -> {
            if (request.path.endsWith("/getregistrationtags")) {
                StandInServer.stop();
            }
            return null;
        };
        StandInServer.addRoute(down);
        try {
            syncTags();
        } finally {
            StandInServer.removeRoute(down);
        }
        assertEquals(3, TagModel.getAll().size());
        assertEquals(1, TagModel.getRegisteredNames().length());
        assertEquals("Lineup", TagModel.getRegisteredNames().getString(0));
    }
}
