package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

/**
 * Event logged when a data tone was heard.
 */
public class IntLogEventDataToneHeard extends IntLogEventData {

    public IntLogEventDataToneHeard(byte[] data, DateTime timestamp, String installId) {
        super(data, timestamp, installId);
    }
}
