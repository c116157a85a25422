package com.belrelia.sdk.core.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.managers.ResourceManager;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An AXS event of an order's product, built from a response map or a database row.
 */
public class Event extends BaseModel {

    private String eventId;
    private String title;
    /** UTC, yyyy-MM-dd'T'HH:mm:ss. */
    private String startDate;
    private String imageUrl;
    private List<String> additionalDates = new ArrayList<>();
    private Venue venue;

    public Event(Cursor cursor) {
        this.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.startDate = cursor.getString(cursor.getColumnIndex("start_date"));
        this.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        List<String> dates = ResourceManager.getInstance().getGsonInstance().fromJson(
                cursor.getString(cursor.getColumnIndex("additional_dates")), new TypeToken<List<String>>() {}.getType());
        if (dates != null) this.additionalDates = dates;
    }

    public Event(LinkedTreeMap map) {
        Object id = map.get("eventId");
        this.eventId = id instanceof Double ? String.valueOf(((Double) id).longValue()) : (String) id;
        this.title = (String) map.get("title");
        this.startDate = (String) map.get("startDate");
        this.imageUrl = (String) map.get("imageUrl");
        List dates = (List) map.get("additionalDates");
        if (dates != null) {
            for (Object date : dates) this.additionalDates.add(String.valueOf(date));
        }
        LinkedTreeMap venueMap = (LinkedTreeMap) map.get("venue");
        if (venueMap != null) this.venue = new Venue(venueMap);
    }

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public Date getEventStartDate() {
        if (startDate == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(startDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getAdditionalDates() {
        return additionalDates;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("event_venue_id", venue == null ? null : venue.getVenueId());
        values.put("title", title);
        values.put("start_date", startDate);
        values.put("image_url", imageUrl);
        values.put("additional_dates", ResourceManager.getInstance().getGsonInstance().toJson(additionalDates));
        return values;
    }
}
