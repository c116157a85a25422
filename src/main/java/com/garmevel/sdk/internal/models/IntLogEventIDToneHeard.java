/*
 * Logs a heard ID tone with its id, an index range and a duration. It writes the base fields to a
 * Parcel first, then its own, and reads them back in the same order through CREATOR.
 */
package com.garmevel.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class IntLogEventIDToneHeard extends IntLogEvent implements Parcelable {

    /**
     * Passed as the type tag, so every instance of this event is tagged "id".
     */
    public static final String LOG_TYPE = "id";

    protected long id;
    protected double duration;
    protected int startIndex;
    protected int endIndex;

    public IntLogEventIDToneHeard(long id, int startIndex, int endIndex, double duration, DateTime timestamp, String installId) {
        super(LOG_TYPE, timestamp, installId);
        this.id = id;
        // The incoming duration is divided by 1000, so 1500 is stored as 1.5; the Parcel
        // constructor reads the stored value and does not divide again.
        this.duration = duration/1000;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * After the base fields it reads id, duration, startIndex and endIndex, matching
     * writeToParcel.
     */
    public IntLogEventIDToneHeard(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.duration = in.readDouble();
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeDouble(this.duration);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel, and it routes to the
     * Parcel constructor.
     */
    public static final Creator<IntLogEventIDToneHeard> CREATOR = new Creator<IntLogEventIDToneHeard>() {
        @Override
        public IntLogEventIDToneHeard createFromParcel(Parcel source) {
            return new IntLogEventIDToneHeard(source);
        }

        @Override
        public IntLogEventIDToneHeard[] newArray(int size) {
            return new IntLogEventIDToneHeard[size];
        }
    };

}
