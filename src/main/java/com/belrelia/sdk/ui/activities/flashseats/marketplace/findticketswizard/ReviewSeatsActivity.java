/*
 * Shows the seat review step for one offer: the event header, a seat map image, and the listing's
 * price, section, row and either its seat numbers or the chosen quantity. onCreate rebuilds the
 * Offer from the JSON extra "selectedOffer" and takes the listing from the shared
 * FindTicketOptions instance. It then starts two separate asynchronous loads through
 * MarketPlaceManager, one for the seat map URL and one for the listing's tickets. The ticket
 * callback replaces the listing, stores it back into FindTicketOptions and builds the ticket UI.
 * Buy Now passes the same offer on as JSON to PurchaseTicketsActivity, and the quantity row opens
 * ReviewTicketListActivity, which reads the stored listing.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.events.flashseats.OnEventMapURLReceivedListener;
import com.belrelia.sdk.core.events.flashseats.OnTicketsForListingListener;
import com.belrelia.sdk.core.managers.flashseats.MarketPlaceManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.utilities.ImageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewSeatsActivity extends FlashSeatsActivity {

    /**
     * Parsed from the intent in onCreate and serialized again unchanged when moving on to the
     * purchase screen.
     */
    private Offer offer;
    /**
     * Starts as the listing selected in FindTicketOptions, whose offerListingId drives the ticket
     * request, and is replaced by the fetched listing once that request succeeds.
     */
    private OfferList offerListing;
    /**
     * Stays null until the ticket request succeeds, so code reading it, such as onResume, must run
     * only after that.
     */
    private List<Ticket> tickets;

    // Filter
    FindTicketOptions ticketOptions;

    /**
     * Steps run in order: the offer must be parsed before the event, seat map and tracking data
     * can be read from it. On-load tracking is turned off because the page view is sent by hand
     * once tickets arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_seats);
        Gson gson = new Gson();
        String offerString = getIntent().getStringExtra("selectedOffer");
        offer = gson.fromJson(offerString,  Offer.class);
        offerListing = FindTicketOptions.getInstance().getSelectedOfferList();

        // Event
        Event event = offer.getEvent();
        FragmentManager fm = getSupportFragmentManager();

        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment)fm.findFragmentById(R.id.event_details_fragment);
        if (eventDetailsFragment!=null){
            eventDetailsFragment.setEventData(event.getName(),event.getVenueName(),event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        // Seat Map
        loadSeatMap(event.getEventId());

        // Ticket
        loadListingTickets();

        // Listeners
        Button buttonbuyNow = (Button) findViewById(R.id.btnBuyNow);
        if (buttonbuyNow!=null){
            buttonbuyNow.setOnClickListener(this.onBuyNowClickListener);
        }
        Button buttonBack = (Button) findViewById(R.id.btnBack);
        if (buttonBack!=null){
            buttonBack.setOnClickListener(this.onBackClickListener);
        }

        // Prepare for tracking
        prepareForTracking();
        // Prevent on load tracking
        setTrackingOnLoadEnabled(false);
    }

    /**
     * On the first resume tickets is still null, so nothing is tracked here; setUpTicketsUI sends
     * that view. Later resumes, for example after returning from the ticket list, track again
     * here.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Tracking, page loading
        if(tickets!=null && offerListing!=null){
            AnalyticsManager.getInstance().trackPageView(getTrackPageName(), getTrackContextDataOnLoad());
        }
    }

    /**
     * Spaces in the returned URL are encoded before loading, so "a b.png" becomes "a%20b.png". If
     * the URL cannot be fetched, the image view is hidden instead of left empty.
     */
    private void loadSeatMap(long eventId){
        final ImageView seatMap = (ImageView) findViewById(R.id.eventSeatMap);

        MarketPlaceManager.getInstance().getEventSeatMapUrl(eventId, new OnEventMapURLReceivedListener(){
            @Override
            public void onEventMapURLReceived(String mapUrl) {
                String result = mapUrl.replace(" ", "%20");
                ImageUtils.setImage(seatMap, result);
            }

            @Override
            public void onEventMapURLReceivedFailure() {
                // hide image;
                seatMap.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The progress bar blocks interaction until the request answers. On failure the first server
     * error message is shown if there is one, otherwise a generic string.
     */
    private void loadListingTickets(){
        showProgressBarWithOutUserInteraction(R.id.progress_bar);
        MarketPlaceManager.getInstance().getTicketsForListing(this.offerListing.offerListingId, new OnTicketsForListingListener(){

            @Override
            public void onTicketsForListingReceived(OfferList offerList) {
                // Storing the fetched listing back into FindTicketOptions lets
                // ReviewTicketListActivity show these same tickets.
                if (offerList != null) {
                    offerListing = offerList;
                    tickets = offerListing.getTicketModels();
                    FindTicketOptions.getInstance().setSelectedOfferList(offerList);
                    setUpTicketsUI();

                    hideProgressBarWithInteraction(R.id.progress_bar);
                }
            }

            @Override
            public void onTicketsForListingFailure(BaseResonseModel baseResonseModel) {
                hideProgressBarWithInteraction(R.id.progress_bar);
                if (baseResonseModel != null && baseResonseModel.errorMessages != null && baseResonseModel.errorMessages.length > 0) {
                    Toast.makeText(ReviewSeatsActivity.this, baseResonseModel.errorMessages[0], Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(ReviewSeatsActivity.this, getString(R.string.note_review_tickets_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Needs tickets and offerListing from a successful ticket request. The price string resource
     * is formatted with askPrice and rendered as HTML.
     */
    private void setUpTicketsUI(){
        ticketOptions = FindTicketOptions.getInstance();

        RelativeLayout priceContainer = (RelativeLayout) findViewById(R.id.ticketContainer);
        if(priceContainer!=null){
            priceContainer.setVisibility(View.VISIBLE);
        }

        TextView txtPricePerTicket = (TextView) findViewById(R.id.txtPricePerTicket);
        if (txtPricePerTicket != null) {
            txtPricePerTicket.setVisibility(View.VISIBLE);
            txtPricePerTicket.setText(Html.fromHtml(String.format(getString(R.string.review_price_per_ticket),offerListing.askPrice)));
        }

        TextView txtSection = (TextView) findViewById(R.id.txtSection);
        if (txtSection != null) {
            txtSection.setText(offerListing.sectionName);
        }
        TextView txtRow = (TextView) findViewById(R.id.txtRow);
        if (txtRow != null) {
            txtRow.setText(offerListing.rowName);
        }

        // Seat numbers are listed only when the user asked for exactly as many tickets as the
        // listing holds and that count is at most 3. For example, 2 requested of 2 with seats "4"
        // and "5" shows "4,5". 2 requested of 4, or 4 of 4, shows the quantity row instead.
        int _offeredQuantity = tickets.size();

        if(ticketOptions.getSelectedQuantity()==_offeredQuantity && _offeredQuantity<=3){
            LinearLayout seatsContainer = (LinearLayout) findViewById(R.id.seatsContainer);
            if(seatsContainer!=null){
                seatsContainer.setVisibility(View.VISIBLE);
            }

            List<String> seatsList = new ArrayList<>();
            for(Ticket ticket : tickets){
                seatsList.add(ticket.getSeat());
            }
            String seatsResult =  TextUtils.join(",", seatsList);

            TextView txtSeats = (TextView) findViewById(R.id.txtSeats);
            if (txtSeats != null) {
                txtSeats.setText(seatsResult);
            }
        }
        else{
            // Only this branch makes the quantity row clickable, which is what sets ticketOptions
            // before goToReviewTicketListActivity can run.
            RelativeLayout quantityContainer = (RelativeLayout) findViewById(R.id.review_quantity_Container);
            if(quantityContainer!=null){
                quantityContainer.setVisibility(View.VISIBLE);
                quantityContainer.setOnClickListener(quantityContainerClickListner);
                TextView txtQuantity = (TextView) findViewById(R.id.txtReviewQuantity);
                if(txtQuantity!=null){
                    txtQuantity.setText(ticketOptions.getSelectedQuantity()+"");
                }

                // Puts into the on-load context data, where prepareForTracking stored "event148",
                // a value that also lists event143 when the quantity row is shown.
                Map<String, Object> contextData = getTrackContextDataOnLoad();
                contextData.put("events",String.valueOf("event148,event143"));
            }
        }

        // Tracking, page loading
        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), getTrackContextDataOnLoad());
    }

    /**
     * Opens the full ticket list from the quantity row.
     */
    private View.OnClickListener quantityContainerClickListner  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToReviewTicketListActivity();
        }
    };

    /**
     * By default the list is titled as available seats, with a message built from the requested
     * quantity and the ticket count, for example 2 and 4. When the two are equal, such as 4 and 4,
     * the title becomes selected seats and the message is null, so the list screen hides its
     * alert. The extra keys must match those read by ReviewTicketListActivity, spelling included.
     */
    private void goToReviewTicketListActivity(){
        Intent intent = new Intent(this, ReviewTicketListActivity.class);

        String listTitle = getString(R.string.txt_available_seats);

        int quantityOption = ticketOptions.getSelectedQuantity();
        String listMessage = String.format(getString(R.string.note_review_tickets_list), quantityOption, tickets.size());

        if(quantityOption==tickets.size()){
            listTitle = getString(R.string.title_selected_seats);
            listMessage = null;
        }

        intent.putExtra("reviewTicketListTiel", listTitle);
        intent.putExtra("reviewTicketListMessage", listMessage);
        startActivity(intent);
    }

    private View.OnClickListener onBuyNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPurchaseTicketsActivity();
        }
    };

    /**
     * The offer goes on under the same "selectedOffer" key used to read it here.
     * FLAG_ACTIVITY_NO_HISTORY keeps the purchase screen out of the back stack once the user
     * leaves it.
     */
    private void showPurchaseTicketsActivity(){
        Intent intent = new Intent(ReviewSeatsActivity.this, PurchaseTicketsActivity.class);
        Gson gson = new Gson();
        String offerString = gson.toJson(offer);
        intent.putExtra("selectedOffer", offerString);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /* Analytics */
    private void prepareForTracking(){
        // Name and type are set first because contextDataForPageLoad reads them. The event data
        // needs offer, so this runs after it is parsed.
        setTrackPageName("fs review seats");
        setTrackPageType("fs purchase flow");

        // CONTEXT DATA - PAGE LOAD
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(offer.getEvent()));
        getTrackContextDataOnLoad().put("events",String.valueOf("event148"));
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForPageLoad(getTrackPageName(), getTrackPageType()));
    }
}
