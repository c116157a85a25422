/*
 * Gson response listing ticket transfers. getOrders builds one Order per transfer, with the
 * event's id as the order id, the transfer's tickets and the current member id when one exists. It
 * returns them sorted by event local start time, earliest first.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransfersResponse {


    @SerializedName("ErrorCode")
    public int errorCode;

    @SerializedName("ErrorMessages")
    public String[] errorMessages;

    @SerializedName("StatusCode")
    public int statusCode;

    @SerializedName("StatusDescription")
    public String statusDescription;

    @SerializedName("Transfers")
    public List<FlashSeatsTransfer> transfers;

    public List<Order> getOrders()
    {

        Set<Order> orderList = new HashSet<>();
        Map<Long,Order> orderMap = new HashMap<Long, Order>();
        // Unlike OrderResponse, orders are built even with no signed-in user; memberId then stays
        // null. transfers must be non-null.
        for(FlashSeatsTransfer transfer : transfers)
        {
            Event event = transfer.event.buildEventModel();

            Order order = new Order();
            order.setEvent(event);
            order.setOrderId(event.getEventId());

            // Looked up again for each transfer, so all orders from one call share a member id
            // only if the user does not change meanwhile.
            User user = UserManager.getInstance().getUser();

            if(user != null)
                if (user.getMemberId() != null) {
                    order.setMemberId(user.getMemberId());
                }

            order.setTickets(transfer.getTicketModels());

            orderList.add(order);
        }

        // The HashSet loses insertion order; the sort restores a start-time order.
        List<Order> order = new ArrayList<Order>(orderList);
        Collections.sort(order, new orderComparator());
        return order;

    }

    /**
     * Same ascending start-time rule as OrderResponse's comparator; a null event or start time
     * throws.
     */
    public class orderComparator implements Comparator<Order>
    {

        @Override
        public int compare(Order order, Order order2) {
            Event leftEvent = order.getEvent();
            Event rightEvent = order2.getEvent();
            return leftEvent.getLocalStartDateTime().compareTo(rightEvent.getLocalStartDateTime());
        }
    }

}
