/*
 * Caches orders and their nested products, tickets, events and venues in content-provider tables,
 * and rebuilds that object graph on read. Saves go downward: saveOrderData writes each order's
 * products, each product writes its events and tickets, and events write their venues, with each
 * level's own bulkInsert running after its children's. Reads follow the same path: an order row's
 * product_ids JSON array selects products, a product's ticket_ids and event_ids arrays select
 * tickets and events, and an event's event_venue_id selects its venue. Order reads are always
 * limited to the current user id from UserPreference. Every call goes through the ContentResolver
 * of the Context held by Settings, so that context must be available first.
 */
package com.belrelia.sdk.core.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.database.AXSEventDB;
import com.belrelia.sdk.core.database.AXSOrderDB;
import com.belrelia.sdk.core.database.AXSProductDB;
import com.belrelia.sdk.core.database.AXSTicketDB;
import com.belrelia.sdk.core.database.AXSVenueDB;
import com.belrelia.sdk.core.database.provider.AXSContentProvider;
import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.models.Event;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Product;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.core.models.UserPreference;
import com.belrelia.sdk.core.models.Venue;
import com.belrelia.sdk.core.utils.ArrayUtils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapper for all database marshalling
 */
public class CacheManager
{
    private final String TAG = CacheManager.class.getSimpleName();

    /**
     * Set only by getInstance; once it is set the constructor refuses to run, so any later direct
     * new CacheManager() throws IllegalStateException.
     */
    private static CacheManager instance;
    /**
     * Shared parser for the JSON id arrays stored in the product_ids, ticket_ids and event_ids
     * columns.
     */
    private Gson gson = new Gson();

    public CacheManager()
    {
        if (instance != null)
        {
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * Lazily creates the instance on first call and returns that same object afterwards.
     */
    public static CacheManager getInstance()
    {
        if ( instance == null )
        {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Get a single order
     * @param orderId
     * @return Order
     */
    public Order getOrder( String orderId )
    {
        // Quotes are doubled so the id cannot break out of the SQL literal
        String where = String.format("%s = '%s'", "order_id", String.valueOf(orderId).replace("'", "''"));
        // getOrders appends the user filter, so an id stored under another user id is not found.
        // Example: id A1 becomes order_id = 'A1' AND user_id = '<current id>'.
        List<Order> results = getOrders( where );

        // Only the first matching row is returned; null means no row for this id and user.
        if ( results.size() > 0 )
        {
            return results.get(0);
        }

        return null;
    }

    /**
     * Get a list of orders
     */
    public ArrayList<Order> getOrders()
    {
        // With a null selection the user_id condition is the whole clause, so this returns every
        // cached order of the current user.
        return getOrders( null );
    }

    /**
     * Get orders matching the given query
     * @param selection
     * @return ArrayList<Order>
     */
    public ArrayList<Order> getOrders( String selection )
    {
        if ( selection != null )
        {
            // The caller's clause is joined with a bare AND, so a selection containing OR needs
            // its own parentheses for the user filter to apply to all of it.
            selection += " AND ";
        }
        else
        {
            selection = "";
        }
        // Doubling single quotes keeps the value inside the SQL literal: O'Neil becomes 'O''Neil'.
        selection += String.format("%s = '%s'", "user_id", String.valueOf(UserPreference.getInstance().getUserId()).replace("'", "''"));

        ArrayList<Order> data = new ArrayList<>();

        Cursor cursor = null;
        cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.ORDER_URI, AXSOrderDB.PROJECTION_ALL, selection, null, null);

        // An empty or null cursor yields an empty list rather than null. A non-null cursor is
        // always closed.
        if(cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                // Order reads its own columns from the current row; product_ids is read separately
                // because it holds a JSON array, not a scalar.
                Order order = new Order( cursor );

                String productIds = cursor.getString( cursor.getColumnIndex("product_ids") );
                ArrayList<String> ids = gson.fromJson(productIds, new TypeToken<ArrayList<String>>(){}.getType());
                // Each order issues one product query, each product two more, and each event one
                // venue query, so the query count grows with the whole graph.
                order.setProducts( getProducts( order.getOrderId(), ids ) );

                data.add( order );
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return data;
    }

    /**
     * Write order data to the database
     * @param data
     */
    public void saveOrderData( Order[] data )
    {
        // Order rows are gathered for one bulkInsert at the end, while products are written inside
        // the loop, so product, event, ticket and venue rows are inserted before the order rows.
        List<ContentValues> values = new ArrayList<ContentValues>();

        for ( Order order : data )
        {
            values.add(order.toContentValues());
            saveProductData(order.getProducts());
        }

        // An empty array makes no provider call.
        if (values.size() > 0)
        {
            Integer count = Settings.getInstance().getContext().getContentResolver()
                    .bulkInsert(AXSContentProvider.ORDER_URI, values.toArray(new ContentValues[values.size()]));
        }
    }

    /**
     * Get products matching the given list of ids
     * @param orderId
     * @param productIds
     * @return ArrayList<Product>
     */
    public ArrayList<Product> getProducts( String orderId, ArrayList<String> productIds )
    {
        // Products are matched by id only, with the ids joined by commas through ArrayUtils into
        // an IN clause.
        String where = String.format("%s in (%s)", "product_id", ArrayUtils.ArrayToDelimitedString(productIds.toArray(new String[] {}),",", true));

        return getProducts( where );
    }

    /**
     * Get a list of products matching the given query
     * @param selection
     * @return ArrayList<Product>
     */
    public ArrayList<Product> getProducts( String selection )
    {
        // Unlike getOrders, no user filter is added; the selection reaches the provider exactly as
        // given.
        ArrayList<Product> data = new ArrayList<>();

        Cursor cursor = null;
        cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.PRODUCT_URI, AXSProductDB.PROJECTION_ALL, selection, null, null);

        if(cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                Product product = new Product( cursor );

                // Tickets
                String valueStr = cursor.getString(cursor.getColumnIndex("ticket_ids"));
                ArrayList<String> ids = gson.fromJson(valueStr, new TypeToken<ArrayList<String>>(){}.getType());
                // Tickets and events are queried while this cursor is still open, so several
                // cursors are open at once during a read.
                product.setTickets(getTickets( ids ));

                // Events
                valueStr = cursor.getString(cursor.getColumnIndex("event_ids"));
                ids = gson.fromJson(valueStr, new TypeToken<ArrayList<String>>(){}.getType());
                product.setEvents(getEvents( ids ));

                data.add( product );
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return data;
    }

    /**
     * Write product data to the database
     * @param data
     */
    public void saveProductData( List<Product> data )
    {
        List<ContentValues> values = new ArrayList<ContentValues>();

        // Each product's events (with their venues) and tickets are written before the product
        // rows' own bulkInsert.
        for ( Product product : data )
        {
            values.add(product.toContentValues());
            saveEventData(product.getEvents());
            saveTicketData(product.getTickets());
        }

        if (values.size() > 0)
        {
            Integer count = Settings.getInstance().getContext().getContentResolver()
                    .bulkInsert(AXSContentProvider.PRODUCT_URI, values.toArray(new ContentValues[values.size()]));
        }
    }

    /**
     * Get event matching the given list of ids
     * @param eventIds
     * @return ArrayList<Event>
     */
    public ArrayList<Event> getEvents( ArrayList<String> eventIds )
    {
        String where = String.format("%s in (%s)", "event_id", ArrayUtils.ArrayToDelimitedString( eventIds.toArray(new String[] {}),",", true ));

        return getEvents( where );
    }

    /**
     * Get a list of events matching the given query
     * @param selection
     */
    public ArrayList<Event> getEvents( String selection )
    {
        ArrayList<Event> data = new ArrayList<>();

        Cursor cursor = null;
        cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.EVENTS_URI, AXSEventDB.PROJECTION_ALL, selection, null, null);

        if(cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                Event event = new Event(cursor);

                String venueId = cursor.getString(cursor.getColumnIndex("event_venue_id"));
                // One venue query per event row; when no venue row matches, getVenue returns null
                // and the event keeps a null venue.
                event.setVenue(getVenue( venueId ));

                data.add( event );
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return data;
    }

    /**
     * Write event data to the database
     * @param data
     */
    public void saveEventData( List<Event> data )
    {
        List<ContentValues> values = new ArrayList<ContentValues>();
        // getVenue results are gathered for every event that has a venue. Null venues are skipped,
        // since saveVenueData calls toContentValues on each entry.
        List<Venue> venues = new ArrayList<>();

        for ( Event event : data )
        {
            values.add(event.toContentValues());
            if (event.getVenue() != null)
            {
                venues.add(event.getVenue());
            }
        }
        // Venues are written before the event rows; an empty list makes saveVenueData skip its
        // provider call.
        saveVenueData(venues);

        if (values.size() > 0)
        {
            Integer count = Settings.getInstance().getContext().getContentResolver()
                    .bulkInsert(AXSContentProvider.EVENTS_URI, values.toArray(new ContentValues[values.size()]));
        }
    }

    /**
     * Get a list of tickets matching the given list of ids
     * @param ticketIds
     * @return ArrayList<Ticket>
     */
    public ArrayList<Ticket> getTickets( ArrayList<String> ticketIds )
    {
        String where = String.format("%s in (%s)", "ticket_id", ArrayUtils.ArrayToDelimitedString( ticketIds.toArray(new String[]{}),",", true));

        return getTickets( where );
    }

    /**
     * Get tickets matching the given query
     * @param selection
     * @return ArrayList<Ticket>
     */
    public ArrayList<Ticket> getTickets( String selection )
    {
        ArrayList<Ticket> data = new ArrayList<>();
        Cursor cursor = null;

        cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.TICKET_URI, AXSTicketDB.PROJECTION_ALL, selection, null, null);

        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                // Tickets carry no nested ids, so each row maps directly to one Ticket.
                data.add( new Ticket( cursor));
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return data;
    }

    /**
     * Write ticket data to the database
     * @param data
     */
    public void saveTicketData( List<Ticket> data )
    {
        List<ContentValues> values = new ArrayList<ContentValues>();

        for (Ticket ticket : data)
        {
            values.add(ticket.toContentValues());
        }

        if (values.size() > 0)
        {
            Integer count = Settings.getInstance().getContext().getContentResolver()
                    .bulkInsert(AXSContentProvider.TICKET_URI, values.toArray(new ContentValues[values.size()]));
        }
    }

    /**
     * Set a barcode status on the receiving ticket
     * @param ticket
     * @param status
     */
    public void setTicketBarcodeStatus( Ticket ticket, BarcodeStatus status )
    {
        // Both the enum's name and its numeric value are stored, and the passed ticket object
        // itself is changed before being written back as a one-element batch.
        ticket.setBarcodeStatus(status.name());
        ticket.setBarcodeStatusId(status.getVal());

        saveTicketData(new ArrayList<>(Arrays.asList(ticket)));
    }

    /**
     * Get a single venue matching the given id
     * @param venueId
     * @return Venue
     */
    public Venue getVenue( String venueId )
    {
        String where = String.format("%s = '%s'", "venue_id", String.valueOf(venueId).replace("'", "''"));

        Venue venue = null;
        Cursor cursor = null;
        cursor = Settings.getInstance().getContext().getContentResolver()
                .query(AXSContentProvider.VENUES_URI, AXSVenueDB.PROJECTION_ALL, where, null, null);

        if(cursor != null && cursor.getCount() > 0)
        {
            // If several rows share the id, the loop keeps the last one; with no rows venue stays
            // null.
            while (cursor.moveToNext())
            {
                venue = new Venue(cursor);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return venue;
    }

    /**
     * Write venue data to the database
     * @param data
     */
    public void saveVenueData( List<Venue> data )
    {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for(Venue venue: data)
        {
            values.add(venue.toContentValues());
        }

        if (values.size() > 0)
        {
            Integer count = Settings.getInstance().getContext().getContentResolver()
                    .bulkInsert(AXSContentProvider.VENUES_URI, values.toArray(new ContentValues[values.size()]));
        }
    }

    /**
     * Clear database values
     */
    public void clearAllData()
    {
        // Each of the five tables is deleted with no selection or arguments, so this does not
        // filter by user id the way getOrders does.
        ContentResolver resolver = Settings.getInstance().getContext().getContentResolver();
        resolver.delete(AXSContentProvider.ORDER_URI, null, null);
        resolver.delete(AXSContentProvider.PRODUCT_URI, null, null);
        resolver.delete(AXSContentProvider.TICKET_URI, null, null);
        resolver.delete(AXSContentProvider.EVENTS_URI, null, null);
        resolver.delete(AXSContentProvider.VENUES_URI, null, null);
    }
}
