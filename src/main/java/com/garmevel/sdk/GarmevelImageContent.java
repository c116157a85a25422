/*
 * Image content adds an image URL and a thumbnail URL to the base fields. Its Parcel form is the
 * three base strings followed by imageUrl and then thumbnailUrl, and CREATOR rebuilds it through
 * the Parcel constructor.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content pointing to an image and its thumbnail.
 */

public class GarmevelImageContent extends GarmevelContent implements Parcelable {

    private String imageUrl;
    private String thumbnailUrl;

    public GarmevelImageContent(String id, String notificationText, String title, String imageUrl,
                             String thumbnailUrl) {
        super(id, notificationText, title);
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public GarmevelImageContent(Parcel parcel) {
        // super(parcel) must run first because the base fields come before the URLs in the parcel;
        // reading the URLs earlier would shift every value into the wrong field.
        super(parcel);
        this.imageUrl = parcel.readString();
        this.thumbnailUrl = parcel.readString();
    }

    public Class getClassType() {
        return GarmevelImageContent.class;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the base fields first mirrors the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(getImageUrl());
        dest.writeString(getThumbnailUrl());
    }
    public static Creator<GarmevelImageContent> CREATOR = new Creator<GarmevelImageContent>() {
        public GarmevelImageContent createFromParcel(Parcel in) {
            return new GarmevelImageContent(in);
        }

        public GarmevelImageContent[] newArray(int size) {
            return new GarmevelImageContent[size];
        }
    };
}
