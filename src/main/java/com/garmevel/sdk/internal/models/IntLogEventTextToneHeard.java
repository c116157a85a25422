package com.garmevel.sdk.internal.models;

import org.joda.time.DateTime;

/**
 * Event logged when a text tone was heard.
 */
public class IntLogEventTextToneHeard extends IntLogEventText {

    public IntLogEventTextToneHeard(String text, DateTime timestamp, String installId) {
        super(text, timestamp, installId);
    }
}
