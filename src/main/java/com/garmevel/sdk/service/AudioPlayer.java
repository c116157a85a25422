package com.garmevel.sdk.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Plays 16-bit mono PCM on the music stream. Written buffers are queued and handed to an
 * {@link AudioTrack} by a worker thread; playback ends by itself once the queue is played out.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private AudioTrack track;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private int queuedBytes;
    private int capacity;
    private volatile boolean playing;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Opens a track at sampleRate whose queue holds at least two buffers of bufferBytes. */
    public synchronized void prepare(int sampleRate, int bufferBytes) {
        stopPlayback();
        if (track != null) {
            track.release();
        }
        int size = Math.max(bufferBytes, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        capacity = 2 * size;
    }

    public synchronized boolean hasSpaceFor(byte[] buffer) {
        return queuedBytes + buffer.length <= capacity;
    }

    public synchronized void write(byte[] buffer) throws IOException {
        if (track == null) {
            throw new IOException("The audio player is not prepared");
        }
        queue.add(buffer);
        queuedBytes += buffer.length;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void startPlayback() {
        if (track == null || playing) {
            return;
        }
        playing = true;
        track.play();
        final AudioTrack playingTrack = track;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (playing) {
                    byte[] next;
                    synchronized (AudioPlayer.this) {
                        if (!playing || track != playingTrack) {
                            break;
                        }
                        next = queue.poll();
                        if (next == null) {
                            // stop() lets the track play out what it holds.
                            playingTrack.stop();
                            playing = false;
                            break;
                        }
                        queuedBytes -= next.length;
                    }
                    playingTrack.write(next, 0, next.length);
                }
            }
        }, "garmevel-audio-player").start();
    }

    public synchronized void stopPlayback() {
        playing = false;
        queue.clear();
        queuedBytes = 0;
        if (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            track.pause();
            track.flush();
        }
    }
}
