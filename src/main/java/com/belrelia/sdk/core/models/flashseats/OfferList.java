/*
 * Gson model of one offer listing: its event, price, quantities, expiry, seller notes and raw
 * tickets. getTicketModels converts the tickets, marks listed ones and sorts them by seat;
 * getTicketIds and ticketIdString reuse that list, so ids come out in seat order. getTicketListing
 * copies the listing-level fields into a TicketListing.
 */
package com.belrelia.sdk.core.models.flashseats;

import android.text.TextUtils;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OfferList {

    @SerializedName(value="ActivityType")
    public int activityType;

    @SerializedName(value="AskPrice")
    public float askPrice;

    /**
     * Gson parses this field into a Date itself, while expireDateTime stays a string until
     * getTicketListing parses it.
     */
    @SerializedName(value="BidExpiryDate")
    public Date bidExpiryDate;

    @SerializedName(value="CreateDateTime")
    public String createDateTime;

    @SerializedName(value="deviceIdentifier")
    public long deviceIdentifier;

    @SerializedName(value="DeviceType")
    public int deviceType;

    @SerializedName(value="Event")
    public FlashSeatsEvent event;

    @SerializedName(value="ExpireDateTime")
    public String expireDateTime;

    @SerializedName(value="ExpireFormat")
    public int expireFormat;

    @SerializedName(value="GeoCoordinatesLatitude")
    public double geoCoordinatesLatitude;

    @SerializedName(value="GeoCoordinatesLongitude")
    public double geoCoordinatesLongitude;

    @SerializedName(value="MemberId")
    public long memberId;

    @SerializedName(value="OfferExpireDate")
    public String offerExpireDate;

    @SerializedName(value="OfferExpireTime")
    public String offerExpireTime;

    @SerializedName(value="OfferListingId")
    public long offerListingId;

    @SerializedName(value="PurchasableQuantityList")
    public ArrayList<Integer> purchasableQuantityList;

    @SerializedName(value="QuantityAvailable")
    public float quantityAvailable;

    @SerializedName(value="RowName")
    public String rowName;

    @SerializedName(value="SectionName")
    public String sectionName;

    @SerializedName(value="SellerNotes")
    public String sellerNotes;

    @SerializedName(value="SiteSkinId")
    public int siteSkinId;

    @SerializedName(value="SplitFormat")
    public int splitFormat;

    @SerializedName(value="Tickets")
    public List<FlashSeatsTicket> tickets;

    public List<Ticket> getTicketModels() {
        List<Ticket> tickets = new ArrayList<>();
        for (FlashSeatsTicket fsTicket : this.tickets) {
            Ticket ticket = fsTicket.buildTicketModel();
            // Raw state 2 marks the ticket Listed and records this listing's id on it; other
            // states keep the Available state.
            if (fsTicket.ticketState == 2) {
                ticket.setState(TicketState.Listed);
                ticket.setListingId(offerListingId);
            }
            tickets.add(ticket);
        }

        // Each call builds and sorts a fresh list.
        Collections.sort(tickets, new SeatComparator());
        return tickets;
    }

    public TicketListing getTicketListing() {
        TicketListing ticketListing = new TicketListing();
        ticketListing.setListingId(offerListingId);
        // Only expiry, price, quantity, notes and format fields are copied; the event and tickets
        // are not part of the TicketListing.
        ticketListing.setExpirationDate(DateUtils.parseFlashSeatsDate(expireDateTime));
        ticketListing.setSellerNotes(sellerNotes);
        ticketListing.setQuantity(quantityAvailable);
        ticketListing.setExpirationFormat(expireFormat);
        ticketListing.setPricePerTicket(askPrice);
        ticketListing.setSplitFormat(splitFormat);
        return ticketListing;
    }

    public class SeatComparator implements Comparator<Ticket>
    {
        @Override
        public int compare(Ticket left, Ticket right) {


            // Tickets with no seat sort after all others.
            if (left.getSeat() == null || right.getSeat() == null) {
                return left.getSeat() == null ? (right.getSeat() == null ? 0 : 1) : -1;
            }
            // Seats compare as strings, so "10" sorts before "9" and "A10" before "A2".
            return left.getSeat().compareTo(right.getSeat());
        }
    }

    /**
     * Returns the parsed list itself when present, so changes to the result alter this listing; a
     * missing list yields a new empty list.
     */
    public List<Integer> purchasableQuantity() {
        ArrayList<Integer> purchasableQuantities = new ArrayList<>();
        return this.purchasableQuantityList != null
                ? this.purchasableQuantityList
                : purchasableQuantities;
    }

    public List<String> getTicketIds() {
        List<String> ids = new ArrayList<>();
        List<Ticket> tickets = getTicketModels();

        for (Ticket ticket : tickets) {
            // Each id is formatted as a plain decimal, so 4711 becomes "4711".
            String ticketId =  String.format("%d", ticket.getTicketId());
            ids.add(ticketId);
        }
        return ids;
    }

    public String ticketIdString() {
        // Joins the seat-ordered ids with commas; tickets 12 and 7 in seats "A" and "B" give
        // "12,7".
        return TextUtils.join(",", getTicketIds());
    }
}
