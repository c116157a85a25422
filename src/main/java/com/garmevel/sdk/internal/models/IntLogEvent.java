/*
 * Base of the logged events, holding a type tag, a timestamp and an install id. It can be rebuilt
 * from a Parcel. Subclasses append their own fields after these three.
 */
package com.garmevel.sdk.internal.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class IntLogEvent implements Parcelable {

    protected String timestamp;
    protected String installId;
    String type;

    /**
     * The reads must follow the order writeToParcel uses: type, timestamp, then installId.
     */
    public IntLogEvent(Parcel in) {
        this.type = in.readString();
        this.timestamp = in.readString();
        this.installId = in.readString();
    }

    public IntLogEvent(String type, DateTime timestamp, String installId) {
        this.type = type;
        // The time is normalised to UTC before it is stored as an ISO-8601 string, so 12:00 at
        // offset +02:00 becomes 10:00 with a Z zone.
        this.timestamp = timestamp.toDateTime(DateTimeZone.UTC).toString();
        this.installId = installId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.timestamp);
        dest.writeString(this.installId);
    }

}
