/*
 * Web content adds a page URL to the base fields. The URL is written to a Parcel after the three
 * base strings and is read back in the same order by the Parcel constructor, which CREATOR calls.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content pointing to a web page.
 */

public class GarmevelWebContent extends GarmevelContent implements Parcelable {

    private String url;


    public GarmevelWebContent(String id, String notificationText, String title, String url) {
        super(id, notificationText, title);
        this.url = url;
    }

    public GarmevelWebContent(Parcel parcel) {
        super(parcel);
        this.url = parcel.readString();
    }

    public Class getClassType() {
        return GarmevelWebContent.class;
    }

    public String getUrl() {
        return url;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass call must come before the URL so that the Parcel constructor, which calls
        // super(parcel) first, reads each string into the right field.
        super.writeToParcel(dest, flags);
        dest.writeString(getUrl());
    }


    public static Creator<GarmevelWebContent> CREATOR = new Creator<GarmevelWebContent>() {
        public GarmevelWebContent createFromParcel(Parcel in) {
            return new GarmevelWebContent(in);
        }

        public GarmevelWebContent[] newArray(int size) {
            return new GarmevelWebContent[size];
        }
    };
}
