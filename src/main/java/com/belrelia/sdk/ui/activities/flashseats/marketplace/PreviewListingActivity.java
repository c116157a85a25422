package com.belrelia.sdk.ui.activities.flashseats.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.managers.flashseats.CacheManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.SellerFeesResponse;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.core.models.flashseats.TicketListing;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.utilities.TicketUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listing about to go on sale with the seller's fees as the Flash Seats API reckons them; the
 * member confirms it to list the tickets.
 */
public class PreviewListingActivity extends FlashSeatsActivity {

    private Order order;
    private ArrayList<Long> ticketIds;
    private TicketListing listing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrackPageName("fs listing preview");
        setTrackPageType("fs sell flow");
        setContentView(R.layout.activity_preview_listing);
        order = UserManager.getInstance().getOrder(getIntent().getLongExtra("selectedOrder", 0));
        ticketIds = (ArrayList<Long>) getIntent().getSerializableExtra(UIConstants.ticket.SELECTED_TICKET_IDS);
        listing = new Gson().fromJson(getIntent().getStringExtra(UIConstants.ticket.TICKET_LISTING), TicketListing.class);
        listing.setQuantity(ticketIds.size());
        Event event = order.getEvent();
        EventDetailsFragment eventDetails = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        eventDetails.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        final Button btnListTickets = (Button) findViewById(R.id.btnListTickets);
        btnListTickets.setEnabled(false);
        btnListTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listTickets();
            }
        });
        Map<String, Object> params = UserManager.getInstance().auth();
        params.put("pricePerTicket", listing.getPricePerTicket());
        params.put("quantity", ticketIds.size());
        showProgressBarWithOutUserInteraction(R.id.progress_bar);
        UserManager.client().get("sellerfees", params, false, SellerFeesResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgressBarWithInteraction(R.id.progress_bar);
                SellerFeesResponse fees = (SellerFeesResponse) response;
                if (fees.errorCode != 0) {
                    Toast.makeText(PreviewListingActivity.this, getString(R.string.generic_message), Toast.LENGTH_LONG).show();
                    return;
                }
                listing.populateSellerFeeDetails(fees);
                ((TextView) findViewById(R.id.txtPricePerTicket)).setText(String.format(getString(R.string.review_price_per_ticket), listing.getPricePerTicket()));
                ((TextView) findViewById(R.id.txtTotalPrice)).setText(String.format(getString(R.string.txt_total_price), (double) listing.getTotalPrice()));
                btnListTickets.setEnabled(true);
            }

            @Override
            public void onFailure(NetworkException e) {
                hideProgressBarWithInteraction(R.id.progress_bar);
                Toast.makeText(PreviewListingActivity.this, getString(R.string.generic_message), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void listTickets() {
        Map<String, Object> body = new HashMap<>();
        body.put("TicketIds", ticketIds);
        body.put("AskPrice", listing.getPricePerTicket());
        body.put("SplitFormat", listing.getSplitFormat());
        body.put("ExpireFormat", listing.getExpirationFormat());
        body.put("SellerNotes", listing.getSellerNotes());
        showProgressBarWithOutUserInteraction(R.id.progress_bar);
        UserManager.client().post("listings", UserManager.getInstance().auth(), UserManager.json(body), false, JsonObject.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                hideProgressBarWithInteraction(R.id.progress_bar);
                JsonObject reply = (JsonObject) response;
                if (reply.get("ErrorCode").getAsInt() != 0) {
                    Toast.makeText(PreviewListingActivity.this, getString(R.string.generic_message), Toast.LENGTH_LONG).show();
                    return;
                }
                listing.setListingId(reply.get("OfferListingId").getAsLong());
                CacheManager.getInstance().saveListingData(Collections.singletonList(listing));
                List<Ticket> tickets = UserManager.getInstance().getTickets(ticketIds);
                for (Ticket ticket : tickets) {
                    ticket.setState(TicketState.Listed);
                    ticket.setListingId(listing.getListingId());
                }
                CacheManager.getInstance().saveTicketData(tickets);
                Intent confirmed = new Intent(PreviewListingActivity.this, ConfirmedListingActivity.class);
                confirmed.putExtra("selectedOrder", order.getOrderId());
                confirmed.putExtra("listingId", listing.getListingId());
                confirmed.putExtra("section", TicketUtils.getSection(tickets, PreviewListingActivity.this));
                confirmed.putExtra("row", TicketUtils.getRow(tickets, PreviewListingActivity.this));
                confirmed.putExtra("seat", TicketUtils.getSeatRange(tickets));
                startActivity(confirmed);
                finish();
            }

            @Override
            public void onFailure(NetworkException e) {
                hideProgressBarWithInteraction(R.id.progress_bar);
                Toast.makeText(PreviewListingActivity.this, getString(R.string.generic_message), Toast.LENGTH_LONG).show();
            }
        });
    }
}
