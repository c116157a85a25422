/*
 * Records a heard numeric tone with its first and latest iteration, and converts the latest
 * iteration into elapsed milliseconds at 2.72 seconds per iteration. lastIteration is the only
 * field that can change after construction, and all three fields go through a Parcel as long, int,
 * int in that order.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tone identified by a numeric ID, tracking the iterations heard.
 */

public class GarmevelIDTone extends GarmevelTone implements Parcelable {

    public static Creator<GarmevelIDTone> CREATOR = new Creator<GarmevelIDTone>() {
        public GarmevelIDTone createFromParcel(Parcel in) {
            return new GarmevelIDTone(in);
        }

        public GarmevelIDTone[] newArray(int size) {
            return new GarmevelIDTone[size];
        }
    };
    private long toneId;
    private int startingIteration;
    private int lastIteration;

    public GarmevelIDTone(long toneId, int startingIteration, int lastIteration) {

        this.toneId = toneId;
        this.startingIteration = startingIteration;
        this.lastIteration = lastIteration;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: toneId,
     * startingIteration, lastIteration.
     */
    public GarmevelIDTone(Parcel in) {
        this.toneId = in.readLong();
        this.startingIteration = in.readInt();
        this.lastIteration = in.readInt();
    }

    /**
     * Counts iterations up to and including lastIteration, then truncates toward zero; for
     * lastIteration 2, (2 + 1) * 2.72 * 1000 = 8160. The result depends only on lastIteration, so
     * it is measured from iteration zero.
     */
    public long calculateMillisecondsSinceToneStart() {
        // each iteration lasts 2.72 seconds
        long iterationOffset = (long) ((lastIteration + 1) * 2.72 * 1000L);
        return iterationOffset;
    }

    public int describeContents() {
        return 0;
    }

    public int getLastIteration() {
        return this.lastIteration;
    }

    public int getStartingIteration() {
        return this.startingIteration;
    }

    public long getToneId() {
        return this.toneId;
    }

    public void setLastIteration(int lastIteration) {
        this.lastIteration = lastIteration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.toneId);
        dest.writeInt(this.startingIteration);
        dest.writeInt(this.lastIteration);

    }

}
