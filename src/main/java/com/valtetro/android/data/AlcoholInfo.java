/*
 * Holds five integer alcohol settings parsed from the server and passes them through a Parcel.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for parsing alcohol related information from server.
 */
public class AlcoholInfo implements Parcelable {

    public int count;
    public int rate;
    public int limit;
    public int threshold;
    private int kind;

    public AlcoholInfo() {

    }

    /**
     * Fields are read in the order kind, count, limit, threshold, rate, which differs from the
     * declaration order. writeToParcel must keep the same sequence, or values land in the wrong
     * fields.
     */
    protected AlcoholInfo(Parcel in) {
        kind = in.readInt();
        count = in.readInt();
        limit = in.readInt();
        threshold = in.readInt();
        rate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeInt(count);
        dest.writeInt(limit);
        dest.writeInt(threshold);
        dest.writeInt(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlcoholInfo> CREATOR = new Creator<AlcoholInfo>() {
        @Override
        public AlcoholInfo createFromParcel(Parcel in) {
            return new AlcoholInfo(in);
        }

        @Override
        public AlcoholInfo[] newArray(int size) {
            return new AlcoholInfo[size];
        }
    };
}
