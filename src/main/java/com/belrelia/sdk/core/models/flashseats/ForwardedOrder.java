package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.models.BaseModel;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The tickets of one order transferred to one recipient.
 */
public class ForwardedOrder extends BaseModel {

    private Order order;
    private String forwardedEmail;
    private TicketState forwardedTicketState;
    private Date forwardedDate;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getForwardedEmail() {
        return forwardedEmail;
    }

    public void setForwardedEmail(String forwardedEmail) {
        this.forwardedEmail = forwardedEmail;
    }

    public TicketState getForwardedTicketState() {
        return forwardedTicketState;
    }

    public void setForwardedTicketState(TicketState forwardedTicketState) {
        this.forwardedTicketState = forwardedTicketState;
    }

    public Date getForwardedDate() {
        return forwardedDate;
    }

    public void setForwardedDate(Date forwardedDate) {
        this.forwardedDate = forwardedDate;
    }

    /** The order's transferred tickets that went to this recipient. */
    public Set<Ticket> getTransferedTicketsForEmail() {
        Set<Ticket> tickets = new HashSet<>();
        for (Ticket ticket : order.transferredTickets()) {
            if (forwardedEmail != null && forwardedEmail.equalsIgnoreCase(ticket.getForwardedEmail())) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }
}
