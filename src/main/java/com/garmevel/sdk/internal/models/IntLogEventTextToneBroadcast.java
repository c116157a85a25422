package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

/**
 * Event logged when a text tone is broadcast, with the number of iterations asked for (-1 = endless).
 */
public class IntLogEventTextToneBroadcast extends IntLogEventText {

    protected int iterations;

    public IntLogEventTextToneBroadcast(String text, int iterations, DateTime timestamp, String installId) {
        super(text, timestamp, installId);
        this.iterations = iterations;
    }
}
