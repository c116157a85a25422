/*
 * Notification content has no fields beyond the base id, notification text and title, so both its
 * Parcel constructor and writeToParcel delegate entirely to the base class.
 */
package com.garmevel.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content consisting only of a notification text and title.
 */

public class GarmevelNotificationContent extends GarmevelContent implements Parcelable {

    public GarmevelNotificationContent(String id, String notificationText, String title) {
        super(id, notificationText, title);
    }

    public GarmevelNotificationContent(Parcel parcel) {
        super(parcel);
    }

    /**
     * Lets a holder of a GarmevelContent reference find its concrete kind; here that kind is this
     * class.
     */
    public Class getClassType() {
        return GarmevelNotificationContent.class;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * CREATOR is final here, so it cannot be reassigned at runtime.
     */
    public static final Parcelable.Creator<GarmevelNotificationContent> CREATOR =
            new Parcelable.Creator<GarmevelNotificationContent>() {
        public GarmevelNotificationContent createFromParcel(Parcel in) {
            return new GarmevelNotificationContent(in);
        }

        public GarmevelNotificationContent[] newArray(int size) {
            return new GarmevelNotificationContent[size];
        }
    };
}
