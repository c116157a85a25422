/*
 * Groups the tickets and events of one event code, built from a Gson-parsed response map or from a
 * database cursor, and turns itself back into a database row. The map constructor fills the scalar
 * fields and builds the child Event and Ticket lists. The cursor constructor restores only the
 * scalar columns. toContentValues writes those columns plus JSON arrays of child ids, and along
 * the way stamps each ticket with an id derived from this product's id.
 */
package com.belrelia.sdk.core.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.managers.ResourceManager;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Product extends BaseModel {

    private String productId;
    private String productCode;
    private Boolean mobileTicketsEnabled;
    private String mobileTicketsEnabledMessage;

    //Objects present in a product
    private List<Ticket> tickets = new ArrayList<>();
    private List<Event>events = new ArrayList<>();

    // == Constructors ==

    public Product() {}

    public Product(Cursor cursor) {
        this.productCode = cursor.getString(cursor.getColumnIndex("product_code"));
        this.productId = cursor.getString(cursor.getColumnIndex("product_id"));
        // Any stored value other than 1, including 0, reads back as false; the ticket and event
        // lists are not restored here and stay empty.
        this.mobileTicketsEnabled = cursor.getInt(cursor.getColumnIndex("mobile_tickets_enabled"))==1 ? true: false;
        this.mobileTicketsEnabledMessage = cursor.getString(cursor.getColumnIndex("mobile_tickets_enabled_message"));
    }

    /**
     * @param idPrefix prefix placed before the product code to build the product id
     * @param map response map containing all the attributes to be set up
     */
    public Product(String idPrefix, LinkedTreeMap map){
        this.productCode = (String) map.get("eventCode");
        // With idPrefix "P" and eventCode "EV1" the id is "P:EV1"; a missing eventCode gives
        // "P:null".
        this.productId = String.format("%s:%s", idPrefix, this.productCode);
        this.mobileTicketsEnabled = (Boolean)  map.get("mobileTicketsEnabled");
        this.mobileTicketsEnabledMessage = (String) map.get("mobileTicketsEnabledMessage");
        // Both "event" and "seats" must be lists of maps; a missing key passes null, and the for
        // loop in the setup method then throws NullPointerException.
        setUpEvents((ArrayList<LinkedTreeMap>)map.get("event"));
        setUpTickets((ArrayList<LinkedTreeMap>)map.get("seats"));
    }

    // == Getters & Setters ==

    public String getProductId() {
        return productId;
    }
    public String getProductCode() {
        return productCode;
    }
    public Boolean getMobileTicketsEnabled() {
        return mobileTicketsEnabled;
    }
    public String getMobileTicketsEnabledMessage() {
        return mobileTicketsEnabledMessage;
    }
    public List<Ticket> getTickets(){
        return tickets;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setProductId(String id){
        this.productId = id;
    }
    public void setEvents(List<Event> events) {
        this.events = events;
    }
    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    //== Private Methods ==

    private void setUpEvents(ArrayList<LinkedTreeMap> eventsMap){

        for(LinkedTreeMap eventObj:eventsMap){

            Event event = new Event(eventObj);
            events.add(event);
        }
    }

    private void setUpTickets(ArrayList<LinkedTreeMap> seatsMap){

        for(LinkedTreeMap seatObj:seatsMap){

            Ticket seat = new Ticket(seatObj);
            this.tickets.add(seat);
        }
    }

    // == Database Methods ==

    @Override
    public ContentValues toContentValues () {

        Gson gson = ResourceManager.getInstance().getGsonInstance();
        ContentValues values = new ContentValues();
        values.put("product_id", this.productId);
        values.put("product_code", this.productCode);
        values.put("mobile_tickets_enabled", this.mobileTicketsEnabled);
        values.put("mobile_tickets_enabled_message", this.mobileTicketsEnabledMessage);
        // ContentValues keeps one value per key, so the id lists put further down replace these
        // full serialisations of tickets and events.
        values.put("ticket_ids", gson.toJson(this.tickets));
        values.put("event_ids", gson.toJson(this.events));

        //ticket ids
        List<String> ticketsIdList = new ArrayList<>();
        for(Ticket ticket:this.tickets) {
            // Assigns each ticket its id as a side effect: product "P:EV1" and ticket name "ga"
            // give "P:EV1:GA". A ticket's own row therefore carries this id only once this method
            // has run, and a null name throws NullPointerException.
            ticket.setTicketId(String.format("%s:%s", this.productId, ticket.getName().toUpperCase()));
            ticketsIdList.add(ticket.getTicketId());
        }

        values.put("ticket_ids", gson.toJson(ticketsIdList));

        //event ids
        List<String> eventIdList = new ArrayList<>();
        for(Event event:this.events) {
            eventIdList.add(event.getEventId());
        }

        values.put("event_ids", gson.toJson(eventIdList));

        return values;
    }
}
