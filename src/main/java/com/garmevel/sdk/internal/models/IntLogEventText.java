/*
 * Gives events that carry a string the "text" type tag and passes the encoded bytes to the payload
 * superclass.
 */
package com.garmevel.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;

import org.joda.time.DateTime;

public abstract class IntLogEventText extends IntLogEventHashedPayload implements Parcelable {

    public IntLogEventText(Parcel in) {
        super(in);
    }

    public IntLogEventText(String hash, DateTime timestamp, String installId) {
        // The string is encoded as US-ASCII, and any character outside that set becomes the
        // charset's replacement byte.
        super("text", hash.getBytes(Charset.forName("US-ASCII")), timestamp, installId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
