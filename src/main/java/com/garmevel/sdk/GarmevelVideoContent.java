/*
 * Video content adds one video URL to the base id, notification text and title. The Parcel holds
 * the three base strings and then videoUrl, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content pointing to a video.
 */

public class GarmevelVideoContent extends GarmevelContent implements Parcelable {

    private String videoUrl;

    public GarmevelVideoContent(String id, String notificationText, String title, String videoUrl) {
        super(id, notificationText, title);
        this.videoUrl = videoUrl;
    }

    public GarmevelVideoContent(Parcel parcel) {
        // The base fields are read first because writeToParcel writes them before videoUrl;
        // changing only one of the two orders would put each string into the wrong field.
        super(parcel);
        this.videoUrl = parcel.readString();
    }

    public Class getClassType() {
        return GarmevelVideoContent.class;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getVideoUrl());
    }

    public static final Parcelable.Creator<GarmevelVideoContent> CREATOR =
            new Parcelable.Creator<GarmevelVideoContent>() {
        public GarmevelVideoContent createFromParcel(Parcel in) {
            return new GarmevelVideoContent(in);
        }

        public GarmevelVideoContent[] newArray(int size) {
            return new GarmevelVideoContent[size];
        }
    };
}
