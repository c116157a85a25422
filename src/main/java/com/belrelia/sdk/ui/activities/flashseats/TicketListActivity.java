/*
 * Read-only view of an order's tickets: it loads the order from the intent id, shows its tickets
 * with selection switched off, and sends its page view directly.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.os.Bundle;
import android.view.Menu;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.fragments.TicketListFragment;
import com.belrelia.sdk.ui.listeners.OnTicketListCheckedListener;

public class TicketListActivity extends FlashSeatsActivity implements OnTicketListCheckedListener {

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_ticket_list);

        long orderId = getIntent().getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(orderId);

        TicketListFragment ticketListFragment = (TicketListFragment)getSupportFragmentManager().findFragmentById(R.id.ticket_list_fragment);
        if(ticketListFragment != null){
            ticketListFragment.setOrderId(order.getOrderId());
            // Selection is off, so no checks need handling and onTicketRowChecked is left empty.
            ticketListFragment.setTicketSelectionEnabled(false);
        }

        prepareForTracking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_tickets, menu);
        return true;
    }

    @Override
    public void onTicketRowChecked(int ticketCount) {

    }

    private void prepareForTracking(){
        //set pageviews data
        setTrackingOnLoadEnabled(false);
        setTrackPageName("fs view tickets");
        setTrackPageType("fs my events");

        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));
        // Merges event data and page-load data into the same map that is sent below.
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForPageLoad(getTrackPageName(), getTrackPageType()));

        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), getTrackContextDataOnLoad());
    }

}
