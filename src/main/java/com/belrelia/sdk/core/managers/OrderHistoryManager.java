/*
 * Fetches the user's order history from the order history API, keeps the orders of the latest
 * response in memory and mirrors them into CacheManager. getOrderList asks ConnectionManager
 * first: offline it answers straight away with cached orders, online it sends a GET with paging
 * and filter arguments. From the response it keeps orders that have products, sorts them by their
 * first event's start, saves them, and answers with a fresh cache read. Callers therefore get
 * cache contents, not the raw response. orderComparator and getYesterdayDateString support that
 * request and sort.
 */
package com.belrelia.sdk.core.managers;

import android.util.Log;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.TargetAPIType;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpRequest;
import com.belrelia.sdk.core.http.HttpUtils;
import com.belrelia.sdk.core.models.Event;
import com.belrelia.sdk.core.models.Order;
import com.google.gson.internal.LinkedTreeMap;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Order History Manager handles processing the user's order history
 */
public class OrderHistoryManager
{
    private String TAG = OrderHistoryManager.class.getSimpleName();

    /**
     * Holds orders built from the latest online response; it is reset to empty at the start of
     * each getOrderList call, so it stays empty after an offline call.
     */
    private ArrayList<Order> orders;
    private static OrderHistoryManager sharedInstance = null;

    protected OrderHistoryManager()
    {

    }

    public static OrderHistoryManager getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new OrderHistoryManager();
        }

        return sharedInstance;
    }

    public ArrayList<Order> getOrders()
    {
        return this.orders;
    }

    /**
     * Gets a page of the user's orders, or the cached orders when offline.
     */
    public void getOrderList( int rows, int page, final Callback callback)
    {
        this.orders = new ArrayList<Order>();

        if ( !ConnectionManager.getInstance().isConnected() )
        {
            // Offline, the callback runs synchronously, before getOrderList returns.
            callback.onSuccess( getCachedOrders() );
        }
        else
        {
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("eventEndDate", getYesterdayDateString());
            args.put("includeTickets", true);
            args.put("rows", rows);
            args.put("page", page);
            args.put("includeEventCategory", "main event,admissions");
            args.put("clientId", Settings.getInstance().getShortClientId());

            // The response type is a raw ArrayList, so each order arrives as a Gson LinkedTreeMap
            // rather than a typed object.
            new HttpRequest("users/0/order/history", args, ArrayList.class, TargetAPIType.TargetAPITypeOrderHistory, HttpUtils.getHost(Settings.getInstance().getApiEnvironment(),TargetAPIType.TargetAPITypeOrderHistory,2), new HttpClientCallback() {
                @Override
                public void onSuccess(Object result)
                {
                    if (result != null)
                    {
                        for (LinkedTreeMap orderData : (ArrayList<LinkedTreeMap>) result)
                        {
                            ArrayList products = (ArrayList) orderData.get("products");
                            Boolean isMultiDay = (Boolean) orderData.get("isMultiDay");

                            // One Order is built from orderData when it has at least one product.
                            if (products != null && !products.isEmpty())
                            {
                                Order order = new Order(orderData);
                                order.setIsMultiDay(isMultiDay);
                                orders.add(order);
                            }
                        }

                        // The sort happens before saving, but the callback receives
                        // getCachedOrders, whose order comes from a provider query given no sort
                        // order, not from this sorted list.
                        Collections.sort(orders, new orderComparator());
                        CacheManager.getInstance().saveOrderData(orders.toArray(new Order[] {}));

                        // The cache read selects every cached row with the current user id, not
                        // only the orders of this page.
                        callback.onSuccess(getCachedOrders());
                    }
                }

                @Override
                public void onFailure(NetworkException e)
                {
                    // The failure is passed on before logging, and orders stays empty.
                    callback.onFailure(e);
                    Log.e(TAG, "Failed to get order history");
                }
            }).performGetRequest();
        }
    }

    public ArrayList<Order> getCachedOrders()
    {
        return CacheManager.getInstance().getOrders();
    }

    /**
     * Orders are compared by the start date of the first event of their first product, parsed as
     * UTC, so earlier starts sort first. A ParseException makes the pair compare equal, and
     * Collections.sort is stable, so such a pair keeps its response order. Each order needs a
     * first product that has at least one event for the get(0) calls to succeed.
     */
    public class orderComparator implements Comparator<Order>
    {
        @Override
        public int compare(Order order1, Order order2)
        {
            int ret = 0;

            try
            {
                Event product1 = order1.getProducts().get(0).getEvents().get(0);
                Event product2 = order2.getProducts().get(0).getEvents().get(0);

                // The quoted separators must match literally. parse(String) stops after the
                // seconds, so a trailing zone suffix is accepted but ignored and the time is
                // always read as UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date1 = sdf.parse(product1.getStartDate());
                Date date2 = sdf.parse(product2.getStartDate());

                ret = date1.compareTo(date2);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            return ret;
        }
    }

    /**
     * The Calendar steps back one day in UTC, but the formatter keeps the device's default zone,
     * so the printed yyyy-MM-dd is the device-local date of the moment 24 hours ago.
     */
    private String getYesterdayDateString()
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }
}
