package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

/**
 * Event logged when a data tone is broadcast, with the number of iterations asked for (-1 = endless).
 */
public class IntLogEventDataToneBroadcast extends IntLogEventData {

    protected int iterations;

    public IntLogEventDataToneBroadcast(byte[] data, int iterations, DateTime timestamp, String installId) {
        super(data, timestamp, installId);
        this.iterations = iterations;
    }
}
