/*
 * Runs the first step of selling tickets from an order: it shows the order's event, lets the user
 * check available tickets, and enables a Continue or Preview button once the input is complete.
 * The number of available tickets picks the flow. With two or fewer, the listing form is shown on
 * this screen and the button opens PreviewListingActivity with a JSON-serialized TicketListing.
 * With more, the form and step-two label are hidden, and the button opens
 * TicketSellDetailsActivity with the order id and checked ticket ids. Form change events and
 * ticket check events both feed validateTicketAndUserData, which toggles the button.
 */
package com.belrelia.sdk.ui.activities.flashseats.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.core.models.flashseats.TicketListing;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.activities.flashseats.FlashSeatsActivity;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.TicketListFragment;
import com.belrelia.sdk.ui.fragments.TicketSellDetailsFragment;
import com.belrelia.sdk.ui.listeners.OnFormFieldChangeListener;
import com.belrelia.sdk.ui.listeners.OnTicketListCheckedListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TicketSellActivity extends FlashSeatsActivity implements  OnTicketListCheckedListener {
    private Order order;
    private List<Ticket> tickets;
    private Button btnPreviewListing;
    private TicketSellDetailsFragment ticketSellDetailsFragment;
    /**
     * Holds the latest validity reported by the listing form's change listener; it stays false
     * when the form is hidden, because no listener is registered in that case.
     */
    private boolean isFormValid = false;
    /**
     * Number of checked ticket rows, set by onTicketRowChecked; zero keeps the button disabled.
     */
    private int selectedTicketCount = 0;
    TicketListFragment ticketListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_sell);
        Intent intent = getIntent();
        // A missing extra yields 0, which is passed to the order lookup as is; the screen then
        // reads order directly, so the caller must supply a known order id.
        long orderId = intent.getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(orderId);
        // Must run before prepareForTracking, which reads the tickets list filled here.
        setUpUserInterface();
        prepareForTracking();
    }

    /**
     * This method initializes UI components
     * with proper values.
     */
    private void setUpUserInterface() {
        Event event = order.getEvent();
        // Only tickets in the Available state count, and their number decides the layout. For
        // example, two tickets keep the form inline, while three hide it and defer pricing to the
        // next screen.
        tickets = order.getTickets(TicketState.Available);
        int ticketCount = tickets.size();
        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);
        if (eventDetailsFragment != null) {
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        btnPreviewListing = (Button) findViewById(R.id.btnPreviewListing);
        if (btnPreviewListing != null) {
            // The button starts dimmed with no click listener, so it does nothing until
            // validateTicketAndUserData enables it.
            btnPreviewListing.setTextColor(ColorUtils.setColorAlpha(getResources(),R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
        }

        ticketListFragment = (TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.ticket_list_fragment);
        if (ticketListFragment != null) {
            // Checked rows are reported back through onTicketRowChecked, which this activity
            // implements as OnTicketListCheckedListener.
            ticketListFragment.setOrderId(order.getOrderId());
        }
        ticketSellDetailsFragment = (TicketSellDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.ticket_sell_details_fragment);
        if (ticketSellDetailsFragment != null) {
            if (ticketCount<= 2) {
                // For one or two tickets, every form change updates isFormValid and reruns the
                // button check.
                ticketSellDetailsFragment.setOnChangeListener(new OnFormFieldChangeListener() {
                    @Override
                    public void onFieldChange(boolean isValid) {
                        isFormValid = isValid;
                        validateTicketAndUserData();
                    }
                });
            } else {
                // With more than two tickets the form view is hidden, and the button leads to the
                // pricing screen rather than the preview.
                btnPreviewListing.setText(getResources().getString(R.string.title_continue));
                View v = ticketSellDetailsFragment.getView();
                if (v != null) {
                    v.setVisibility(View.GONE);
                }

            }
        }

        TextView lblSellStepOne = (TextView) findViewById(R.id.lbl_sell_step_one);
        if (lblSellStepOne != null) {
            lblSellStepOne.setText(Html.fromHtml(getResources().getString(R.string.sell_step_one)));
        }

        TextView lblSellStepTwo = (TextView) findViewById(R.id.lbl_sell_step_two);
        if (lblSellStepTwo != null) {
            if (ticketCount <= 2) {
                lblSellStepTwo.setText(Html.fromHtml(getResources().getString(R.string.sell_step_two)));
            } else {
                lblSellStepTwo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTicketRowChecked(int count) {
        selectedTicketCount = count;
        validateTicketAndUserData();
    }

    /**
     * This method checks if proper tickets
     * and user data exist or not.
     * It enables/ disables button if
     * tickets and user data are both present.
     */
    private void validateTicketAndUserData() {
        // Example: with three tickets the form is hidden, so isVisible() is false, and checking
        // one row enables the button. With two tickets the form must also have reported valid.
        // Enabling attaches the shared listener and full text colour; disabling removes the
        // listener and dims the text.
        if ((isFormValid || !ticketSellDetailsFragment.isVisible()) && selectedTicketCount > 0) {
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
            // Validates again at click time, because isFormValid only reflects the last change
            // event; a hidden form passes on the visibility check.
            if (ticketSellDetailsFragment.validateForm() || !ticketSellDetailsFragment.isVisible()) {
                // Uses the same more-than-two threshold as setUpUserInterface, so the case where
                // the form was hidden goes to the details screen.
                if (tickets.size() > 2) {
                    gotoTicketSellDetailsAcitivity();
                } else {
                    gotoPreviewListingActivity();
                }
            }
        }
    };

    /**
     * This method returns selected
     * ticket ids to next activity
     * from current activity.
     *
     * @return
     *      List of selected ticket ids.
     */
    public List<Long> getSelectedTicketIds() {
        // Built as an ArrayList, which lets callers cast the result for Intent.putExtra as a
        // Serializable. Ids follow the iteration order of the fragment's selection, and the list
        // is empty if there is no list fragment.
        List<Long> ticketIds = new ArrayList<>();
        if (ticketListFragment != null) {
            Iterable<Ticket> ticketsIt = ticketListFragment.getSelectedTickets();
            for (Ticket ticket : ticketsIt) {
                ticketIds.add(ticket.getTicketId());
            }
        }

        return ticketIds;
    }

    /**
     * This method process data
     * to goto ticket sell details activity.
     */
    private void gotoTicketSellDetailsAcitivity() {
        Intent intent = new Intent(this, TicketSellDetailsActivity.class);
        // The next screen reads the order back under the same key and receives the checked ids;
        // the price is entered there.
        intent.putExtra("selectedOrder", order.getOrderId());
        intent.putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, (ArrayList<Long>) getSelectedTicketIds());
        startActivity(intent);

    }

    /**
     * This method process data
     * to goto preview listing activity.
     */
    private void gotoPreviewListingActivity() {
        Intent intent = new Intent(this, PreviewListingActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());
        // Assembles the listing from the inline form fields and passes it as a Gson JSON string,
        // alongside the order id and the checked ids.
        TicketListing ticketListing = new TicketListing();
        ticketListing.setPricePerTicket(Float.valueOf(ticketSellDetailsFragment.getPricePerTicket()));
        ticketListing.setSplitFormat(ticketSellDetailsFragment.getSplitOption());
        ticketListing.setExpirationFormat(ticketSellDetailsFragment.getListExpireOption());
        ticketListing.setSellerNotes(ticketSellDetailsFragment.getMessage());
        ticketListing.setIsAlertsForNewBidsEnabled(ticketSellDetailsFragment.getEmailAlertsOption());
        intent.putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, (ArrayList<Long>) getSelectedTicketIds());
        intent.putExtra(UIConstants.ticket.TICKET_LISTING, new Gson().toJson(ticketListing));
        startActivity(intent);
    }

    private void prepareForTracking() {
        // The page name follows the same more-than-two-tickets split as the layout.
        if (tickets.size() > 2) {
            setTrackPageName("fs listing options seats");
        } else {
            setTrackPageName("fs listing options");
        }
        setTrackPageType("fs sell flow");
        // Merges the event and product context data into the on-load map before adding the fixed
        // entries.
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataProducts(order.getEvent().getName()));
        getTrackContextDataOnLoad().put("events", "event156");
        getTrackContextDataOnLoad().put("eVar34", "Sell");
    }
}
