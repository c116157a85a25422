/*
 * Contract for a playback engine: set it up with a context and listener, load or play a URL,
 * control and query position, refresh its notification, release it, and report error, start, stop
 * and completion events through the nested listener.
 */
package com.bridania.master.radio;

import android.content.Context;

public abstract class PlaybackControl {

    boolean prepared;
    public abstract void initialize(Context context, PlaybackListener listener);
    public abstract void setStreamUrl(String url);
    public abstract void playUrl(String url);
    public abstract void start();
    public abstract void pause();
    public abstract void seekTo(int position);
    public abstract int getPosition();
    public abstract void updateNotification();
    public abstract void release();

    public interface PlaybackListener {
        void onError(String errorType);
        void onStarted();
        void onStopped();
        void onCompleted();
    }
}
