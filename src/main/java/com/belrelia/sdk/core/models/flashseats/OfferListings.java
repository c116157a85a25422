/*
 * Gson wrapper for a list of offer listings, regrouped either into Order objects sorted by event
 * start or into TicketListing objects. Both methods go through HashSets, so duplicates are dropped
 * according to how Order and TicketListing define equality.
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

public class OfferListings extends BaseResonseModel {

    @SerializedName(value = "OfferListings")
    public List<OfferList> offerListings;

    public List<Order> getOrders() {
        Set<Order> orderSet = new HashSet<>();

        Map<Long, Order> dupeTracker = new HashMap<Long, Order>();

        for (OfferList offerList : this.offerListings) {
            Event event = offerList.event.buildEventModel();

            // Each order uses the event id as its order id and takes the member id from the user
            // that UserManager holds at call time.
            Order order = new Order();
            order.setEvent(event);
            order.setOrderId(event.getEventId());
            order.setMemberId(UserManager.getInstance().getUser().getMemberId());
            order.setTickets(offerList.getTicketModels());
            orderSet.add(order);
        }

        List<Order> orders = new ArrayList<>(orderSet);

        // The set has no defined order, so sorting by local start time, earliest first, gives
        // callers a chronological list.
        Collections.sort(orders, new orderComparator());

        return orders;
    }

    public List<TicketListing> getListings() {
        Set<TicketListing> listingSet = new HashSet<>();

        for (OfferList offerList : this.offerListings) {
            listingSet.add(offerList.getTicketListing());
        }

        // No sort follows, so the order of the returned listings is unspecified.
        return new ArrayList<>(listingSet);
    }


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
