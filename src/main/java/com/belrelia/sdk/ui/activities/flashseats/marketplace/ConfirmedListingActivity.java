package com.belrelia.sdk.ui.activities.flashseats.marketplace;

import android.os.Bundle;
import android.widget.TextView;

import com.belrelia.sdk.core.managers.flashseats.CacheManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.TicketListing;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;

import java.util.Collections;
import java.util.List;

/**
 * A listing the member has put up for sale: its seats, price per ticket and expiry.
 */
public class ConfirmedListingActivity extends FlashSeatsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("fs listing confirmed");
        setTrackPageType("fs sell flow");
        setContentView(R.layout.activity_confirmed_listing);
        Order order = UserManager.getInstance().getOrder(getIntent().getLongExtra("selectedOrder", 0));
        Event event = order.getEvent();
        EventDetailsFragment eventDetails = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        eventDetails.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        ((TextView) findViewById(R.id.section)).setText(getIntent().getStringExtra("section"));
        ((TextView) findViewById(R.id.row)).setText(getIntent().getStringExtra("row"));
        ((TextView) findViewById(R.id.seats)).setText(getIntent().getStringExtra("seat"));
        List<TicketListing> listings = CacheManager.getInstance().getListings(Collections.singletonList(getIntent().getLongExtra("listingId", 0)));
        if (!listings.isEmpty()) {
            TicketListing listing = listings.get(0);
            ((TextView) findViewById(R.id.txtPricePerTicket)).setText(String.format(getString(R.string.review_price_per_ticket), listing.getPricePerTicket()));
        }
    }
}
