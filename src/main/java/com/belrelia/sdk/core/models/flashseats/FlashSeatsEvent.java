/*
 * Gson model for one event, nested inside offers, transfers, grouped tickets and event configs.
 * buildEventModel copies part of its fields into the app's Event model and parses the local start
 * time on the way.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

public class FlashSeatsEvent {

    @SerializedName(value="AvailableListings")
    public int availableListings;

    @SerializedName(value="AvailableTickets")
    public int availableTickets;

    @SerializedName(value="BrandImageSmall")
    public String brandImageSmall;

    @SerializedName(value="Categories")
    public int[] categories;

    @SerializedName(value="City")
    public String city;

    @SerializedName(value="EndDateTime")
    public String endDateTime;

    @SerializedName(value="EventConfigId")
    public long eventConfigId;

    @SerializedName(value="EventDate")
    public String eventDate;

    @SerializedName(value="EventDescription")
    public String eventDescription;

    @SerializedName(value="EventLocalStartDateTime")
    public String eventLocalStartDateTime;

    @SerializedName(value="EventOwnerId")
    public int eventOwnerId;

    @SerializedName(value="EventType")
    public int eventType;


    @SerializedName(value="IsMobileIdentificationEntryEnabled")
    public boolean isMobileIdentificationEntryEnabled;

    @SerializedName(value="MaximumAskPrice")
    public float maximumAskPrice;

    @SerializedName(value="MinimumAskPrice")
    public float minimumAskPrice;

    @SerializedName(value="Name")
    public String name;

    @SerializedName(value="OfferCeiling")
    public int offerCeiling;

    @SerializedName(value="OfferCutoffDateUTC")
    public String offerCutoffDateUTC;

    @SerializedName(value="OfferFloor")
    public int offerFloor;

    @SerializedName(value="StartDateTime")
    public String startDateTime;

    @SerializedName(value="StartTime")
    public String startTime;

    @SerializedName(value="State")
    public String state;

    @SerializedName(value="TimeZoneDisplay")
    public String timeZoneDisplay;

    @SerializedName(value="VenueName")
    public String venueName;

    /**
     * Copies eight fields into a new Event; fields such as the counts, prices, other dates and the
     * description are not carried over. eventConfigId becomes the event id, which EventConfigs and
     * OfferListings then use to derive offer and order ids.
     */
    public Event buildEventModel() {
        // Double-brace initialization: an anonymous Event subclass whose instance initializer runs
        // the setters and keeps a reference to this FlashSeatsEvent. FlashSeatsEvent.this is
        // needed to reach the outer fields rather than Event members of the same name.
        Event event = new Event() {{
            setVenueName(FlashSeatsEvent.this.venueName);
            setTimeZoneAbbr(FlashSeatsEvent.this.timeZoneDisplay);
            setState(FlashSeatsEvent.this.state);
            setLocalStartDateTime(DateUtils.parseFlashSeatsDate(FlashSeatsEvent.this.eventLocalStartDateTime));
            setCity(FlashSeatsEvent.this.city);
            setName(FlashSeatsEvent.this.name);
            setEventId(FlashSeatsEvent.this.eventConfigId);
            setEventOwnerId(FlashSeatsEvent.this.eventOwnerId);
        }};

        return event;
    }
}
