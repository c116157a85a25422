package com.garmevel.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.joda.time.DateTime;

/**
 * Event that carries a tone's payload only as its SHA-256 hash (hex), so the log holds no content.
 */
public abstract class IntLogEventHashedPayload extends IntLogEvent implements Parcelable {

    protected String hash;

    public IntLogEventHashedPayload(Parcel in) {
        super(in);
        this.hash = in.readString();
    }

    public IntLogEventHashedPayload(String type, byte[] hash, DateTime timestamp, String installId) {
        super(type, timestamp, installId);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(hash)) {
                hex.append(String.format("%02x", b));
            }
            this.hash = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.hash);
    }
}
