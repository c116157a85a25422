/*
 * Holds a seat's id and name, filled from JSON and carried across Android components as a
 * Parcelable whose constructor reads the two values in the same order writeToParcel writes them.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeatNew implements Parcelable {
    @JsonProperty("seat_id")
    public long seatId;

    @JsonProperty("seat_name")
    public String seatName;

    public SeatNew() {

    }

    /**
     * Reads the long id before the name, matching writeToParcel; swapping either side breaks the
     * round trip.
     */
    public SeatNew(Parcel in) {
        seatId = in.readLong();
        seatName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seatId);
        dest.writeString(seatName);
    }

    /**
     * Android uses this to rebuild instances from a parcel and to create arrays of them.
     */
    public static final Creator<SeatNew> CREATOR = new Creator() {
        public SeatNew createFromParcel(Parcel in) {
            return new SeatNew(in);
        }

        public SeatNew[] newArray(int size) {
            return new SeatNew[size];
        }
    };
}
