/*
 * Lists a user's past orders, grouped into cards by venue with date sub-headers. Orders come from
 * the arguments when present; otherwise, and on each pull-to-refresh, they are fetched from the
 * API for the last 120 days. After a fetch, buildVenueMap caches each venue's image and name, the
 * host is told through onOrdersRefreshed, and displayOrders rebuilds every row. The refreshing
 * flag decides whether the fetch shows a loading dialog or relies on the swipe spinner, and is
 * reset when the call ends. Tapping a row hands the sorted list and that order's index to
 * PastOrdersListener.
 */
package com.valtetro.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.adapters.ImageLoaderUtils;
import com.valtetro.android.adapters.LoadingDialog;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import retrofit.client.Response;

public class PastOrdersFragment extends Fragment {

    private Context context;
    /**
     * Set only when the host activity implements each interface.
     */
    private CurrentOrdersFragment.OrderListener currentListener;
    private PastOrdersListener pastListener;
    private Venue venue;
    private ArrayList<Order> orders;
    private View rootView;
    /**
     * Maps venueId to "imageUrl,name", with an empty URL part when the venue has no image.
     */
    private HashMap<Long, String> venueInfo;
    private Dialog loadingDialog;
    private SwipeRefreshLayout swipeRefresh;
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.past_orders_fragment, null);
        context = getActivity();

        Bundle b = getArguments();
        if (b != null) {
            venue = b.getParcelable("stadium");
            orders = b.getParcelableArrayList("past_order_list");
        }

        if (getActivity() instanceof CurrentOrdersFragment.OrderListener)
            currentListener = (CurrentOrdersFragment.OrderListener) getActivity();

        if (getActivity() instanceof PastOrdersListener)
            pastListener = (PastOrdersListener) getActivity();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.rootView);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Argument orders are shown without a network call; only when none are passed does the
        // first fetch happen.
        if (orders != null) {
            venueInfo = new HashMap<Long, String>();
            buildVenueMap();
            displayOrders();
        } else {
            fetchPastOrders();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshing = true;
                fetchPastOrders();

            }
        });

        return rootView;
    }

    /**
     * Asks for "past" orders from 120 days before now, formatted as yyyy-MM-dd, for the current
     * user and, when a venue argument exists, its id (otherwise null).
     */
    private void fetchPastOrders() {
        User user = new User(context);
        int numberOfDays = 120;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -numberOfDays);
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        String fromDate = date_format.format(new Date(cal.getTimeInMillis()));

        // A swipe already shows its own spinner, so the dialog appears only for first loads and
        // retries.
        if (!refreshing)
            loadingDialog = LoadingDialog.show(context, getString(R.string.loading));

        String vId = venue != null ? String.valueOf(venue.id) : null;
        ApiClient.getUserApi(context).getCurrentOrders(String.valueOf(user.getUserId()), vId, "past", fromDate, SessionManager.getInstance(getActivity()).instance.apiToken, new ErrorMessageCallback() {

            @Override
            public void success(Object result, Response response) {
                ArrayList<Order> orderList = (ArrayList<Order>) result;
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (refreshing) {
                    refreshing = false;
                    swipeRefresh.setRefreshing(false);
                }
                // A null or empty result hides the list and shows no_orders; the orders field
                // keeps its earlier value.
                if (orderList != null && orderList.size() > 0) {
                    rootView.findViewById(R.id.no_orders).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rootView).setVisibility(View.VISIBLE);
                    orders = orderList;
                    venueInfo = new HashMap<Long, String>();
                    buildVenueMap();
                    currentListener.onOrdersRefreshed(orders);
                    displayOrders();
                } else {
                    rootView.findViewById(R.id.rootView).setVisibility(View.GONE);
                    rootView.findViewById(R.id.no_orders).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onApiError(String message) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (refreshing) {
                    refreshing = false;
                    swipeRefresh.setRefreshing(false);
                }
                // Retry calls fetchPastOrders again with refreshing already false, so the loading
                // dialog is shown.
                AppUtils.showRetryDialog("Error", context, new AppUtils.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        fetchPastOrders();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        });
    }

    /**
     * The first order seen for a venue sets its entry; later orders of that venue are skipped.
     */
    private void buildVenueMap() {
        venueInfo = new HashMap<Long, String>();
        for (int i = 0; i < orders.size(); i++) {
            if (!venueInfo.containsKey(orders.get(i).venue.venueId))
                venueInfo.put(orders.get(i).venue.venueId, (orders.get(i).venue.imageUrl != null ? orders.get(i).venue.imageUrl : "") + "," + orders.get(i).venue.name);
        }
    }

    private void displayOrders() {

        // Sorted ascending by parsed date and then reversed, so the newest order comes first.
        Collections.sort(orders, new Comparator<Object>() {

            @Override
            public int compare(Object a, Object b) {
                Order o1 = (Order) a;
                Order o2 = (Order) b;
                Date d1 = o1.parseDate();
                Date d2 = o2.parseDate();
                return d1.compareTo(d2);

            }
        });

        Collections.reverse(orders);

        LinearLayout rootOrdersLayout = (LinearLayout) rootView.findViewById(R.id.past_order_layout);
        rootOrdersLayout.removeAllViews();
        rootOrdersLayout.setBackgroundColor(SessionManager.getInstance(getActivity()).settingsLoader.orderViewSettings.orderViewBgColor);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // order holds the previous row's order. A venue change starts a new card; within a venue a
        // date change adds a date sub-header. Example: A today, A yesterday, B, A gives card A
        // with two date groups, card B, then a second card A.
        Order order = null;
        LinearLayout orderLayout = null;
        for (int position = 0; position < orders.size(); position++) {
            View rootRow;
            if (order == null) {
                order = orders.get(position);
                rootRow = inflater.inflate(R.layout.row_past_order_item, null);
                orderLayout = (LinearLayout) rootRow.findViewById(R.id.orders_layout);
                orderLayout.removeAllViews();
                bindVenueHeader(order, rootRow, orderLayout, inflater, position);
                if (position == orders.size()) {
                    rootRow.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                rootOrdersLayout.addView(rootRow);
            } else {
                // Same venue and same formatted date: the order joins the current date group as a
                // plain row.
                if (orders.get(position).venue.venueId == order.venue.venueId) {
                    if (orders.get(position).formatDate().equals(order.formatDate())) {
                        order = orders.get(position);
                        addOrderRow(orderLayout, order, inflater, position);
                    } else {
                        order = orders.get(position);
                        View row = inflater.inflate(R.layout.row_text, null);
                        ((TextView) row.findViewById(R.id.date)).setText(order.formatDate());
                        ((TextView) row.findViewById(R.id.date)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.orderViewTextColor);
                        orderLayout.addView(row);
                        addOrderRow(orderLayout, order, inflater, position);
                    }
                } else {
                    order = orders.get(position);
                    rootRow = inflater.inflate(R.layout.row_past_order_item, null);
                    orderLayout = (LinearLayout) rootRow.findViewById(R.id.orders_layout);
                    orderLayout.removeAllViews();
                    bindVenueHeader(order, rootRow, orderLayout, inflater, position);
                    if (position == orders.size()) {
                        rootRow.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    rootOrdersLayout.addView(rootRow);
                }
            }
        }
    }

    /**
     * Fills a venue card from venueInfo and adds its first order row. The limit of 2 keeps commas
     * in a venue name intact. Example: ",Arena" gives an empty URL, so the stub image is used, and
     * the name "Arena".
     */
    private void bindVenueHeader(final Order order, View rootRow, LinearLayout orderLayout, LayoutInflater inflater, final int position) {
        String vInfo = venueInfo.get(order.venue.venueId);
        // The stored value is split at the first comma; the URL is taken from the first part and
        // the name from the second.
        String[] vInfoSplit = vInfo.split(",", 2);
        String url = vInfoSplit[0];
        String name = vInfoSplit[1];

        if (url != null && url.length() > 0) {
            ImageLoaderUtils.displayImage(context, url, ((ImageView) rootRow.findViewById(R.id.venue_image)), R.drawable.event_stub);
        } else {
            ImageLoaderUtils.displayImage(context, null, ((ImageView) rootRow.findViewById(R.id.venue_image)), R.drawable.event_stub);
        }

        ((TextView) rootRow.findViewById(R.id.venue_name)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.orderViewTextColor1);
        ((TextView) rootRow.findViewById(R.id.top_order_date)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.orderViewTextColor);

        // An empty name leaves the layout's own text in place.
        if (name != null && name.length() > 0) {
            ((TextView) rootRow.findViewById(R.id.venue_name)).setText(name);
        }

        ((TextView) rootRow.findViewById(R.id.top_order_date)).setText(order.formatDate());

        addOrderRow(orderLayout, order, inflater, position);

    }

    /**
     * Builds row layout on Past Order UI
     */
    private void addOrderRow(LinearLayout orderLayout, final Order order, LayoutInflater inflater, final int position) {

        // One order row: time, total, and either the item names or the refunded marker.
        View row = inflater.inflate(R.layout.row_past_orders, null);

        ((TextView) row.findViewById(R.id.time)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.orderViewTextColor);
        ((TextView) row.findViewById(R.id.refunded)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.refundedTextColor);
        ((TextView) row.findViewById(R.id.item_name)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.orderViewTextColor4);
        ((TextView) row.findViewById(R.id.cost)).setTextColor(SessionManager.getInstance(context).settingsLoader.orderViewSettings.orderViewTextColor2);

        ((TextView) row.findViewById(R.id.time)).setText(order.formatTime());
        ((TextView) row.findViewById(R.id.cost)).setText("$" + String.format("%.2f", order.orderTotal));
        // REFUNDED orders show the refunded label instead of the item names.
        if (order.orderStatus.equals("REFUNDED")) {
            row.findViewById(R.id.refunded).setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.item_name)).setVisibility(View.GONE);
        } else {
            row.findViewById(R.id.refunded).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.item_name)).setVisibility(View.VISIBLE);
        }

        ((TextView) row.findViewById(R.id.item_name)).setText("" + joinItemNames(order));
        // position indexes the sorted orders list that is passed along, so the host can look up
        // the tapped order.
        row.findViewById(R.id.list_item_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pastListener.onOrderSelected(orders, position);
            }
        });

        orderLayout.addView(row);
    }

    /**
     * Joins cart item names with ", "; an empty cart gives an empty string. Example: cart Hat,
     * Shirt gives "Hat, Shirt".
     */
    private static String joinItemNames(Order order) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < order.cart.size(); i++) {
            b.append(order.cart.get(i).item.name);
            if (i < order.cart.size() - 1)
                b.append(", ");
        }

        return b.toString();
    }

    /**
     * Implemented by the host activity to open a tapped order.
     */
    public interface PastOrdersListener {
        public void onOrderSelected(ArrayList<Order> orders, int position);
    }
}
