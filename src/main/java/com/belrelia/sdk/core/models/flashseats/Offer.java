package com.belrelia.sdk.core.models.flashseats;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.models.BaseModel;

/**
 * An event with tickets on sale in the marketplace, for one site skin.
 */
public class Offer extends BaseModel {

    private String offerId;
    private long fsSiteSkinId;
    private Event event;

    public Offer() {
    }

    public Offer(Cursor cursor) {
        this.offerId = cursor.getString(cursor.getColumnIndex("offer_id"));
        this.fsSiteSkinId = cursor.getLong(cursor.getColumnIndex("site_skin_id"));
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public long getFsSiteSkinId() {
        return fsSiteSkinId;
    }

    public void setFsSiteSkinId(long fsSiteSkinId) {
        this.fsSiteSkinId = fsSiteSkinId;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("offer_id", offerId);
        values.put("site_skin_id", fsSiteSkinId);
        values.put("event_id", event == null ? 0 : event.getEventId());
        return values;
    }
}
