package com.bridania.master.garmevel;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.proximity.model.Rule;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelTestSupport;
import com.zalrevel.access.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.GarmevelRoutes;
import standin.PresenceRoutes;

import static com.bridania.master.proximity.ProximityTestSupport.*;
import static com.garmevel.sdk.GarmevelManager.ACTION_ID_TONE_DID_APPEAR;
import static com.garmevel.sdk.GarmevelManager.ACTION_ID_TONE_HEARD_ITERATION;
import static com.garmevel.sdk.GarmevelManager.EXTRA_ID_TONE_HEARD;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tone listening as the app starts it: a heard tone becomes content news, or a proximity event in proximity mode. */
@RunWith(RobolectricTestRunner.class)
public class GarmevelControllerTest {

    @After
    public void tearDown() {
        GarmevelTestSupport.tearDown();
    }

    private GarmevelRoutes garmevel;

    /** With tone listening switched on and the microphone allowed, starts the app: its splash starts the listening. */
    private PresenceRoutes start(boolean proximity) throws Exception {
        garmevel = GarmevelTestSupport.setUp();
        AppStart.resetProcess();
        AppPreferences prefs = PrefsRegistry.getAccountPrefs();
        prefs.setGarmevelApiKey(GarmevelTestSupport.KEY);
        prefs.setGarmevelFrameworkEnabled(true);
        prefs.setGarmevelNotificationsEnabled(true);
        prefs.setGarmevelFrameworkUsesPresence(proximity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PresenceRoutes presence = setUp();
        GarmevelTestSupport.await(() -> !garmevel.sessions.isEmpty());
        return presence;
    }

    private static void hear(String action, long toneId) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra(EXTRA_ID_TONE_HEARD, new GarmevelIDTone(toneId, 0, 0)));
    }

    @Test
    public void heardToneBringsItsContentAsNewsAndNotification() throws Exception {
        start(false);
        garmevel.addContent(42, "web", "Main stage", "Tap to see", "http://localhost:18080/page");
        hear(ACTION_ID_TONE_DID_APPEAR, 7);    // no content on the server: nothing shown
        hear(ACTION_ID_TONE_DID_APPEAR, 42);
        GarmevelTestSupport.await(() -> newsTitles().size() == 1);
        assertEquals(Collections.singletonList("Main stage"), newsTitles());
        try (Cursor c = DatabaseManager.getActiveAppDatabase().rawQuery(
                "SELECT GarmevelContentType, GarmevelContentUrl, NewsText FROM News WHERE NewsTitle = 'Main stage'")) {
            c.moveToFirst();
            assertEquals("web|http://localhost:18080/page|Tap to see", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        assertEquals("Tap to see", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void inProximityModeAToneFiresItsRule() throws Exception {
        PresenceRoutes presence = start(true);
        init(configuration("{\"id\":8,\"name\":\"Stage tone\",\"type\":\"Garmevel\",\"mode\":\"ENTRY\",\"tone_id\":\"42\"}",
                group(80, "OR", 8), reaction(800, "Message", "You hear the main stage", 80, 5)));
        GarmevelTestSupport.await(() -> Rule.findByToneId("42") != null);
        hear(ACTION_ID_TONE_HEARD_ITERATION, 42);
        GarmevelTestSupport.await(() -> presence.logs.size() == 1);
        assertEquals(Collections.singletonList("You hear the main stage"), newsTitles());
    }
}
