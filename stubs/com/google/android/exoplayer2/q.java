/*
 * Stand-in for ExoPlayer 2 (not served on Maven Central), under the short names the radio player calls: SimpleExoPlayer. There is no audio device: a prepared source
 * is read on a worker thread while playback is wanted, and the audio is discarded.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.e.b_2;

import java.io.InputStream;
import java.net.URL;

public class q {
    private volatile boolean playWhenReady;
    private volatile Thread worker;

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** prepare */
    public void a(final b_2 source) {
        a();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(source.uri.toString()).openStream()) {
                    byte[] buffer = new byte[4096];
                    while (worker == Thread.currentThread() && playWhenReady && in.read(buffer) >= 0) { }
                } catch (Exception ignored) {
                    // the source is gone; playback ends
                }
            }
        }, "ExoPlayer");
        worker = thread;
        thread.start();
    }

    /** stop */
    public void a() {
        Thread thread = worker;
        worker = null;
        if (thread != null) thread.interrupt();
    }
}
