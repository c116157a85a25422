/*
 * Gson response for a member's grouped tickets. getOrders turns each group into an Order, with the
 * event's id as the order id, the current user's member id and the group's tickets. It sorts the
 * orders by event local start time, earliest first.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderResponse
{
    @SerializedName("GroupedTickets")
    public List<FlashSeatsGroupedTicket> groupedTickets;
    @SerializedName("ErrorCode")
    public int errorCode;
    @SerializedName("ErrorMessages")
    public String[] errorMessages;
    @SerializedName("StatusCode")
    public int statusCode;
    @SerializedName("StatusDescription")
    public String statusDescription;

    public List<Order> getOrders()
    {
        Set<Order> orderList = new HashSet<>();
        // With no signed-in user the loop is skipped and an empty list is returned, so
        // groupedTickets is only read when a user exists.
        if(UserManager.getInstance().getUser() != null)
        {
            Long memberId = UserManager.getInstance().getUser().getMemberId();
            for (FlashSeatsGroupedTicket groupedTicket : groupedTickets)
            {
                Event event = groupedTicket.event.buildEventModel();
                Order order = new Order();
                order.setEvent(event);
                order.setOrderId(event.getEventId());
                order.setMemberId(memberId);
                order.setTickets(groupedTicket.getTicketModels());
                orderList.add(order);
            }
        }
        // The HashSet gives no order, so the sort below is what fixes the returned order.
        List<Order> order = new ArrayList<Order>(orderList);
        Collections.sort(order, new orderComparator());
        return order;
    }

    /**
     * Ascending by event local start time; both orders need a non-null event and start time or
     * compare throws.
     */
    public class orderComparator implements Comparator<Order>
    {
        @Override
        public int compare(Order left, Order right) {
            Event leftEvent = left.getEvent();
            Event rightEvent = right.getEvent();
            return leftEvent.getLocalStartDateTime().compareTo(rightEvent.getLocalStartDateTime());
        }
    }
}
