/*
 * Gson model grouping an event, its raw tickets, and a listing id and a transfer action id;
 * getTicketModels turns the raw tickets into Ticket models in received order, each left Available
 * as buildTicketModel sets it.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FlashSeatsGroupedTicket {

    @SerializedName(value="Event")
    public FlashSeatsEvent event;

    @SerializedName(value="OfferListingId")
    public long offerListingId;

    @SerializedName(value="Tickets")
    public List<FlashSeatsTicket> tickets;

    @SerializedName(value="TransferActionId")
    public long transferActionId;

    public List<Ticket> getTicketModels() {
        List<Ticket> tickets = new ArrayList<>();

        for (FlashSeatsTicket fsTicket : this.tickets) {
            tickets.add(fsTicket.buildTicketModel());
        }

        return tickets;
    }
}
