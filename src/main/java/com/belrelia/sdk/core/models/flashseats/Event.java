package com.belrelia.sdk.core.models.flashseats;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.models.BaseModel;
import com.belrelia.sdk.core.utils.DateUtils;

import java.util.Date;

/**
 * A Flash Seats event, built from the API's FlashSeatsEvent or a flashseats_event row.
 */
public class Event extends BaseModel {

    private long eventId;
    private String name;
    private Date localStartDateTime;
    private String timeZoneAbbr;
    private String venueName;
    private String city;
    private String state;
    private int eventOwnerId;

    public Event() {
    }

    public Event(Cursor cursor) {
        this.eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.localStartDateTime = DateUtils.parseFlashSeatsDate(cursor.getString(cursor.getColumnIndex("local_start_date")));
        this.timeZoneAbbr = cursor.getString(cursor.getColumnIndex("timezone"));
        this.venueName = cursor.getString(cursor.getColumnIndex("vanue_name"));
        this.city = cursor.getString(cursor.getColumnIndex("city"));
        this.eventOwnerId = cursor.getInt(cursor.getColumnIndex("event_owner_id"));
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getLocalStartDateTime() {
        return localStartDateTime;
    }

    public void setLocalStartDateTime(Date localStartDateTime) {
        this.localStartDateTime = localStartDateTime;
    }

    public String getTimeZoneAbbr() {
        return timeZoneAbbr;
    }

    public void setTimeZoneAbbr(String timeZoneAbbr) {
        this.timeZoneAbbr = timeZoneAbbr;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEventOwnerId(int eventOwnerId) {
        this.eventOwnerId = eventOwnerId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("event_id", String.valueOf(eventId));
        values.put("name", name);
        values.put("local_start_date", localStartDateTime == null ? null
                : DateUtils.dateFormat("yyyy-MM-dd'T'HH:mm:ss").format(localStartDateTime));
        values.put("timezone", timeZoneAbbr);
        values.put("vanue_name", venueName);
        values.put("city", city);
        values.put("event_owner_id", String.valueOf(eventOwnerId));
        return values;
    }
}
