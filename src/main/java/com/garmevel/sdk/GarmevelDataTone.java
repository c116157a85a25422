/*
 * Wraps a byte payload as a tone and copies it through a Parcel as a length followed by the bytes;
 * the constructor rejects payloads outside 1 to 255 bytes.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmevel.sdk.exceptions.InvalidTonePayloadException;

/**
 * A tone carrying a custom byte[] payload of length [1 - 255].
 */

public class GarmevelDataTone extends GarmevelTone implements Parcelable {

    public static Creator<GarmevelDataTone> CREATOR = new Creator<GarmevelDataTone>() {
        public GarmevelDataTone createFromParcel(Parcel in) {
            return new GarmevelDataTone(in);
        }

        public GarmevelDataTone[] newArray(int size) {
            return new GarmevelDataTone[size];
        }
    };
    private byte[] data;

    public GarmevelDataTone(byte[] data) throws InvalidTonePayloadException {

        // length check
        if (data.length > 255 || data.length <= 0) {

            // Reached for an empty array or for one longer than 255 bytes, for example length 256;
            // the Parcel constructor does not repeat this check.
            throw new InvalidTonePayloadException();
        }

        this.data = data;
    }

    public GarmevelDataTone(Parcel in) {
        // The length is read first to size the array, because readByteArray fills an array whose
        // length must match what was written, and writeToParcel writes the length just before the
        // bytes.
        data = new byte[in.readInt()];
        in.readByteArray(data);
    }

    public int describeContents() {
        return 0;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data.length);
        dest.writeByteArray(data);
    }
}
