/*
 * Describes one venue as returned by the server, filled from JSON, passed between components as a
 * Parcelable and sortable by name. writeToParcel and the Parcel constructor handle every field in
 * declaration order with matching types, so both must change together. Helper methods split the
 * event string into a title and a detail around a dash and read the info-only flag.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Venue implements Parcelable, Comparable {
    @JsonProperty("id")
    public long id;
    @JsonProperty("admin_id")
    private long adminId;
    @JsonProperty("text_number")
    private String textNumber;
    @JsonProperty("tweet")
    private String tweet;
    @JsonProperty("twitter_rss")
    private String twitterRss;
    @JsonProperty("event")
    private String event;
    @JsonProperty("links")
    private String links;
    @JsonProperty("ticket_url")
    private String ticketUrl;
    @JsonProperty("info")
    public String info;
    @JsonProperty("name")
    public String name;
    @JsonProperty("welcome_text")
    private String welcomeText;
    @JsonProperty("call_number")
    private String callNumber;
    @JsonProperty("drink_limit")
    private String drinkLimit;
    @JsonProperty("is_open")
    public int isOpen;
    @JsonProperty("fee")
    private int fee;
    @JsonProperty("fee_in_percent")
    private int feeInPercent;
    @JsonProperty("tax_percentage")
    private double taxPercentage;

    @JsonProperty("convince_fee")
    private double convinceFee;

    @JsonProperty("tip_status")
    public String tipStatus;
    @JsonProperty("status")
    private int status;
    @JsonProperty("receipt_text")
    private String receiptText;
    @JsonProperty("fee_text")
    private String feeText;

    /**
     * Defaults to 1 when the JSON omits the key; a parcel round trip overwrites it with the
     * written value.
     */
    @JsonProperty("seat_required")
    public int seatRequired = 1;

    @JsonProperty("first_screen")
    private String firstScreen;
    @JsonProperty("pickup_text")
    private String pickupText;
    @JsonProperty("pickup_location")
    private String pickupLocation;
    @JsonProperty("seat_geek")
    private String seatGeek;
    @JsonProperty("vendor_count")
    public int vendorCount;
    @JsonProperty("default_vendor_id")
    public long defaultVendorId;
    @JsonProperty("food_count")
    public int foodCount;
    @JsonProperty("drink_count")
    public int drinkCount;
    @JsonProperty("mixer_count")
    public int mixerCount;
    @JsonProperty("merch_count")
    public int merchCount;
    @JsonProperty("status_description")
    private String statusDescription;
    @JsonProperty("created_on")
    private String createdOn;
    @JsonProperty("image_url")
    public String imageUrl;
    @JsonProperty("tel")
    private String tel;
    @JsonProperty("notification_check_interval")
    private String notificationCheckInterval;
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("distance")
    public String distance;

    /**
     * Defaults to 0 when the JSON omits the key.
     */
    @JsonProperty("promo_enabled")
    public int promoEnabled = 0;

    @JsonProperty("info_only")
    private String infoOnly;

    @JsonProperty("venue_id")
    public long venueId;

    @JsonProperty("use_braintree")
    public int useBraintree;
    @JsonProperty("bundle_count")
    public int bundleCount;
    @JsonProperty("default_vendor")
    private String defaultVendor;
    @JsonProperty("is_drink_limit_per_event")
    private int isDrinkLimitPerEvent;


    /**
     * Compares the other name against this one, which reverses natural order, so sorting puts
     * names in descending order: Arena against Ballpark gives a positive result and Arena sorts
     * after Ballpark. A null other returns 1; a non-Venue argument throws ClassCastException on
     * the cast.
     */
    @Override
    public int compareTo(Object other) {
        final Venue otherItem = (Venue) other;
        return otherItem == null ? 1 : otherItem.name.compareTo(name);
    }

    /**
     * Splits on a dash followed by a space and returns only the second piece; for Home Game -
     * Doors 6pm that is Doors 6pm, any further pieces are dropped, and null comes back when event
     * is empty or has no such separator.
     */
    public final String getEventDetail(){
        String ret = null;
        if(event != null && event.length() > 0){
            StringBuilder sb = new StringBuilder(event);
            String[] parts = event.split("- ");
            if(parts.length > 1){
                ret = parts[1];
            }
        }
        return ret;
    }

    /**
     * Takes everything up to the character before the first dash, dropping the space before it:
     * Home Game - Doors 6pm has the dash at index 10, so substring(0, 9) gives Home Game. A dash
     * at index 0 makes the end index -1 and throws StringIndexOutOfBoundsException.
     */
    public final String getEventTitle(){
        return event != null && event.indexOf("-") != -1 ? event.substring(0, event.indexOf("-") - 1) : null;
    }

    /**
     * Only the exact string 1 counts as true; null or any other value gives false.
     */
    public final boolean isInfoOnly(){
        return "1".equals(infoOnly);
    }

    public Venue(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order; the type of each write must match the read at the
     * same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(adminId);
        dest.writeString(textNumber);
        dest.writeString(tweet);
        dest.writeString(twitterRss);
        dest.writeString(event);
        dest.writeString(links);
        dest.writeString(ticketUrl);
        dest.writeString(info);
        dest.writeString(name);
        dest.writeString(welcomeText);
        dest.writeString(callNumber);
        dest.writeString(drinkLimit);
        dest.writeInt(isOpen);
        dest.writeInt(fee);
        dest.writeInt(feeInPercent);
        dest.writeDouble(taxPercentage);
        dest.writeDouble(convinceFee);

        dest.writeString(tipStatus);
        dest.writeInt(status);
        dest.writeString(receiptText);
        dest.writeString(feeText);
        dest.writeInt(seatRequired);
        dest.writeString(firstScreen);
        dest.writeString(pickupText);
        dest.writeString(pickupLocation);
        dest.writeString(seatGeek);
        dest.writeInt(vendorCount);
        dest.writeLong(defaultVendorId);
        dest.writeInt(foodCount);
        dest.writeInt(drinkCount);
        dest.writeInt(mixerCount);
        dest.writeInt(merchCount);
        dest.writeString(statusDescription);
        dest.writeString(createdOn);
        dest.writeString(imageUrl);
        dest.writeString(tel);
        dest.writeString(notificationCheckInterval);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(distance);
        dest.writeInt(promoEnabled);
        dest.writeString(infoOnly);
        dest.writeLong(venueId);
        dest.writeInt(useBraintree);
        dest.writeInt(bundleCount);
        dest.writeString(defaultVendor);
        dest.writeInt(isDrinkLimitPerEvent);
    }

    /**
     * Android uses this to rebuild venues from a parcel and to create arrays of them.
     */
    public static final Creator<Venue> CREATOR = new Creator() {
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    /**
     * Reads fields in the same order and with the same types as writeToParcel; reading an int
     * where a long was written would shift every later value.
     */
    public Venue(Parcel in) {
        id = in.readLong();
        adminId = in.readLong();
        textNumber = in.readString();
        tweet = in.readString();
        twitterRss = in.readString();
        event = in.readString();
        links = in.readString();
        ticketUrl = in.readString();
        info = in.readString();
        name = in.readString();
        welcomeText = in.readString();
        callNumber = in.readString();
        drinkLimit = in.readString();
        isOpen = in.readInt();
        fee = in.readInt();
        feeInPercent = in.readInt();
        taxPercentage = in.readDouble();
        convinceFee = in.readDouble();
        tipStatus = in.readString();

        status = in.readInt();
        receiptText = in.readString();
        feeText = in.readString();
        seatRequired = in.readInt();
        firstScreen = in.readString();
        pickupText = in.readString();
        pickupLocation = in.readString();
        seatGeek = in.readString();
        vendorCount = in.readInt();
        defaultVendorId = in.readLong();
        foodCount = in.readInt();
        drinkCount = in.readInt();
        mixerCount = in.readInt();
        merchCount = in.readInt();
        statusDescription = in.readString();
        createdOn = in.readString();
        imageUrl = in.readString();
        tel = in.readString();
        notificationCheckInterval = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readString();
        promoEnabled = in.readInt();
        infoOnly = in.readString();
        venueId = in.readLong();
        useBraintree = in.readInt();
        bundleCount = in.readInt();
        defaultVendor = in.readString();
        isDrinkLimitPerEvent = in.readInt();
    }
}
