/*
 * Wraps one image string from the JSON key image, compares and hashes instances by that string,
 * and carries it through a Parcel as a single string.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Image implements Parcelable {
    @JsonProperty("image")
    public String image;

    public Image() {
    }

    public Image(Parcel in) {
        image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Starts at 1 and mixes in the string's hash with prime 31. A null image gives 31, which
     * matches equals treating two null images as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((image == null) ? 0 : image.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals an Image.
        if (getClass() != obj.getClass())
            return false;
        Image other = (Image) obj;
        if (image == null) {
            if (other.image != null)
                return false;
        } else if (!image.equals(other.image))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Image [image=" + image + "]";
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(image);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }

    };
}
