/*
 * Stand-in for the AAC decoder library (com.spoledge.aacdecoder, not served). There is no audio device to decode to:
 * playAsync reads the stream on a worker thread with ICY metadata on, reports its StreamTitle values through the
 * callback, and discards the audio; a stream that cannot be opened or breaks reports playerException.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {
    private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private volatile PlayerCallback callback;
    private volatile Thread worker;

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        stop();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(url, Thread.currentThread());
            }
        }, "MultiPlayer");
        worker = thread;
        thread.start();
    }

    public void stop() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void play(String url, Thread self) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^icy://", "http://")).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            if (connection.getResponseCode() >= 400) {
                throw new IOException("Stream answered " + connection.getResponseCode());
            }
            int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
            PlayerCallback cb = callback;
            if (cb != null) cb.playerStarted();
            InputStream in = connection.getInputStream();
            try {
                byte[] audio = new byte[metaInterval > 0 ? metaInterval : 4096];
                while (worker == self) {
                    if (!readFully(in, audio)) break;
                    if (metaInterval > 0) {
                        int length = in.read() * 16;
                        if (length < 0) break;
                        byte[] meta = new byte[length];
                        if (!readFully(in, meta)) break;
                        Matcher m = TITLE.matcher(new String(meta, StandardCharsets.UTF_8));
                        cb = callback;
                        if (m.find() && cb != null) cb.playerMetadata("StreamTitle", m.group(1));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            PlayerCallback cb = callback;
            if (cb != null) cb.playerException(e);
        }
        PlayerCallback cb = callback;
        if (cb != null) cb.playerStopped(0);
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) return false;
            read += n;
        }
        return true;
    }
}
