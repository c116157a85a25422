/*
 * Confirmation screen shown after a ticket purchase. onCreate rebuilds the bought offer from the
 * JSON string in the "selectedOffer" extra and fills the event-details fragment from that offer's
 * event. It also passes the selected offer list held by the FindTicketOptions singleton to the
 * order-summary fragment. Analytics context comes from prepareForTracking and from the summary
 * callback, and the page view is sent from that callback only when it reports success. A phrase
 * inside a note label becomes a link to a web page, and a button leaves for My Events in a new
 * task.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.activities.flashseats.MyEventsActivity;
import com.belrelia.sdk.ui.activities.flashseats.WebViewActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.marketplace.PurchaseOrderSummaryFragment;
import com.belrelia.sdk.ui.listeners.PurchaseOrderSummayListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

public class PurchaseConfirmationActivity extends FlashSeatsActivity {

    /**
     * Read from the "selectedOffer" extra. Both onCreate and prepareForTracking dereference its
     * event, so callers have to send that extra.
     */
    private Offer offer;
    /**
     * Taken from the FindTicketOptions singleton rather than the intent, so it holds whatever
     * offer list the purchase flow last selected.
     */
    private OfferList offerListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_confirmation);

        Gson gson = new Gson();
        offer = gson.fromJson(getIntent().getStringExtra("selectedOffer"), Offer.class);

        offerListing = FindTicketOptions.getInstance().getSelectedOfferList();


        final Event event = offer.getEvent();
        EventDetailsFragment eventDetails = (EventDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.event_details_fragment);
        if (eventDetails != null) {
            eventDetails.setEventData(event.getName(),event.getVenueName(),event.getLocalStartDateTime(),event.getTimeZoneAbbr(), false);
        }

        PurchaseOrderSummaryFragment orderSummary = (PurchaseOrderSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.orderSummaryFragment);
        if (orderSummary != null) {
            // The page view is sent here rather than on load, and a false status sends nothing.
            // The "events" entry and the product data go into the same on-load context map that
            // prepareForTracking fills.
            orderSummary.setOrderDetails(offerListing, new PurchaseOrderSummayListener() {
                @Override
                public void onResult(boolean status) {
                    if(status) {
                        // Track
                        getTrackContextDataOnLoad().put("events", "event154");


                        // "%s" formats the quantity through its toString, so a quantity of 2
                        // becomes "2".
                        String qty = String.format("%s", FindTicketOptions.getInstance().getSelectedQuantity());
                        // Two decimals with a decimal point in any locale, e.g. 45.5 becomes "45.50".
                        String totalPrice = String.format(Locale.US, "%.2f", FindTicketOptions.getInstance().getTotalPrice());
                        Map<String, String> productContextData = AnalyticsUtils.contextDataProducts(event.getName(),qty,totalPrice);

                        getTrackContextDataOnLoad().putAll(productContextData);


                        // Uses the page name that prepareForTracking sets.
                        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), getTrackContextDataOnLoad());

                    }
                }
            });
        }

        Button btnBackToMyEvents = (Button) findViewById(R.id.btnBackToMyEvents);
        if(btnBackToMyEvents != null){
            btnBackToMyEvents.setOnClickListener(backToMyEventsBtnListener);
        }

        setUpGettingStartedActions();

        prepareForTracking();
    }




    private void setUpGettingStartedActions() {
        final TextView pendingPurchaseTextView2 = (TextView) findViewById(R.id.note_purchase_confirmation_Two);

        if (pendingPurchaseTextView2 == null) {
            return;
        }

        // The link bounds come from the first occurrence of the trimmed link-label string inside
        // the label's current text, so the layout text and that string resource have to agree.
        String contactusText = pendingPurchaseTextView2.getText().toString();
        SpannableString spannableString = new SpannableString(contactusText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(PurchaseConfirmationActivity.this, WebViewActivity.class);
                // NO_HISTORY keeps the web page off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                intent.putExtra("URL", "http://mobile-terms.example/termsandconditions.html");
                intent.putExtra("TITLE", getResources().getString(R.string.link_getting_started_guide));
                startActivity(intent);
            }

        };
        int startIndexContactUsText = contactusText.indexOf(getResources().getString(R.string.link_getting_started_guide).trim());
        int endIndexContactUsText = startIndexContactUsText + getResources().getString(R.string.link_getting_started_guide).trim().length();
        // Example: with the text "See the guide here" and the label "guide", start is 8 and end is
        // 13, so only "guide" is clickable and colored.
        spannableString.setSpan(clickableSpan, startIndexContactUsText, endIndexContactUsText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtils.getColor(getResources(), R.color.axsSdkLinkTextColor)), startIndexContactUsText, endIndexContactUsText, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        pendingPurchaseTextView2.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass touches on to the ClickableSpan.
        pendingPurchaseTextView2.setMovementMethod(LinkMovementMethod.getInstance());

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fsmy_events, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * The three flags start MyEventsActivity as the root of a fresh task and clear the purchase
     * screens below it. finish() also ends this screen.
     */
    final View.OnClickListener backToMyEventsBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(PurchaseConfirmationActivity.this, MyEventsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    };


    private void prepareForTracking() {

        // These values feed the page view sent from the order-summary callback in onCreate.
        this.setTrackPageName("fs purchase complete");
        this.setTrackPageType("fs purchase flow");

        this.getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(this.offer.getEvent()));
        this.getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForPageLoad(this.getTrackPageName(),this.getTrackPageType()));
        // With on-load tracking disabled, the page view for this screen is left to the
        // order-summary callback.
        this.setTrackingOnLoadEnabled(false);
    }

}
