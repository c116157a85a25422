package com.garmevel.sdk.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.PowerManager;

import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.hflat.HFlatApi;
import com.garmevel.sdk.GarmevelDataTone;
import com.garmevel.sdk.GarmevelTextTone;
import com.garmevel.sdk.GarmevelTone;

import java.io.IOException;

/**
 * {@link ToneBroadcaster} can be used to broadcast a {@link GarmevelTextTone} or a
 * {@link GarmevelDataTone} either indefinitely or for a certain number of iterations, see
 * {@link ToneBroadcaster#startBroadcast(GarmevelTone, long)} and {@link ToneBroadcaster#stopBroadcast()}.
 *
 */

public class ToneBroadcaster {

    // HFlat API instance used to encode the broadcasts
    private HFlatApi encoder;
    // Application context to access system services
    private Application application;
    // Set when a stop of the broadcast is requested
    private volatile boolean stopRequested;
    // Tone to be broadcasted
    private GarmevelTone tone;
    // Number of iterations to broadcast, -1 for no limit
    private long iterations = -1;
    // Thread instance to handle audio encoding and playback in a separate thread
    private Thread thread;
    /**
     * Monitor that stopBroadcast waits on until the broadcast thread finishes its cleanup and
     * notifies.
     */
    private final Object lock = new Object();
    // Power manager and wake lock that keep the CPU awake while broadcasting
    private PowerManager powerManager;
    /**
     * Partial wake lock keeps the CPU running with the screen off so playback is not cut.
     */
    private PowerManager.WakeLock wakeLock;
    // Restores the saved volume when a headset is plugged in and raises the volume to the
    // maximum when it is unplugged.
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky intent delivered on registering holds the state the broadcast start has
            // already handled.
            if (isInitialStickyBroadcast()) {
                return;
            }
            AudioManager audioManager =
                    (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
            // The headset plug broadcast sets "state" to 1 when plugged in and 0 when unplugged.
            if (intent.getIntExtra("state", 0) == 1) {
                // Headset plugged in. Put volume back to previous state.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            } else {
                // Headset unplugged. Save current volume and put it to max.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume
                        (AudioManager.STREAM_MUSIC), 0);

            }
        }
    };
    /**
     * Volume to restore, shared between the broadcast thread and the headset receiver.
     */
    private int savedVolume;

    /**
     * Create a new instance of the GarmevelBroadcaster. You should send this an Application Context.
     *
     * @param application The Application context
     */
    public ToneBroadcaster(Application application) {
        // The encoder is bound to the first rate this device accepts, and the broadcast thread
        // looks up the same rate.
        encoder = HFlatApi.getInstance(findSampleRate(), application);
        this.application = application;
        this.powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
        // Acquired and released once per broadcast; acquire and release calls must stay paired.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AudioListener.class
                .getSimpleName());
    }

    // Notify the system that the broadcasting status is changed.
    private void broadcastStatus(boolean isBroadcasting) {
        Intent intent = new Intent("ACTION_SERVICE_STATUS_CHANGED");
        intent.putExtra("EXTRA_SERVICE_STATUS_BROADCASTING", isBroadcasting);
        // Local broadcast only, so only receivers inside this app see the status change.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    // Find the sampling rate supported by the device
    private int findSampleRate() {
        int sampleRate;
        // Tries 48000 Hz first, then 44100 Hz; a positive minimum buffer size means the device
        // supports that rate.
        for (int rate : new int[]{48000, 44100}) {
            sampleRate = rate;
            if (AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return sampleRate;
            }
        }
        // Fall back to 44100 Hz
        return 44100;
    }

    // Acquire the wake lock.
    private void acquireWakeLock() {
        // Called once at broadcast start from the worker thread.
        wakeLock.acquire();
    }

    // Release the wake lock.
    private void releaseWakeLock() {
        wakeLock.release();
    }

    /**
     * Stop the broadcasting. This will cause the broadcaster to stop the {@link AudioPlayer} and
     * release all relevant resources
     */
    public synchronized void stopBroadcast() {
        // Blocks the caller until the worker thread finishes cleanup and calls notifyAll on lock.
        try {
            synchronized (this.lock) {
                // On the first stop request the worker loop sees the flag and exits; a second
                // request while waiting forces playback to end at once.
                if (thread != null && !stopRequested) {
                    stopRequested = true;
                    this.lock.wait();
                } else if (thread != null && stopRequested) {
                    // A stop is already in progress, so force the player to stop.
                    AudioPlayer.getInstance().stopPlayback();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the broadcasting. This will cause the broadcaster to start the {@link AudioPlayer} to
     * initialize it and start broadcasting.
     *
     * @param tone The tone to be broadcasted.
     * @param iterations The number of iterations the broadcaster should broadcast for.
     */
    public synchronized void startBroadcast(GarmevelTone tone, long iterations) {
        // Cleared before the thread starts so the new loop does not exit immediately.
        stopRequested = false;
        this.tone = tone;
        this.iterations = iterations;
        // Each call spawns a new worker thread; isBroadcasting reports true from here on.
        thread = new Thread(new BroadcastRunnable());
        thread.start();
    }

    /**
     * Check if the broadcaster is currently broadcasting a signal.
     *
     * @return true if the broadcaster is currently broadcasting a signal
     */
    public boolean isBroadcasting() {
        // The thread field is cleared only by the worker when it ends, so this covers the whole
        // broadcast, including cleanup.
        return thread != null;
    }

    /**
     * BroadcastRunnable encodes the {@link GarmevelTone} with the {@link HFlatApi} and writes it to the
     * {@link AudioPlayer} until a stop is requested or the requested number of iterations is reached.
     *
     */
    private class BroadcastRunnable implements Runnable {

        @Override
        public void run() {
            // Get the sample rate supported by the device
            int sampleRate = findSampleRate();
            // Stays empty if the tone is neither data nor text.
            byte[] encoderBuffer = new byte[0];
            // Assemble the packet from either a data tone or a text tone
            if (GarmevelDataTone.class.isInstance(tone)) {
                encoderBuffer = encoder
                        .assembleDataPacket(((GarmevelDataTone) tone).getData());
            } else if (GarmevelTextTone.class.isInstance(tone)) {
                encoderBuffer = encoder
                        .assembleTextPacket(((GarmevelTextTone) tone).getText()
                                .toCharArray());
            }
            // Prepare the audio player with a buffer large enough for one modulated packet
            int trackBufSize = encoder.measureModulatedSamples(encoderBuffer, sampleRate) * 2;
            AudioPlayer.getInstance().prepare(sampleRate, trackBufSize);
            // Acquire wake lock to prevent the device from going to sleep
            acquireWakeLock();
            broadcastStatus(true);
            AudioManager mgr = (AudioManager) application
                    .getSystemService(Context.AUDIO_SERVICE);
            // Save the user's volume.
            savedVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Full volume is applied only to the speaker; with a headset the user's volume stays.
            if (!mgr.isWiredHeadsetOn()) {
                // Headset unplugged. Put the volume up.
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }

            // The headset receiver is registered only on API 21 and up, and is unregistered under
            // the same check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                application.registerReceiver(headsetReceiver,
                        new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            }

            long iterCount = 0;
            // The phase carries over between packets so consecutive tones join without a phase
            // jump.
            double endPhase = 0;
            while (!stopRequested) {
                // Assemble the packet from either a data tone or a text tone
                if (GarmevelDataTone.class.isInstance(tone)) {
                    // The packet is rebuilt each iteration from the current tone.
                    encoderBuffer = encoder.assembleDataPacket(((GarmevelDataTone) tone).getData());
                } else if (GarmevelTextTone.class.isInstance(tone)) {
                    encoderBuffer = encoder.assembleTextPacket(((GarmevelTextTone) tone).getText().toCharArray());
                }
                // Modulate the packet into PCM bytes
                byte[] buffer = new byte[encoder
                        .measureModulatedSamples(encoderBuffer, sampleRate) * 2];
                endPhase = encoder.modulatePacketBytes(
                        buffer, encoderBuffer, sampleRate, endPhase);

                // Wait for space.
                while (
                    !AudioPlayer.getInstance().hasSpaceFor(buffer) &&
                    !stopRequested
                ) {}

                // Check stop requested again because it could have been set while we were
                // waiting for space.
                if (AudioPlayer.getInstance().hasSpaceFor(buffer) && !stopRequested) {
                    try {
                        AudioPlayer.getInstance().write(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Begin playback if it's not already playing. This should just
                // be needed for the first iteration.
                if (!AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().startPlayback();
                }

                // Counts iterations, including those skipped because a stop arrived.
                iterCount++;
                // Stop once the requested number of iterations has been broadcast.
                if (iterations != -1 && iterations == iterCount) {
                    stopRequested = true;

                    // Wait for the player to finish playing.
                    while (AudioPlayer.getInstance().isPlaying()) {}

                    mgr.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    // Clearing thread here makes the final cleanup block skip, so the wake lock is
                    // released only once.
                    thread = null;
                    releaseWakeLock();
                    broadcastStatus(false);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                application.unregisterReceiver(headsetReceiver);
            }

            // Reached after an external stop; this path also wakes the caller blocked in
            // stopBroadcast.
            if (thread != null) {
                AudioPlayer.getInstance().stopPlayback();
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                releaseWakeLock();
                broadcastStatus(false);
                // notifyAll must be called while holding lock, or it throws
                // IllegalMonitorStateException.
                synchronized (lock) {
                    lock.notifyAll();
                }
                thread = null;
            }
            // A stop requested while the last iteration was ending waits as well.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
