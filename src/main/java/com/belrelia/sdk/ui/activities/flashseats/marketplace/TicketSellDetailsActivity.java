/*
 * Runs the pricing step of selling tickets: it shows the order's event and a listing form, and
 * once the form is valid it opens PreviewListingActivity. The order id and the ticket ids checked
 * on the previous screen arrive as intent extras. Form change events flow through
 * validateTicketAndUserData, which toggles the button. Clicking validates the form again, then
 * sends the listing as JSON together with the received ids.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.TicketListing;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.TicketSellDetailsFragment;
import com.belrelia.sdk.ui.listeners.OnFormFieldChangeListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TicketSellDetailsActivity extends FlashSeatsActivity {
    private Order order;
    private boolean isFormValid = false;
    private Button btnPreviewListing;
    private TextView txtPricePerTicket;
    private TicketSellDetailsFragment ticketSellDetailsFragment;
    /**
     * Ticket ids checked on the previous screen, forwarded unchanged to the preview.
     */
    private List<Long> selectedTicketIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_sell_details);
        btnPreviewListing = (Button) findViewById(R.id.act_btnPreviewListing);
        if (btnPreviewListing != null) {
            // The button starts dimmed with no click listener until the form reports valid.
            btnPreviewListing.setTextColor(ColorUtils.setColorAlpha(getResources(),R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
        }
        txtPricePerTicket = (TextView) findViewById(R.id.txtPricePerTicket);
        Intent intent = getIntent();
        // Reads the same extra keys that TicketSellActivity writes when it starts this screen.
        long orderId = intent.getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(orderId);
        // The unchecked cast relies on the sender putting a serializable list of Long, as
        // TicketSellActivity does with an ArrayList.
        selectedTicketIds = (List<Long>) getIntent().getSerializableExtra(UIConstants.ticket.SELECTED_TICKET_IDS);
        setUpUserInterface();
        prepareForTracking();
    }

    /**
     * This method initializes UI components
     * with proper values.
     */
    private void setUpUserInterface() {
        Event event = order.getEvent();
        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        if (eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        ticketSellDetailsFragment = (TicketSellDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.act_ticket_sell_details_fragment);
        // There is no ticket-count branch here: the listener is registered unconditionally, and
        // the fragment is used without a null check, so the layout must contain it.
        ticketSellDetailsFragment.setOnChangeListener(new OnFormFieldChangeListener() {
            @Override
            public void onFieldChange(boolean isValid) {
                isFormValid = isValid;
                validateTicketAndUserData();
            }
        });

        TextView lblSellStepTwo = (TextView) findViewById(R.id.act_lbl_sell_step_Two);
        if (lblSellStepTwo != null) {
            lblSellStepTwo.setText(Html.fromHtml(getResources().getString(R.string.sell_step_two)));
        }
    }

    /**
     * This method checks if the listing
     * form data is valid.
     * It enables/ disables button
     * depending on the form's validity.
     */
    private void validateTicketAndUserData() {
        // Only form validity decides the button, because the ticket selection was fixed on the
        // previous screen.
        if (isFormValid) {
            btnPreviewListing.setTextColor(ColorUtils.getColor(getResources(), R.color.axsSdkSecondaryTextColor));
            btnPreviewListing.setOnClickListener(btnPreviewListingOnClickListener);
        } else {
            btnPreviewListing.setTextColor(ColorUtils.setColorAlpha(getResources(),R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
            btnPreviewListing.setOnClickListener(null);
        }
    }

    final View.OnClickListener btnPreviewListingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validates again at click time, because isFormValid reflects only the most recent
            // change event.
            if (ticketSellDetailsFragment.validateForm() || !ticketSellDetailsFragment.isVisible()) {
                gotoPreviewListingActivity();
            }
        }
    };

    /**
     * This method process data
     * to goto preview listing activity.
     */
    private void gotoPreviewListingActivity() {
        Intent intent = new Intent(this, PreviewListingActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());
        // Builds the same TicketListing JSON as the two-ticket path of TicketSellActivity, but
        // takes the ids from the incoming intent instead of a ticket list fragment.
        TicketListing ticketListing = new TicketListing();
        ticketListing.setPricePerTicket(Float.valueOf(ticketSellDetailsFragment.getPricePerTicket()));
        ticketListing.setSplitFormat(ticketSellDetailsFragment.getSplitOption());
        ticketListing.setExpirationFormat(ticketSellDetailsFragment.getListExpireOption());
        ticketListing.setSellerNotes(ticketSellDetailsFragment.getMessage());
        ticketListing.setIsAlertsForNewBidsEnabled(ticketSellDetailsFragment.getEmailAlertsOption());
        // The cast to ArrayList, needed for the Serializable putExtra overload, depends on the
        // received list being an ArrayList.
        intent.putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, (ArrayList<Long>) selectedTicketIds);
        intent.putExtra(UIConstants.ticket.TICKET_LISTING, new Gson().toJson(ticketListing));
        startActivity(intent);
    }

    private void prepareForTracking() {
        // Unlike the first screen, the page name is fixed and does not depend on a ticket count.
        setTrackPageName("fs listing options price");
        setTrackPageType("fs sell flow");
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataProducts(order.getEvent().getName()));
        getTrackContextDataOnLoad().put("events", "event157");
        getTrackContextDataOnLoad().put("eVar107", "Sell");
    }
}
