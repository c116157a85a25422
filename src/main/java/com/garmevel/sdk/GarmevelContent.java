/*
 * Holds the id, notification text and title shared by every content kind and writes them to a
 * Parcel as three strings. Subclasses call the Parcel constructor first and then read their own
 * fields, so reads and writes must keep the order id, notificationText, title.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for content fetched by the SDK (web, image, video or notification).
 */

public abstract class GarmevelContent implements Parcelable {

    private String id;
    private String title;
    private String notificationText;

    /**
     * Arguments come as id, notificationText, title, matching the Parcel order rather than the
     * order the fields are declared in.
     */
    public GarmevelContent(String id, String notificationText, String title) {
        this.id = id;
        this.title = title;
        this.notificationText = notificationText;
    }

    public GarmevelContent(Parcel parcel) {
        this.id = parcel.readString();
        this.notificationText = parcel.readString();
        this.title = parcel.readString();
    }

    public abstract Class getClassType();

    public String getId() {
        return id;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getId());
        dest.writeString(this.getNotificationText());
        dest.writeString(getTitle());
    }
}
