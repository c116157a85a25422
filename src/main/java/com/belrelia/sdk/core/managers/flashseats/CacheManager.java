/*
 * Caches FlashSeats orders, tickets, events, listings and offers in local tables reached through
 * the app's content provider, and rebuilds model objects from those rows. Each read builds a SQL
 * selection string, queries one provider URI with that table's full projection, turns each cursor
 * row into a model and closes the cursor. Order and offer reads then run further event queries,
 * and order reads also run ticket queries, to attach related objects. Each write turns models into
 * ContentValues and sends them in one bulkInsert; order and offer saves first write their events,
 * and order saves also write their tickets. Every call goes through the context held by Settings,
 * so that context must be set before any method here runs.
 */
package com.belrelia.sdk.core.managers.flashseats;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.database.FlashSeatsEventDB;
import com.belrelia.sdk.core.database.FlashSeatsListingDB;
import com.belrelia.sdk.core.database.FlashSeatsOfferDB;
import com.belrelia.sdk.core.database.FlashSeatsOrderDB;
import com.belrelia.sdk.core.database.FlashSeatsTicketDB;
import com.belrelia.sdk.core.database.provider.AXSContentProvider;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.ResourceManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.core.models.flashseats.TicketListing;
import com.belrelia.sdk.core.utils.ArrayUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CacheManager
{
    private final String TAG = "CacheManager";

    /**
     * Shared object, created lazily by getInstance and returned on every later call.
     */
    private static CacheManager instance;
    public CacheManager()
    {
        // The constructor throws once getInstance has stored an instance, so later direct
        // construction fails, while constructing before the first getInstance call still succeeds.
        if (instance != null)
            throw new IllegalStateException("Already instantiated");
    }
    public static CacheManager getInstance()
    {
        if (instance == null)
            instance = new CacheManager();
        return instance;
    }


    /**
     * Used to get a specific Order
     * @param orderId - Order ID for the Order to be fetched
     * @return - Null or Order
     */
    public Order getOrder(long orderId)
    {
        // For orderId 42 the selection is order_id = '42'; getOrders then adds the signed-in
        // member filter, so an order stored for another member comes back as null.
        List<Order> orders = getOrders(String.format("%s = '%s'", "order_id", orderId));
        return orders.size() > 0 ? orders.get(0) : null;
    }

    // Get all of the FlashSeats Orders
    public ArrayList<Order> getOrders()
    {
        return getOrders(null);
    }
    public ArrayList<Order> getOrders(String whereClause)
    {
        // When a user is signed in, every order query is narrowed to that member's rows; with no
        // user the clause is used as passed, and a null clause returns every cached order.
        if (UserManager.getInstance().getUser() != null)
        {
            // Example: clause "order_id = '42'" with member 7 becomes "order_id = '42' AND
            // member_id = '7'"; a null clause leaves just " member_id = '7'".
            whereClause = (whereClause != null ? whereClause + " AND " : "") + String.format(" %s = '%s'",
                    "member_id", UserManager.getInstance().getUser().getMemberId());
        }

        final ArrayList<Order> orders = new ArrayList<>();

        // Fetch all Orders
        Cursor cursor = Settings.getInstance().getContext().getContentResolver().query(AXSContentProvider.FLASHSEATS_ORDER_URI,
                        FlashSeatsOrderDB.PROJECTION_ALL,
                        whereClause,
                        null,
                        null);
        while (cursor != null && cursor.moveToNext())
        {
            // Orders store their tickets only as a JSON array of IDs in the ticket_ids column, so
            // each order costs one extra ticket query and one extra event query.
            Order order = new Order(cursor);

            // Parse the order's Ticket IDs from a JSON array of longs
            ArrayList<Long> ticketIds = ResourceManager.getInstance().getGsonInstance().fromJson(
                    cursor.getString(cursor.getColumnIndex("ticket_ids")),
                    new TypeToken<ArrayList<Long>>(){}.getType());

            // Fetch the associated tickets for the order
            order.setTickets(getTickets(ticketIds));

            // Fetch all of the event associated with the order
            List<Event> events = getEvents(new ArrayList<Long>(){{
                // The anonymous list reads the cursor's current row while it is being built, so it
                // must be created before the next moveToNext call.
                add(cursor.getLong(cursor.getColumnIndex("event_id")));
            }});

            // Add the event to the order
            if (events.size() > 0)
            {
                // Only the first matching cached event is attached; when no event row exists,
                // setEvent is not called for this order.
                order.setEvent(events.get(0));
            }

            orders.add(order);
        }

        // query may return null, in which case the loop never runs and an empty list is returned.
        if (cursor != null)
            cursor.close();

        return orders;
    }
    // Save orders to the database
    public void saveOrderData(Order[] orders)
    {
        final List<ContentValues> orderContentValues = new ArrayList<>();
        // Each order's tickets and event are written, each in their own bulkInsert, before any
        // order row; all order rows then go in one bulkInsert at the end.
        for (final Order order : orders)
        {
            orderContentValues.add(order.toContentValues());
            saveTicketData(order.getTickets());
            saveEventData(new ArrayList<Event>() {{ add(order.getEvent()); }} );
        }

        // An empty input array makes no provider call at all.
        if (orderContentValues.size() > 0)
        {
            Settings.getInstance().getContext().getContentResolver().bulkInsert(AXSContentProvider.FLASHSEATS_ORDER_URI,
                    orderContentValues.toArray(new ContentValues[orderContentValues.size()]));
        }
    }


    // Get the cached FlashSeats Events with the given IDs
    public ArrayList<Event> getEvents(List<Long> eventIds)
    {
        List<String> eventStringIds = new ArrayList<>();
        for (Long eventId : eventIds)
        {
            eventStringIds.add(eventId.toString());
        }

        // The IDs are joined with commas by ArrayUtils into an IN list, so two IDs such as 3 and 4
        // produce one event_id in (…) selection that matches both rows in a single query.
        String where = String.format("%s in (%s)", "event_id",
                ArrayUtils.ArrayToDelimitedString(eventStringIds.toArray(new String[0]), ",", true));

        return getEvents(where);
    }
    public ArrayList<Event> getEvents(String where)
    {
        final ArrayList<Event> events = new ArrayList<>();

        // Query the cached events matching the where clause
        Cursor cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.FLASHSEATS_EVENTS_URI,
                        FlashSeatsEventDB.PROJECTION_ALL,
                        where,
                        null,
                        null);
        // Rows are read in the order the provider returns them, since no sort order is passed.
        while(cursor != null && cursor.moveToNext())
        {
            // Build the event object
            events.add(new Event(cursor));
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return events;
    }
    public void saveEventData(List<Event> events)
    {
        final List<ContentValues> contentValues = new ArrayList<>();
        for (Event event : events)
        {
            // One ContentValues entry per event, in list order, all sent in one bulkInsert call.
            contentValues.add(event.toContentValues());
        }

        if (contentValues.size() > 0)
        {
            Settings.getInstance().getContext().getContentResolver().bulkInsert(AXSContentProvider.FLASHSEATS_EVENTS_URI,
                    contentValues.toArray(new ContentValues[contentValues.size()]));
        }
    }


    // Get the cached FlashSeats Tickets with the given IDs
    public ArrayList<Ticket> getTickets(ArrayList<Long> ids)
    {
        List<String> ticketIds = new ArrayList<>();
        for (Long id : ids)
        {
            ticketIds.add(id.toString());
        }

        String where = String.format("%s in (%s)", "ticket_id",
                ArrayUtils.ArrayToDelimitedString(ticketIds.toArray(new String[0]), ",", true));

        return getTickets(where);
    }
    public ArrayList<Ticket> getTickets(ArrayList<Long> ids, TicketState withState)
    {
        final List<String> ticketIds = new ArrayList<>();
        for (Long id : ids)
        {
            ticketIds.add(id.toString());
        }

        // Same IN list as the ID-only overload, plus an SQLite equality test on the state column
        // against withState.getVal(), so withState must not be null.
        String where = String.format("%s in (%s) AND %s == (%s)", "ticket_id",
                ArrayUtils.ArrayToDelimitedString(ticketIds.toArray(new String[0]), ",", true),
                "state", withState.getVal());

        return getTickets(where);
    }

    public ArrayList<Ticket> getTickets(String where)
    {
        final ArrayList<Ticket> tickets = new ArrayList<>();

        // Fetch the matching tickets from the DB
        final Cursor cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.FLASHSEATS_TICKET_URI, FlashSeatsTicketDB.PROJECTION_ALL,
                        where, null, null);
        // The getCount check skips the loop when nothing matched; the cursor is still closed
        // below.
        if (cursor != null && cursor.getCount() > 0)
        {
            // Iterate over each ticket that is found
            while (cursor.moveToNext())
            {
                final Ticket ticket = new Ticket(cursor);
                tickets.add(ticket);
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return tickets;
    }
    public void saveTicketData(List<Ticket> tickets)
    {
        final List<ContentValues> contentValues = new ArrayList<>();
        for (Ticket ticket : tickets)
        {
            // Each ticket is converted with its own toContentValues, so whatever state it holds is
            // what gets written.
            contentValues.add(ticket.toContentValues());
        }

        if (contentValues.size() > 0)
        {
            Settings.getInstance().getContext().getContentResolver().bulkInsert(AXSContentProvider.FLASHSEATS_TICKET_URI,
                    contentValues.toArray(new ContentValues[contentValues.size()]));
        }
    }
    public void setTicketState(Ticket ticket, TicketState state)
    {
        // The caller's ticket object itself is changed, and then written back as a one-item list,
        // so memory and cache end up with the same state.
        ticket.setState(state);
        saveTicketData(new ArrayList<>(Arrays.asList(ticket)));
    }


    // Get the cached FlashSeats Ticket Listings with the given IDs
    public ArrayList<TicketListing> getListings(List<Long> listingIds)
    {
        List<String> listingStringIds = new ArrayList<>();
        for (Long listingId : listingIds)
        {
            listingStringIds.add(listingId.toString());
        }

        String where = String.format("%s in (%s)", "listing_id",
                ArrayUtils.ArrayToDelimitedString(listingStringIds.toArray(new String[0]), ",", true));

        // Delegates to the private overload, so outside callers can only query listings by ID.
        return getListings(where);
    }
    private ArrayList<TicketListing> getListings(String where)
    {
        final ArrayList<TicketListing> listings = new ArrayList<>();

        // Query the cached listings matching the where clause
        Cursor cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.FLASHSEATS_LISTING_URI,
                        FlashSeatsListingDB.PROJECTION_ALL,
                        where,
                        null,
                        null);
        // Each row becomes one TicketListing; listings get no related objects attached, unlike
        // orders and offers.
        while(cursor != null && cursor.moveToNext())
        {
            // Build the listing object
            listings.add(new TicketListing(cursor));
        }

        if (cursor != null)
            cursor.close();

        return listings;
    }
    public void saveListingData(List<TicketListing> listings)
    {
        final List<ContentValues> contentValues = new ArrayList<>();
        for (TicketListing listing : listings)
        {
            // Listing rows are written on their own; no events or tickets are saved alongside
            // them.
            contentValues.add(listing.toContentValues());
        }

        if (contentValues.size() > 0)
        {
            Settings.getInstance().getContext().getContentResolver().bulkInsert(AXSContentProvider.FLASHSEATS_LISTING_URI,
                    contentValues.toArray(new ContentValues[contentValues.size()]));
        }
    }


    public void saveOfferData(List<Offer> offers)
    {
        final List<ContentValues> contentValues = new ArrayList<>();
        for (final Offer offer : offers)
        {
            contentValues.add(offer.toContentValues());
            // Each offer's event is saved with its own bulkInsert before the offer rows, so
            // getOffers can attach it later by event_id.
            saveEventData(new ArrayList<Event>() {{ add(offer.getEvent()); }} );
        }

        if (contentValues.size() > 0)
        {
            Settings.getInstance().getContext().getContentResolver().bulkInsert(AXSContentProvider.FLASHSEATS_OFFER_URI,
                    contentValues.toArray(new ContentValues[contentValues.size()]));
        }
    }

    // Get the FlashSeats Offers matching the where clause
    public ArrayList<Offer> getOffers(String whereClause)
    {
        final ArrayList<Offer> offers = new ArrayList<>();

        // Fetch the data from the DB
        final Cursor cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.FLASHSEATS_OFFER_URI, FlashSeatsOfferDB.PROJECTION_ALL,
                        whereClause, null, null);

        // Iterate over the data
        while (cursor != null && cursor.moveToNext())
        {
            final Offer offer = new Offer(cursor);

            // Fetch the event associated with the offer
            List<Event> events = getEvents(new ArrayList<Long>(){{
                // Built from the current row, like the order loop, so it must happen before the
                // cursor advances.
                add(cursor.getLong(cursor.getColumnIndex("event_id")));
            }});

            // Add the event to the offer
            if (events.size() > 0)
            {
                // When the event table has no matching row, the offer is returned without setEvent
                // being called.
                offer.setEvent(events.get(0));
            }

            offers.add(offer);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return offers;
    }
    public Offer getOffer(String orderOfferId)
    {
        // Escape single quotes so the ID stays inside the SQL string literal
        final List<Offer> offers = getOffers(String.format("%s = '%s'", "offer_id",
                String.valueOf(orderOfferId).replace("'", "''")));
        return offers.size() > 0 ? offers.get(0) : null;
    }
    public ArrayList<Offer> getOffers()
    {
        // A null selection returns every cached offer; unlike orders, offers are never filtered by
        // member.
        return getOffers(null);
    }


    public void clearAllData()
    {
        ContentResolver contentResolver = Settings.getInstance().getContext().getContentResolver();
        // Each of the five tables is emptied with a null selection, one delete call per URI, in
        // this order.
        contentResolver.delete(AXSContentProvider.FLASHSEATS_ORDER_URI, null, null);
        contentResolver.delete(AXSContentProvider.FLASHSEATS_TICKET_URI, null, null);
        contentResolver.delete(AXSContentProvider.FLASHSEATS_EVENTS_URI, null, null);
        contentResolver.delete(AXSContentProvider.FLASHSEATS_LISTING_URI, null, null);
        contentResolver.delete(AXSContentProvider.FLASHSEATS_OFFER_URI, null, null);
    }
}
