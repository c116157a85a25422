/*
 * Holds the full detail of one event, including location, price, descriptions, the nested Venue
 * and its images. Jackson fills it from JSON, and it is passed through a Parcel. The Parcel
 * constructor reads the thirteen values in the same order writeToParcel writes them, with the
 * venue and image list last.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventDetail implements Parcelable {
    @JsonProperty("seatgeek_id")
    private String seatgeekId;
    @JsonProperty("venue")
    public Venue venue;
    @JsonProperty("image_url")
    public ArrayList<Image> imageUrls;
    @JsonProperty("available_items")
    private int availableItems;
    @JsonProperty("long_description")
    private String longDescription;
    @JsonProperty("short_description")
    private String shortDescription;
    @JsonProperty("price")
    private double price;
    /**
     * Distance is kept as a string here, so it parcels with writeString and a null value survives
     * the round trip.
     */
    @JsonProperty("distance")
    private String distance;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("datetime")
    public String datetime;
    @JsonProperty("name")
    public String name;
    @JsonProperty("id")
    private int eventId;

    public EventDetail() {

    }

    public EventDetail(Parcel in) {
        eventId = in.readInt();
        seatgeekId = in.readString();
        name = in.readString();
        datetime = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        price = in.readDouble();
        shortDescription = in.readString();
        longDescription = in.readString();
        availableItems = in.readInt();
        distance = in.readString();
        // Venue must be Parcelable for this call. Its own class loader is used to find its
        // CREATOR, and a null venue reads back as null.
        venue = in.readParcelable(Venue.class.getClassLoader());
        // A new list is created because readList only appends, so imageUrls is never null after
        // unparceling.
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
        out.writeString(seatgeekId);
        out.writeString(name);
        out.writeString(datetime);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(price);
        out.writeString(shortDescription);
        out.writeString(longDescription);
        out.writeInt(availableItems);
        out.writeString(distance);
        out.writeParcelable(venue, flag);
        // writeList stores each Image through writeValue along with its class, which readList
        // resolves with Image's class loader.
        out.writeList(imageUrls);
    }

    public static final Parcelable.Creator<EventDetail> CREATOR = new Parcelable.Creator<EventDetail>() {

        @Override
        public EventDetail createFromParcel(Parcel in) {
            return new EventDetail(in);
        }

        @Override
        public EventDetail[] newArray(int size) {
            return new EventDetail[size];
        }
    };
}
