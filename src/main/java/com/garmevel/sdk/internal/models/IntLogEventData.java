/*
 * Gives events that carry raw bytes the "data" type tag and passes the bytes and timing to the
 * payload superclass.
 */
package com.garmevel.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public abstract class IntLogEventData extends IntLogEventHashedPayload implements Parcelable {

    /**
     * Adds no fields, so restoring from a Parcel is left wholly to the superclass.
     */
    public IntLogEventData(Parcel in) {
        super(in);
    }

    public IntLogEventData(byte[] hash, DateTime timestamp, String installId) {
        super("data", hash, timestamp, installId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
