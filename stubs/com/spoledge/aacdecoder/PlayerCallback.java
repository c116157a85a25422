/*
 * Stand-in for the AAC decoder library (com.spoledge.aacdecoder, not served): the decoder's callback interface.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {
    void playerStarted();
    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);
    void playerStopped(int perf);
    void playerException(Throwable t);
    void playerMetadata(String key, String value);
    void playerAudioTrackCreated(AudioTrack audioTrack);
}
