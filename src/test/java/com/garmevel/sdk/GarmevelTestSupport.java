package com.garmevel.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.hflat.HFlatApi;
import com.garmevel.sdk.internal.ApiClient;
import com.garmevel.sdk.internal.ContentManager;
import com.garmevel.sdk.internal.InstallIdStore;
import com.garmevel.sdk.internal.SdkCore;
import com.garmevel.sdk.internal.SessionManager;
import com.garmevel.sdk.internal.SmartListeningScheduler;
import com.garmevel.sdk.service.AudioPlayer;
import com.garmevel.sdk.service.GarmevelAudioTaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GarmevelRoutes;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the SDK up as an app does, on a fresh stand-in route; starts the SDK's service when the SDK asks
 * for it (Robolectric only records startService), and records the local broadcasts a test names.
 */
public final class GarmevelTestSupport {

    public static final String KEY = "garmevel-test-key";

    private static GarmevelRoutes routes;
    private static ServiceController<GarmevelAudioTaskService> service;
    private static final List<Intent> received = new CopyOnWriteArrayList<>();
    private static final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    private GarmevelTestSupport() { }

    public static GarmevelRoutes setUp(String... actions) throws Exception {
        StandInServer.start();
        if (routes != null) StandInServer.removeRoute(routes);
        routes = new GarmevelRoutes(KEY);
        StandInServer.addRoute(routes);
        // Each test has a new Application, while these process-wide singletons would keep the last one.
        for (Class<?> type : Arrays.asList(GarmevelManager.class, SdkCore.class, ApiClient.class, SessionManager.class,
                InstallIdStore.class, ContentManager.class, SmartListeningScheduler.class, HFlatApi.class,
                AudioPlayer.class, LocalBroadcastManager.class)) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) setStatic(field, null);
            }
        }
        setStatic(SmartListeningScheduler.class.getDeclaredField("ruleFiredAction"), "com.garmevel.sdk.ACTION_RULE_FIRED_INT");
        setStatic(SmartListeningScheduler.class.getDeclaredField("ruleUpdateAction"), "com.garmevel.sdk.ACTION_RULE_UPDATE_INT");
        service = null;
        received.clear();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(app()).registerReceiver(recorder, filter);
        return routes;
    }

    public static void tearDown() {
        if (service != null) service.destroy();
        ShadowAudioRecord.clearSource();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static GarmevelManager configure() throws Exception {
        GarmevelManager manager = GarmevelManager.getConfiguredInstance(KEY, app());
        await(() -> !routes.sessions.isEmpty());
        return manager;
    }

    public static String installId() {
        return routes.sessions.get(0).get("installId").getAsString();
    }

    /** The recorded local broadcasts with this action, oldest first. */
    public static List<Intent> heard(String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : received) if (action.equals(intent.getAction())) intents.add(intent);
        return intents;
    }

    /** Runs the main looper and the service until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(GarmevelAudioTaskService.class, intent).create();
                service.withIntent(intent).startCommand(0, 1);
            }
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for the SDK");
    }

    public static short[] toSamples(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        return samples;
    }

    /** What AudioRecord reads: the samples played into it, then silence, at about the pace of a microphone. */
    public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private short[] samples = new short[0];
        private int position;

        public synchronized void play(short[] more) {
            short[] joined = Arrays.copyOf(Arrays.copyOfRange(samples, position, samples.length), samples.length - position + more.length);
            System.arraycopy(more, 0, joined, samples.length - position, more.length);
            samples = joined;
            position = 0;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            int count;
            synchronized (this) {
                count = Math.min(size, samples.length - position);
                System.arraycopy(samples, position, data, offset, count);
                position += count;
            }
            Arrays.fill(data, offset + count, offset + size, (short) 0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    private static void setStatic(Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, value);
    }
}
