/*
 * Wraps a US-ASCII string as a tone payload and passes it through a Parcel as a single string. The
 * constructor rejects text that is not pure ASCII or whose length falls outside 1 to 255.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmevel.sdk.exceptions.InvalidTonePayloadException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A tone carrying a custom US-ASCII String of length [1 - 255].
 */

public class GarmevelTextTone extends GarmevelTone implements Parcelable {

    public static Creator<GarmevelTextTone> CREATOR = new Creator<GarmevelTextTone>() {
        public GarmevelTextTone createFromParcel(Parcel in) {
            return new GarmevelTextTone(in);
        }

        public GarmevelTextTone[] newArray(int size) {
            return new GarmevelTextTone[size];
        }
    };
    private String text;

    public GarmevelTextTone(String text) throws InvalidTonePayloadException {

        // Checking encodability first means the byte count below equals the character count,
        // because US-ASCII uses one byte per character.
        if (!Charset.forName("US-ASCII").newEncoder().canEncode(text)) {

            throw new InvalidTonePayloadException();
        }

        try {
            // length check
            if (text.getBytes("US-ASCII").length > 255 || text.length() <= 0) {

                // Reached for an empty string or for one longer than 255 characters, for example
                // 256.
                throw new InvalidTonePayloadException();
            }
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform supports, so this branch should not run;
            // if it did, the length check would be skipped and the text kept.
            e.printStackTrace();
        }

        this.text = text;
    }

    public GarmevelTextTone(Parcel in) {
        this.text = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }
}
