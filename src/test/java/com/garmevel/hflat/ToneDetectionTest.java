package com.garmevel.hflat;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.service.GarmevelAudioTaskService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.GarmevelRoutes;

import static com.garmevel.sdk.GarmevelManager.ACTION_DATA_TONE_HEARD;
import static com.garmevel.sdk.GarmevelManager.ACTION_GARMEVEL_STATUS_CHANGED;
import static com.garmevel.sdk.GarmevelManager.ACTION_ID_TONE_DID_APPEAR;
import static com.garmevel.sdk.GarmevelManager.ACTION_ID_TONE_DID_DISAPPEAR;
import static com.garmevel.sdk.GarmevelManager.ACTION_ID_TONE_HEARD_ITERATION;
import static com.garmevel.sdk.GarmevelManager.ACTION_TEXT_TONE_HEARD;
import static com.garmevel.sdk.GarmevelManager.EXTRA_ID_TONE_HEARD;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.INACTIVE;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.LISTENING;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.PLAYING;
import static com.garmevel.sdk.GarmevelTestSupport.Microphone;
import static com.garmevel.sdk.GarmevelTestSupport.app;
import static com.garmevel.sdk.GarmevelTestSupport.await;
import static com.garmevel.sdk.GarmevelTestSupport.configure;
import static com.garmevel.sdk.GarmevelTestSupport.heard;
import static com.garmevel.sdk.GarmevelTestSupport.installId;
import static com.garmevel.sdk.GarmevelTestSupport.setUp;
import static com.garmevel.sdk.GarmevelTestSupport.toSamples;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** Tone detection: the microphone's samples through the decoder to the SDK's tone broadcasts and detection log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToneDetectionTest {

    @After
    public void tearDown() {
        com.garmevel.sdk.GarmevelTestSupport.tearDown();
    }

    @Test
    public void listeningHearsIdToneAndLogsItWhenItEnds() throws Exception {
        GarmevelRoutes routes = setUp(ACTION_ID_TONE_DID_APPEAR, ACTION_ID_TONE_HEARD_ITERATION, ACTION_ID_TONE_DID_DISAPPEAR);
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        GarmevelManager manager = configure();
        assertThrows(RecordingPermissionMissingException.class, manager::startListening);
        await(() -> routes.devices.containsKey(installId()));

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        manager.startListening();
        await(() -> manager.getCurrentStatus() == LISTENING
                && routes.devices.get(installId()).get("microphone_access").getAsBoolean());
        HFlatApi api = HFlatApi.getInstance(0, app());
        microphone.play(toSamples(concat(modulate(api, idPacket(42, 4)), modulate(api, idPacket(42, 5)))));
        await(() -> heard(ACTION_ID_TONE_HEARD_ITERATION).size() == 2);
        assertEquals(1, heard(ACTION_ID_TONE_DID_APPEAR).size());
        GarmevelIDTone tone = heard(ACTION_ID_TONE_HEARD_ITERATION).get(1).getParcelableExtra(EXTRA_ID_TONE_HEARD);
        assertEquals(42, tone.getToneId());
        assertEquals(4, tone.getStartingIteration());
        assertEquals(5, tone.getLastIteration());

        // Leaving LISTENING ends the tone; its detection goes to the server.
        manager.stopListening();
        await(() -> routes.detections.size() == 1);
        JsonObject event = routes.detections.get(0);
        assertEquals("id", event.get("type").getAsString());
        assertEquals(42, event.get("id").getAsLong());
        assertEquals(4, event.get("startIndex").getAsInt());
        assertEquals(5, event.get("endIndex").getAsInt());
        assertEquals(installId(), event.get("installId").getAsString());
        assertEquals(1, heard(ACTION_ID_TONE_DID_DISAPPEAR).size());
        assertEquals(INACTIVE, manager.getCurrentStatus());
    }

    @Test
    public void decodesTextAndDataTonesAndANewIdEndsTheLastOne() throws Exception {
        setUp(ACTION_TEXT_TONE_HEARD, ACTION_DATA_TONE_HEARD, ACTION_ID_TONE_DID_APPEAR, ACTION_ID_TONE_DID_DISAPPEAR);
        HFlatApi api = HFlatApi.getInstance(44100, app());
        short[] samples = toSamples(concat(modulate(api, api.assembleTextPacket("hello".toCharArray())),
                modulate(api, api.assembleDataPacket(new byte[] {1, 2, 3})),
                modulate(api, idPacket(42, 0)), modulate(api, idPacket(43, 0))));
        // In uneven pieces, as a microphone hands them over.
        for (int at = 0; at < samples.length; at += 1000) {
            short[] piece = java.util.Arrays.copyOfRange(samples, at, Math.min(at + 1000, samples.length));
            api.processPcmData(piece, piece.length);
        }
        await(() -> heard(ACTION_ID_TONE_DID_APPEAR).size() == 2);
        assertEquals("hello", heard(ACTION_TEXT_TONE_HEARD).get(0).getStringExtra("EXTRA_TEXT_TONE_HEARD_PAYLOAD"));
        assertArrayEquals(new byte[] {1, 2, 3}, heard(ACTION_DATA_TONE_HEARD).get(0).getByteArrayExtra("EXTRA_DATA_TONE_HEARD_PAYLOAD"));
        assertEquals(42, ((GarmevelIDTone) heard(ACTION_ID_TONE_DID_DISAPPEAR).get(0).getParcelableExtra(EXTRA_ID_TONE_HEARD)).getToneId());
        assertEquals(43, ((GarmevelIDTone) heard(ACTION_ID_TONE_DID_APPEAR).get(1).getParcelableExtra(EXTRA_ID_TONE_HEARD)).getToneId());
    }

    @Test
    public void persistentListeningGoesOnWhileTheScreenIsOffUntilStopped() throws Exception {
        GarmevelManager manager = listen(new Microphone());
        // Without persistent listening, the screen going off pauses listening until the screen is on again.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> manager.getCurrentStatus() == INACTIVE);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> manager.getCurrentStatus() == LISTENING);

        manager.setPersistentListeningEnabled(true);
        await(manager::isPersistentListeningEnabled);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> true);
        assertEquals(LISTENING, manager.getCurrentStatus());
        // Stopped by the app, listening stays off when the screen comes on.
        manager.stopListening();
        await(() -> manager.getCurrentStatus() == INACTIVE);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> true);
        assertEquals(INACTIVE, manager.getCurrentStatus());
    }

    @Test
    public void recordActionsSaveWhatTheMicrophoneHearsToAFile() throws Exception {
        Microphone microphone = new Microphone();
        listen(microphone);
        // Recording is the service's own action; no other part of the SDK or the app sends it.
        File file = new File(app().getCacheDir(), "recording.pcm");
        app().startService(serviceAction("garmevel_record_START").putExtra("extra_garmevel_recording_file", file.getPath()));
        await(file::exists);
        byte[] pcm = modulate(HFlatApi.getInstance(0, app()), idPacket(42, 1));
        microphone.play(toSamples(pcm));
        String played = new String(pcm, StandardCharsets.ISO_8859_1);
        await(() -> new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(played));
        app().startService(serviceAction("garmevel_record_STOP"));
        await(() -> true);
        long length = file.length();
        Thread.sleep(100);
        assertEquals(length, file.length());
    }

    @Test
    public void broadcastOnTheSpeakerGivesTheUserTheirVolumeBack() throws Exception {
        setUp(ACTION_GARMEVEL_STATUS_CHANGED);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // As on a device, the headset plug broadcast is sticky; no headset is plugged in.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        GarmevelManager manager = configure();
        manager.startBroadcastingTone(new GarmevelTextTone("Hi"), 1);
        await(() -> manager.getCurrentStatus() == INACTIVE && heard(ACTION_GARMEVEL_STATUS_CHANGED).stream()
                .anyMatch(i -> i.getSerializableExtra(GarmevelManager.EXTRA_GARMEVEL_STATUS) == PLAYING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Configures the SDK and starts listening to the microphone, as an app does. */
    private static GarmevelManager listen(Microphone microphone) throws Exception {
        setUp();
        ShadowAudioRecord.setSource(microphone);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GarmevelManager manager = configure();
        manager.startListening();
        await(() -> manager.getCurrentStatus() == LISTENING);
        return manager;
    }

    private static Intent serviceAction(String action) {
        return new Intent(app(), GarmevelAudioTaskService.class).setAction(action).putExtra("EXTRA_SDK_SECRET_ID", 44100);
    }

    private static byte[] idPacket(long id, int iteration) {
        return HFlatNative.assemblePacket(HFlatNative.TYPE_ID, ByteBuffer.allocate(12).putLong(id).putInt(iteration).array());
    }

    private static byte[] modulate(HFlatApi api, byte[] packet) {
        byte[] pcm = new byte[api.measureModulatedSamples(packet, HFlatApi.mode) * 2];
        api.modulatePacketBytes(pcm, packet, HFlatApi.mode, 0);
        return pcm;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
