package com.garmevel.sdk.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.hflat.HFlatApi;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (16-bit mono PCM) on a worker thread and feeds the samples to the
 * {@link HFlatApi} decoder, which broadcasts the tones it hears. Optionally copies the samples to a
 * file, and pauses while the screen is off unless persistent listening is on.
 */
public class AudioListener {

    private final Application application;
    private final int sampleRate;
    private final HFlatApi decoder;
    private volatile boolean listening;
    private boolean pausedByScreen;
    private Boolean screenLockListening = false;
    private Thread thread;
    private FileOutputStream recording;
    private final Object recordingLock = new Object();

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && listening && !screenLockListening) {
                stopListening();
                pausedByScreen = true;
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && pausedByScreen) {
                startListening();
            }
        }
    };

    public AudioListener(Application application) {
        this.application = application;
        // The decoder is shared with ToneBroadcaster, so both pick the sample rate the same way.
        int rate = 44100;
        for (int candidate : new int[]{48000, 44100}) {
            if (AudioRecord.getMinBufferSize(candidate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                rate = candidate;
                break;
            }
        }
        this.sampleRate = rate;
        this.decoder = HFlatApi.getInstance(sampleRate, application);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        application.registerReceiver(screenReceiver, filter);
    }

    public boolean isListening() {
        return listening;
    }

    public synchronized void startListening() {
        if (listening) {
            return;
        }
        pausedByScreen = false;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final short[] buffer = new short[bufferSize / 2];
        listening = true;
        recorder.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (listening) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        decoder.processPcmData(buffer, read);
                        save(buffer, read);
                    }
                }
                recorder.stop();
                recorder.release();
            }
        }, "garmevel-audio-listener");
        thread.start();
        broadcastStatus(true);
    }

    public synchronized void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        broadcastStatus(false);
    }

    /** Copies the recorded samples, 16-bit little-endian PCM, to the file at path from now on. */
    public void startSavingToFile(String path) {
        synchronized (recordingLock) {
            stopSavingToFile();
            try {
                recording = new FileOutputStream(path);
            } catch (IOException e) {
                android.util.Log.e("Garmevel SDK", "Cannot record to " + path, e);
            }
        }
    }

    public void stopSavingToFile() {
        synchronized (recordingLock) {
            if (recording != null) {
                try {
                    recording.close();
                } catch (IOException e) {
                    android.util.Log.e("Garmevel SDK", "Cannot close the recording", e);
                }
                recording = null;
            }
        }
    }

    /** With true, listening goes on while the screen is off; with false it pauses until it is on. */
    public void setScreenLockListening(Boolean screenLockListening) {
        this.screenLockListening = screenLockListening;
    }

    private void save(short[] samples, int count) {
        synchronized (recordingLock) {
            if (recording == null) {
                return;
            }
            byte[] bytes = new byte[count * 2];
            for (int i = 0; i < count; i++) {
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            try {
                recording.write(bytes);
            } catch (IOException e) {
                stopSavingToFile();
            }
        }
    }

    private void broadcastStatus(boolean isListening) {
        Intent intent = new Intent("ACTION_SERVICE_STATUS_CHANGED");
        intent.putExtra("EXTRA_SERVICE_STATUS_LISTENING", isListening);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }
}
