package com.belrelia.sdk.ui.activities.flashseats.marketplace;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.adapters.MyEventTicketsAdapter;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;

/**
 * An event's tickets grouped as the member holds them: available, and each listing for sale.
 */
public class MyEventTicketsActivity extends FlashSeatsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("fs my event tickets");
        setTrackPageType("fs my events");
        setContentView(R.layout.activity_my_event_tickets);
        Order order = UserManager.getInstance().getOrder(getIntent().getLongExtra("selectedOrder", 0));
        Event event = order.getEvent();
        EventDetailsFragment eventDetails = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        eventDetails.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        RecyclerView tickets = (RecyclerView) findViewById(R.id.events_list);
        tickets.setLayoutManager(new LinearLayoutManager(this));
        tickets.setAdapter(new MyEventTicketsAdapter(MyEventTicketsAdapter.getAdapterItemList(order), this));
    }
}
