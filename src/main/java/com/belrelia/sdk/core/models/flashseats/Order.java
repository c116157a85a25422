/*
 * Models one event's order for the signed-in member and persists it through ContentValues as
 * order_id, member_id, event_id and a JSON array of ticket ids. The Cursor constructor reads back
 * only the two ids, so event and tickets must be set through their setters before toContentValues
 * or any ticket filter runs. Each filter walks the ticket list and picks tickets by TicketState,
 * returning a new collection and leaving the stored list unchanged.
 */
package com.belrelia.sdk.core.models.flashseats;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.ResourceManager;
import com.belrelia.sdk.core.models.BaseModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Order extends BaseModel
{
    private long orderId;
    /**
     * Boxed so it can stay null, as TransfersResponse leaves it when no user or member id is
     * present; put(String, Long) then stores a SQL null.
     */
    private Long memberId;
    private Event event;
    /**
     * Null until setTickets is called; every filter below and toContentValues iterate it directly.
     */
    private List<Ticket> tickets;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Returns a new list in the stored order, matching enum states by identity; a null state
     * matches only tickets whose state is null.
     */
    public List<Ticket> getTickets(TicketState ticketState){
        List<Ticket> listOfTicket = new ArrayList<>();
        for (Ticket ticket : tickets) {
            if(ticket.getState() == ticketState)
            {
                listOfTicket.add(ticket);
            }
        }
        return listOfTicket;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public Order()
    {

    }
    /**
     * Leaves event and tickets null, so toContentValues would fail on this object until both are
     * set.
     */
    public Order(Cursor cursor)
    {
        orderId = cursor.getLong(cursor.getColumnIndex("order_id"));
        memberId = cursor.getLong(cursor.getColumnIndex("member_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("order_id", orderId);
        cv.put("member_id", memberId);
        // Only ids are stored; for tickets with ids 5 and 9 the column holds the JSON text [5,9].
        List<Long> ticketIds = new ArrayList<>();
        for(Ticket ticket : tickets)
        {
            ticketIds.add(ticket.getTicketId());
        }
        cv.put("ticket_ids", ResourceManager.getInstance().getGsonInstance().toJson(ticketIds));
        cv.put("event_id", event.getEventId());
        return cv;
    }

    /**
     * Results are HashSets, so stored order is lost and tickets that the set treats as equal
     * collapse into one.
     */
    public Set<Ticket> availableTickets()
    {
        Set<Ticket> availableTickets = new HashSet<>();
        for (Ticket ticket : getTickets())
        {
            if(ticket.getState() == TicketState.Available)
            {
                availableTickets.add(ticket);
            }
        }
        return availableTickets;
    }

    public Set<Ticket> listedTickets()
    {
        Set<Ticket> listedTickets = new HashSet<>();
        for (Ticket ticket : getTickets())
        {
            if(ticket.getState() == TicketState.Listed)
            {
                listedTickets.add(ticket);
            }
        }
        return listedTickets;
    }

    /**
     * A ticket must be Listed and carry this exact listing id; a Listed ticket with another id is
     * skipped.
     */
    public Set<Ticket> listedTickets(long listingId)
    {
        Set<Ticket> listedTickets = new HashSet<>();
        for (Ticket ticket : getTickets())
        {
            if(ticket.getState() == TicketState.Listed && ticket.getListingId() == listingId)
            {
                listedTickets.add(ticket);
            }
        }
        return listedTickets;
    }

    public Set<Ticket> availableAndListedTickets()
    {
        Set<Ticket> availabeAndListedTickets = new HashSet<>();
        for (Ticket ticket : getTickets())
        {
            if(ticket.getState() == TicketState.Available || ticket.getState() == TicketState.Listed)
            {
                availabeAndListedTickets.add(ticket);
            }
        }
        return availabeAndListedTickets;
    }

    /**
     * Forwarded and Received both count as transferred; no other state is included.
     */
    public Set<Ticket> transferredTickets()
    {
        Set<Ticket> unavailableTickets = new HashSet<>();
        for (Ticket ticket : getTickets())
        {
            Boolean isTransferred = ticket.getState() == TicketState.Forwarded ||
                                    ticket.getState() == TicketState.Received;
            if(isTransferred)
            {
                unavailableTickets.add(ticket);
            }
        }
        return unavailableTickets;
    }
}
