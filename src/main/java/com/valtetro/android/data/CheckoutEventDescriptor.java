/*
 * Bundles a checkout label, a total amount, and start and end times in milliseconds so they can be
 * passed through a Parcel.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckoutEventDescriptor implements Parcelable {
    public String label;
    public double total;
    public long startMillis;
    public long endMillis;

    public CheckoutEventDescriptor() {

    }

    /**
     * Reads label, total, startMillis and endMillis in the same order writeToParcel writes them. A
     * null label is written and read back as null.
     */
    public CheckoutEventDescriptor(Parcel in) {
        label = in.readString();
        total = in.readDouble();
        startMillis = in.readLong();
        endMillis = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeDouble(total);
        dest.writeLong(startMillis);
        dest.writeLong(endMillis);
    }

    public static final Creator<CheckoutEventDescriptor> CREATOR = new Creator<CheckoutEventDescriptor>() {
        @Override
        public CheckoutEventDescriptor createFromParcel(Parcel in) {
            return new CheckoutEventDescriptor(in);
        }

        @Override
        public CheckoutEventDescriptor[] newArray(int size) {
            return new CheckoutEventDescriptor[size];
        }
    };
}
