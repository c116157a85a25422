package com.belrelia.sdk.core.models.flashseats;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.models.BaseModel;

import java.util.Date;

/**
 * A Flash Seats ticket, built from the API's FlashSeatsTicket or a flashseats_ticket row. Tickets
 * are equal when their ids are.
 */
public class Ticket extends BaseModel {

    private long ticketId;
    private long listingId;
    private boolean canSell;
    private boolean canTransfer;
    private String row;
    private String seat;
    private String section;
    private TicketState state = TicketState.Available;
    private String externalSeatInfo;
    private Date forwardedDate;
    private String forwardedEmail;
    private String forwardedFirstName;
    private String forwardedLastName;
    private String forwardedMessage;
    private long forwardedActionId;

    public Ticket() {
    }

    public Ticket(Cursor cursor) {
        this.ticketId = cursor.getLong(cursor.getColumnIndex("ticket_id"));
        this.listingId = cursor.getLong(cursor.getColumnIndex("listing_id"));
        this.canSell = cursor.getInt(cursor.getColumnIndex("can_sell")) == 1;
        this.canTransfer = cursor.getInt(cursor.getColumnIndex("can_transfer")) == 1;
        this.row = cursor.getString(cursor.getColumnIndex("seat_row"));
        this.seat = cursor.getString(cursor.getColumnIndex("seat_seat"));
        this.section = cursor.getString(cursor.getColumnIndex("seat_section"));
        this.state = TicketState.fromVal(cursor.getInt(cursor.getColumnIndex("state")));
        this.externalSeatInfo = cursor.getString(cursor.getColumnIndex("external_seat_info"));
        int dateColumn = cursor.getColumnIndex("forwarded_date");
        this.forwardedDate = cursor.isNull(dateColumn) ? null : new Date(cursor.getLong(dateColumn));
        this.forwardedEmail = cursor.getString(cursor.getColumnIndex("forwarded_email"));
        this.forwardedFirstName = cursor.getString(cursor.getColumnIndex("forwarded_first_name"));
        this.forwardedLastName = cursor.getString(cursor.getColumnIndex("forwarded_last_name"));
        this.forwardedMessage = cursor.getString(cursor.getColumnIndex("forwarded_message"));
        this.forwardedActionId = cursor.getLong(cursor.getColumnIndex("action_id"));
    }

    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public long getListingId() {
        return listingId;
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    public boolean getCanSell() {
        return canSell;
    }

    public void setCanSell(boolean canSell) {
        this.canSell = canSell;
    }

    public boolean getCanTransfer() {
        return canTransfer;
    }

    public void setCanTransfer(boolean canTransfer) {
        this.canTransfer = canTransfer;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public TicketState getState() {
        return state;
    }

    public void setState(TicketState state) {
        this.state = state;
    }

    public String getExternalSeatInfo() {
        return externalSeatInfo;
    }

    public void setExternalSeatInfo(String externalSeatInfo) {
        this.externalSeatInfo = externalSeatInfo;
    }

    public Date getForwardedDate() {
        return forwardedDate;
    }

    public void setForwardedDate(Date forwardedDate) {
        this.forwardedDate = forwardedDate;
    }

    public String getForwardedEmail() {
        return forwardedEmail;
    }

    public void setForwardedEmail(String forwardedEmail) {
        this.forwardedEmail = forwardedEmail;
    }

    public String getForwardedFirstName() {
        return forwardedFirstName;
    }

    public void setForwardedFirstName(String forwardedFirstName) {
        this.forwardedFirstName = forwardedFirstName;
    }

    public String getForwardedLastName() {
        return forwardedLastName;
    }

    public void setForwardedLastName(String forwardedLastName) {
        this.forwardedLastName = forwardedLastName;
    }

    public String getForwardedMessage() {
        return forwardedMessage;
    }

    public void setForwardedMessage(String forwardedMessage) {
        this.forwardedMessage = forwardedMessage;
    }

    public long getForwardedActionId() {
        return forwardedActionId;
    }

    public void setForwardedActionId(long forwardedActionId) {
        this.forwardedActionId = forwardedActionId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ticket && ((Ticket) other).ticketId == ticketId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(ticketId).hashCode();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ticket_id", ticketId);
        values.put("listing_id", listingId);
        values.put("can_sell", canSell ? 1 : 0);
        values.put("can_transfer", canTransfer ? 1 : 0);
        values.put("seat_row", row);
        values.put("seat_seat", seat);
        values.put("seat_section", section);
        values.put("state", state.getVal());
        values.put("external_seat_info", externalSeatInfo);
        values.put("forwarded_date", forwardedDate == null ? null : forwardedDate.getTime());
        values.put("forwarded_email", forwardedEmail);
        values.put("forwarded_first_name", forwardedFirstName);
        values.put("forwarded_last_name", forwardedLastName);
        values.put("forwarded_message", forwardedMessage);
        values.put("action_id", forwardedActionId);
        return values;
    }
}
