package com.garmevel.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.hflat.HFlatApi;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.InvalidIterationsException;
import com.garmevel.sdk.exceptions.InvalidToneException;
import com.garmevel.sdk.exceptions.InvalidTonePayloadException;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;

import standin.GarmevelRoutes;
import standin.StandInServer;

import static com.garmevel.sdk.GarmevelContentManager.ACTION_PORTAL_CONTENT_ACTIVATED;
import static com.garmevel.sdk.GarmevelContentManager.ACTION_PORTAL_CONTENT_FETCHED;
import static com.garmevel.sdk.GarmevelContentManager.ACTION_PORTAL_CONTENT_FETCH_FAILURE;
import static com.garmevel.sdk.GarmevelContentManager.EXTRA_PORTAL_CONTENT_OBJECT;
import static com.garmevel.sdk.GarmevelContentManager.EXTRA_PORTAL_CONTENT_TONE_ID;
import static com.garmevel.sdk.GarmevelManager.ACTION_GARMEVEL_STATUS_CHANGED;
import static com.garmevel.sdk.GarmevelManager.ACTION_TEXT_TONE_HEARD;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.INACTIVE;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.PLAYING;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED;
import static com.garmevel.sdk.GarmevelTestSupport.KEY;
import static com.garmevel.sdk.GarmevelTestSupport.app;
import static com.garmevel.sdk.GarmevelTestSupport.await;
import static com.garmevel.sdk.GarmevelTestSupport.configure;
import static com.garmevel.sdk.GarmevelTestSupport.heard;
import static com.garmevel.sdk.GarmevelTestSupport.installId;
import static com.garmevel.sdk.GarmevelTestSupport.setUp;
import static com.garmevel.sdk.GarmevelTestSupport.toSamples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The SDK's configuration, session, content, user id, broadcasting and log jobs, from GarmevelManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarmevelManagerTest {

    private static final String LOG_PREFS = "com.garmevel.sdk.sharedPreferences";

    @After
    public void tearDown() {
        GarmevelTestSupport.tearDown();
    }

    @Test
    public void configureOpensSessionUnderTheKeptInstallId() throws Exception {
        GarmevelRoutes routes = setUp();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app());
        defaults.edit().putString("randomuuidkey", "legacy-install").commit();
        GarmevelManager manager = GarmevelManager.getConfiguredInstance(KEY, app());
        assertEquals(INACTIVE, manager.getCurrentStatus());
        await(() -> routes.sessions.size() == 1);
        assertEquals("legacy-install", installId());
        assertFalse(defaults.contains("randomuuidkey"));
        StandInServer.Request request = StandInServer.received().get(StandInServer.received().size() - 1);
        assertEquals("APIKEY " + KEY, request.header("Authorization"));
        assertEquals(app().getPackageName(), request.header("App-Identifier"));
    }

    @Test
    public void refusedKeyDeconfiguresTheSdk() throws Exception {
        GarmevelRoutes routes = setUp("com.garmevel.sdk.ACTION_API_KEY_INVALID");
        routes.apiKeys.clear();
        GarmevelManager manager = GarmevelManager.getConfiguredInstance(KEY, app());
        // The status changes before the broadcast that tells of it arrives.
        await(() -> manager.getCurrentStatus() == UNCONFIGURED && !heard("com.garmevel.sdk.ACTION_API_KEY_INVALID").isEmpty());
        assertEquals(1, heard("com.garmevel.sdk.ACTION_API_KEY_INVALID").size());
        assertThrows(InvalidConfigurationException.class, manager::startListening);
        assertThrows(InvalidConfigurationException.class, () -> manager.startBroadcastingTone(new GarmevelTextTone("Hi"), 1));
    }

    @Test
    public void contentIsFetchedForAToneAndActivatedWhenOneIsHeard() throws Exception {
        GarmevelRoutes routes = setUp(ACTION_PORTAL_CONTENT_FETCHED, ACTION_PORTAL_CONTENT_FETCH_FAILURE, ACTION_PORTAL_CONTENT_ACTIVATED);
        routes.addContent(42, "web", "Main stage", "Tap to see", "http://localhost:18080/page");
        GarmevelContentManager contents = new GarmevelContentManager(configure());
        contents.fetchContentForId(42);
        contents.fetchContentForId(7);
        await(() -> heard(ACTION_PORTAL_CONTENT_FETCHED).size() == 1 && heard(ACTION_PORTAL_CONTENT_FETCH_FAILURE).size() == 1);
        Intent fetched = heard(ACTION_PORTAL_CONTENT_FETCHED).get(0);
        GarmevelContent content = fetched.getParcelableExtra(EXTRA_PORTAL_CONTENT_OBJECT);
        assertEquals("Main stage", content.getTitle());
        assertEquals("http://localhost:18080/page", ((GarmevelWebContent) content).getUrl());
        assertEquals(42, fetched.getLongExtra(EXTRA_PORTAL_CONTENT_TONE_ID, 0));
        assertEquals(7, heard(ACTION_PORTAL_CONTENT_FETCH_FAILURE).get(0).getLongExtra(EXTRA_PORTAL_CONTENT_TONE_ID, 0));

        contents.setEnabled(true);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(GarmevelManager.ACTION_ID_TONE_DID_APPEAR)
                .putExtra(GarmevelManager.EXTRA_ID_TONE_HEARD, new GarmevelIDTone(42, 0, 0)));
        await(() -> heard(ACTION_PORTAL_CONTENT_ACTIVATED).size() == 1);
    }

    @Test
    public void userIdentifierIsSentAndKept() throws Exception {
        GarmevelRoutes routes = setUp();
        configure().setUserAnalyticsIdentifier("user-7", app());
        await(() -> routes.devices.containsKey(installId()) && routes.devices.get(installId()).has("userId"));
        assertEquals("user-7", routes.devices.get(installId()).get("userId").getAsString());
        assertEquals("user-7", app().getSharedPreferences(LOG_PREFS, 0).getString(LOG_PREFS + ".userAnalyticsIdentifier", null));
    }

    @Test
    public void broadcastPlaysTheToneAndLogsIt() throws Exception {
        GarmevelRoutes routes = setUp(ACTION_TEXT_TONE_HEARD, ACTION_GARMEVEL_STATUS_CHANGED);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            GarmevelManager manager = configure();
            manager.startBroadcastingTone(new GarmevelTextTone("Hi"), 1);
            await(() -> routes.broadcasts.size() == 1 && manager.getCurrentStatus() == INACTIVE
                    && heard(ACTION_GARMEVEL_STATUS_CHANGED).stream().anyMatch(i -> i.getSerializableExtra("EXTRA_GARMEVEL_STATUS") == PLAYING));
            JsonObject event = routes.broadcasts.get(0);
            assertEquals("text", event.get("type").getAsString());
            assertEquals(1, event.get("iterations").getAsInt());
            assertEquals(sha256("Hi"), event.get("hash").getAsString());

            // What the speaker played decodes back to the tone.
            short[] samples;
            synchronized (played) {
                samples = toSamples(played.toByteArray());
            }
            HFlatApi.getInstance(0, app()).processPcmData(samples, samples.length);
            await(() -> heard(ACTION_TEXT_TONE_HEARD).size() == 1);
            assertEquals("Hi", heard(ACTION_TEXT_TONE_HEARD).get(0).getStringExtra("EXTRA_TEXT_TONE_HEARD_PAYLOAD"));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void broadcastRejectsIdTonesBadIterationsAndBadPayloads() throws Exception {
        setUp();
        GarmevelManager manager = configure();
        assertThrows(InvalidToneException.class, () -> manager.startBroadcastingTone(new GarmevelIDTone(1, 0, 0), 1));
        assertThrows(InvalidIterationsException.class, () -> manager.startBroadcastingTone(new GarmevelTextTone("Hi"), 0));
        assertThrows(InvalidTonePayloadException.class, () -> new GarmevelTextTone("caf\u00e9"));
        assertThrows(InvalidTonePayloadException.class, () -> new GarmevelDataTone(new byte[256]));
        assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedService());
    }

    @Test
    public void logIsKeptWhileTheServerIsUnreachableAndDroppedWhenRefused() throws Exception {
        GarmevelRoutes routes = setUp();
        GarmevelManager manager = configure();
        StandInServer.stop();
        try {
            manager.startBroadcastingTone(new GarmevelDataTone(new byte[] {1}), 1);
            Thread.sleep(300);
        } finally {
            StandInServer.start();
        }
        assertEquals(1, storedBroadcasts().size());
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> routes.broadcasts.size() == 1 && storedBroadcasts().isEmpty());

        long uploads = broadcastUploads();
        StandInServer.removeRoute(routes);
        manager.startBroadcastingTone(new GarmevelDataTone(new byte[] {2}), 1);
        // The answer is handled on the main thread, as on a device: the log waits for the main looper.
        for (int i = 0; i < 500 && broadcastUploads() == uploads; i++) Thread.sleep(10);
        Thread.sleep(300);
        assertEquals(1, storedBroadcasts().size());
        await(() -> broadcastUploads() == uploads + 1 && storedBroadcasts().isEmpty());
        assertEquals(1, routes.broadcasts.size());
    }

    private static long broadcastUploads() {
        return StandInServer.received().stream().filter(r -> r.path.endsWith("/broadcasts/")).count();
    }

    private static Set<String> storedBroadcasts() {
        return app().getSharedPreferences(LOG_PREFS, 0).getStringSet(LOG_PREFS + ".broadcastLog", Collections.<String>emptySet());
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        return String.format("%064x", new BigInteger(1, digest));
    }
}
