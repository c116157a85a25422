/*
 * Gson model of a single ticket; buildTicketModel maps it to the app's Ticket and leaves callers
 * to adjust the state.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.google.gson.annotations.SerializedName;

public class FlashSeatsTicket {

    @SerializedName(value="CanSell")
    public boolean canSell;

    @SerializedName(value="CanTransfer")
    public boolean canTransfer;

    @SerializedName(value="ExternalSeatInfo1")
    public String externalSeatInfo1;

    @SerializedName(value="FaceValue")
    public double faceValue;

    @SerializedName(value="GeneralAdmissionMode")
    public int generalAdmissionMode;

    @SerializedName(value="MemberId")
    public long memberId;

    @SerializedName(value="Neighborhood")
    public String neighborhood;

    @SerializedName(value="Row")
    public String row;

    @SerializedName(value="Seat")
    public String seat;

    @SerializedName(value="Section")
    public String section;

    @SerializedName(value="TicketId")
    public long ticketId;

    @SerializedName(value="TicketInListingProcess")
    public boolean ticketInListingProcess;

    /**
     * Raw numeric state from the server; the callers shown compare it with 1, 2 and 9 to choose
     * the Ticket state.
     */
    @SerializedName(value="TicketState")
    public int ticketState;

    /**
     * Copies the id, the sale and transfer flags, the external seat info and the location fields;
     * face value, member id and the raw ticketState are not copied. The state is always set to
     * Available here, and OfferList and FlashSeatsTransfer may override it afterwards based on
     * ticketState.
     */
    public Ticket buildTicketModel() {
        Ticket ticket = new Ticket() {{
            setTicketId(FlashSeatsTicket.this.ticketId);
            setCanSell(FlashSeatsTicket.this.canSell);
            setCanTransfer(FlashSeatsTicket.this.canTransfer);
            setExternalSeatInfo(FlashSeatsTicket.this.externalSeatInfo1);
            setRow(FlashSeatsTicket.this.row);
            setSeat(FlashSeatsTicket.this.seat);
            setSection(FlashSeatsTicket.this.section);
            setState(TicketState.Available);
        }};
        return ticket;
    }
}
