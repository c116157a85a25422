/*
 * Gson model of a ticket transfer with its event, recipient details, fee fields and raw tickets.
 * getTicketModels builds Ticket models, stamps each with the recipient's name, message and
 * transfer action id, and sets the state from the raw ticket state when a recipient email is
 * present.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FlashSeatsTransfer {

    @SerializedName(value="ActivityType")
    public int activityType;

    @SerializedName(value="BatchId")
    public int batchId;

    @SerializedName(value="deviceIdentifier")
    public long deviceIdentifier;

    @SerializedName(value="DeviceType")
    public int deviceType;

    @SerializedName(value="Event")
    public FlashSeatsEvent event;

    @SerializedName(value="MemberId")
    public long memberId;

    @SerializedName(value="MeoCoordinatesLatitude")
    public double meoCoordinatesLatitude;

    @SerializedName(value="MeoCoordinatesLongitude")
    public double meoCoordinatesLongitude;

    @SerializedName(value="ToFirstName")
    public String toFirstName;

    @SerializedName(value="ToLastName")
    public String toLastName;

    @SerializedName(value="ToEmailAddress")
    public String toEmailAddress;

    @SerializedName(value="ToContactPhone")
    public long toContactPhone;

    @SerializedName(value="ToMessage")
    public String toMessage;

    @SerializedName(value="ToPhoneExtension")
    public int toPhoneExtension;

    @SerializedName(value="SalesTaxOnFee")
    public float salesTaxOnFee;

    @SerializedName(value="SettlementMethodId")
    public int settlementMethodId;

    @SerializedName(value="SiteSkinId")
    public int siteSkinId;

    @SerializedName(value="TicketIds")
    public List<Integer> ticketIds;

    @SerializedName(value="TransferActionId")
    public long transferActionId;

    @SerializedName(value="TransferConnectionFee")
    public float transferConnectionFee;

    @SerializedName(value="Tickets")
    public List<FlashSeatsTicket> tickets;

    @SerializedName(value="WaiveTransferFee")
    public float waiveTransferFee;

    /**
     * Expects tickets to be non-null, since the for-each loop throws NullPointerException on a
     * null list; the result keeps the received order.
     */
    public List<Ticket> getTicketModels() {
        List<Ticket> tickets = new ArrayList<>();

        for (FlashSeatsTicket fsTicket : this.tickets) {

            Ticket ticket = fsTicket.buildTicketModel();
            ticket.setForwardedFirstName(toFirstName);
            ticket.setForwardedLastName(toLastName);
            ticket.setForwardedMessage(toMessage);
            ticket.setForwardedActionId(transferActionId);

            // Without an email, the forwarded email becomes an empty string and the state stays
            // Available; with one, state 9 becomes Forwarded, 1 becomes Received, and any other
            // value stays Available.
            if (toEmailAddress != null) {
                ticket.setForwardedEmail(toEmailAddress);

                if (fsTicket.ticketState == 9) {
                    ticket.setState(TicketState.Forwarded);
                }

                // The two checks are independent, but no value can match both, so at most one
                // state change applies.
                if (fsTicket.ticketState == 1) {
                    ticket.setState(TicketState.Received);
                }
            } else {
                ticket.setForwardedEmail("");
            }

            tickets.add(ticket);
        }

        return tickets;
    }
}
