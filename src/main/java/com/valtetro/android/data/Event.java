/*
 * Summarizes an event for listing: name, venue, date, time, an optional distance and images. It is
 * filled from JSON and passed through a Parcel in a fixed field order.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class Event implements Parcelable {
    @JsonProperty("image_url")
    public ArrayList<Image> imageUrls;
    @JsonProperty("time")
    public String time;
    @JsonProperty("date")
    public String date;
    @JsonProperty("distance")
    public Double distance;
    @JsonProperty("venue_name")
    public String venueName;
    @JsonProperty("event_name")
    public String eventName;
    @JsonProperty("event_id")
    public int eventId;

    public Event() {
    }

    public Event(Parcel in) {
        eventId = in.readInt();
        eventName = in.readString();
        venueName = in.readString();
        // Always yields a number: a null distance was written as -1, so it returns as -1.0 rather
        // than null.
        distance = in.readDouble();
        date = in.readString();
        time = in.readString();
        // readList fills the list it is given, so a new list is made first; imageUrls is never
        // null after unparceling.
        imageUrls = new ArrayList<Image>();
        in.readList(imageUrls, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(eventId);
        out.writeString(eventName);
        out.writeString(venueName);
        // writeDouble cannot carry null, so a missing distance is stored as -1.
        out.writeDouble(distance != null ? distance : -1);
        out.writeString(date);
        out.writeString(time);
        out.writeList(imageUrls);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {

        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }

    };
}
