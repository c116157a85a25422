/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list backed by the
 * OrderHistoryManager cache. Once the auth check passes, cached orders are drawn at once and a
 * back-end fetch follows one second later; with an empty cache the fetch runs at once behind a
 * progress bar. Each fetch asks for page currentPage of ordersPerPage orders, rebuilds the adapter
 * list from the whole cache on success and then advances the page. isFetchInProgress is shared by
 * fetchEvents, the scroll listener and the delayed runnable, so those two triggers never start a
 * request while one is running.
 */
package com.belrelia.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.managers.OrderHistoryManager;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.adapters.MyEventsAdapter;
import com.belrelia.sdk.ui.enums.AuthType;

import java.util.ArrayList;

public class MyEventsActivity extends BaseActivity {

    /**
     * Page size sent with every getOrderList call, together with currentPage.
     */
    private static final int ordersPerPage = 10;

    private MyEventsAdapter eventListAdapter;
    private LinearLayoutManager layoutManager;

    private TextView noEventsNote;
    private SwipeRefreshLayout listRefresh;

    private boolean isFetchInProgress;
    /**
     * Page number for the next request, starting at 1; it is raised only on success and set back
     * to 1 by pull to refresh.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myEventsIntent = new Intent(getApplicationContext(), MyEventsActivity.class);
        // When this returns false, no layout is set and no views are bound, so no other method
        // here may run for that instance.
        boolean isAuthenticated = authenticateRedirectIntent(AuthType.AXS, myEventsIntent);

        if (isAuthenticated) {
            setTrackPageName("my events page");
            setContentView(R.layout.activity_my_events_activity);


            myeventsList = (RecyclerView) findViewById(R.id.your_events_list);
            noEventsNote = (TextView) findViewById(R.id.noEventsNote);
            listRefresh = (SwipeRefreshLayout) findViewById(R.id.list_refresh);
            listRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            AnalyticsManager.getInstance().trackAction("my events page", "pull_to_refresh", "myevents_table");
                            // Reset before fetchEvents so a pull asks for the first page again.
                            currentPage = 1;
                            fetchEvents();
                        }
                    }
            );

            ArrayList<Order> orders = OrderHistoryManager.getInstance().getCachedOrders();
            // An empty cache means nothing can be drawn yet, so fetch now; otherwise draw the
            // cache first and refresh it after the delay.
            if (orders.size() == 0) {
                //first time when no data present in cache
                fetchEvents();
            } else {
                //subsequent call when data already present in cache
                setUpListView(true);
                fetchEventsFromBackEnd();

            }
        }
    }

    /*
    Fetch events from our back end and update the cache and UI
     */
    private void fetchEvents() {

        isFetchInProgress = true;
        ArrayList<Order> orders = OrderHistoryManager.getInstance().getCachedOrders();
        // The progress bar is only for a first load with nothing on screen; during a pull the
        // refresh spinner already shows activity.
        if (!listRefresh.isRefreshing() && (orders.size() == 0)) {
            showProgressBar(R.id.progress_bar);
        }
        OrderHistoryManager.getInstance().getOrderList(ordersPerPage, currentPage, new Callback() {
            @Override
            public void onSuccess(final Object obj) {

                // false marks the rows as coming from the back end rather than the cache.
                setUpListView(false);
                // The page advances only after success, so a failed page is requested again by the
                // next fetch.
                currentPage++;
                handleActivityIndicators();
            }

            @Override
            public void onFailure(Exception ex) {
                handleActivityIndicators();
                noEventsNote.setVisibility(View.VISIBLE);
            }
        });
    }

    /*
    Stop all indicators showing data fetch
     */
    private void handleActivityIndicators() {

        // Clearing the flag here, on success and on failure alike, is what lets the scroll
        // listener and the delayed runnable fetch again.
        isFetchInProgress = false;
        hideProgressBar(R.id.progress_bar);
        listRefresh.setRefreshing(false);
    }

    /*
    Sets up/ refreshes list with data available in the cached orders
     */
    private void setUpListView(boolean fromCache) {

        // The item list is always rebuilt from the full cache, not just from the page that
        // arrived.
        ArrayList<Order> orders = OrderHistoryManager.getInstance().getCachedOrders();
        new ArrayList<>();

        if (orders.size() > 0) {

            listRefresh.setVisibility(View.VISIBLE);
            noEventsNote.setVisibility(View.GONE);

            // Adapter, layout manager and scroll listener are created once; later calls only
            // replace the item list, so the listener is never added twice.
            if (eventListAdapter == null) {

                eventListAdapter = new MyEventsAdapter(this, MyEventsAdapter.getAdapterItemList(orders, fromCache, false));
                myeventsList.setAdapter(eventListAdapter);
                layoutManager = new LinearLayoutManager(this);
                myeventsList.setLayoutManager(layoutManager);
                addScrollListener();

            } else {
                //refresh adapter data
                eventListAdapter.setAdapterItemList(MyEventsAdapter.getAdapterItemList(orders, fromCache, false));
            }

        } else {
            // With no orders, the list and its refresh container are hidden and only the note
            // shows.
            listRefresh.setVisibility(View.GONE);
            noEventsNote.setVisibility(View.VISIBLE);
        }
    }

    /*
    Scroll listener which is called whenever scrolling stops over the list
    and fetches more data once the last item is completely visible
     */
    private void addScrollListener() {

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        int totalItems = 0;
                        int lastVisibleIndex;
                        int fifthLastIndex;
                        totalItems = layoutManager.getItemCount();
                        lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                        fifthLastIndex = totalItems - 1;

                        // Fires when the last fully visible position reaches the final index; for
                        // example, with 10 items, seeing position 9 completely triggers a load.
                        if ((!isFetchInProgress) && (lastVisibleIndex >= fifthLastIndex)) {
                            ArrayList<Order> orders = OrderHistoryManager.getInstance().getCachedOrders();
                            // Rebuilds the items with the third getAdapterItemList flag set,
                            // before the fetch starts.
                            eventListAdapter.setAdapterItemList(MyEventsAdapter.getAdapterItemList(orders, false, true));
                            eventListAdapter.notifyDataSetChanged();

                            // Uses the item count after the rebuild, so the view jumps to the new
                            // last row.
                            myeventsList.getLayoutManager().scrollToPosition(layoutManager.getItemCount() - 1);
                            fetchEventsFromBackEnd();
                        }
                        break;
                }
            }
        };

        myeventsList.addOnScrollListener(scrollListener);
    }


    /*
    Fetches Events from back end after 1 second delay
     */
    private void fetchEventsFromBackEnd() {

        int backEndCallDelayInMillis = 1000;
        // A Handler built without a Looper argument uses the calling thread's looper, here the
        // main thread, so fetchEvents runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Checked again when the runnable runs, because a fetch may have started during
                // the one-second delay.
                if(!isFetchInProgress)
                    fetchEvents();
            }
        }, backEndCallDelayInMillis);
    }

    private RecyclerView myeventsList;



}
