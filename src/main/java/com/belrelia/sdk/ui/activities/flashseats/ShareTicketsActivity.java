/*
 * First step of the ticket-share flow. It loads the order's Available tickets, lets the user check
 * tickets in the list fragment, and shows the recipient form on the same screen only when there
 * are two or fewer available tickets. Next is enabled once at least one ticket is checked and,
 * when the form is shown, the form is valid. With more than two available tickets the form is
 * hidden and Next opens ShareRecipientDetailsActivity. Otherwise Next goes straight to
 * ShareTicketsConfirmationActivity with the recipient details. Both paths send the order id and
 * the ticket ids read from the list fragment at click time, and the same threshold of two also
 * picks the tracking page name and event.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.belrelia.sdk.ui.fragments.ShareRecipientDetailsFragment;
import com.belrelia.sdk.ui.fragments.TicketListFragment;
import com.belrelia.sdk.ui.listeners.OnFormFieldChangeListener;
import com.belrelia.sdk.ui.listeners.OnTicketListCheckedListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareTicketsActivity extends FlashSeatsActivity implements OnTicketListCheckedListener {

    private ShareRecipientDetailsFragment shareRecipientDetailsFragment;
    /**
     * May be null if the layout lacks the fragment. In that case the selected-id list sent onward
     * is empty.
     */
    TicketListFragment ticketListFragment;

    /**
     * Updated by onTicketRowChecked. It starts at 0, so Next stays disabled until a ticket is
     * checked.
     */
    private int selectedTicketCount = 0;
    private boolean isFormValid = false;
    /**
     * Holds only Available tickets. Its size chooses between the one-screen flow and the
     * two-screen flow.
     */
    private List<Ticket> tickets;

    private Order order;

    private Button btnNext;

    final View.OnClickListener btnNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops only when the form fails validation and is also visible. A form hidden because
            // there are more than two tickets never blocks Next.
            if (!shareRecipientDetailsFragment.validateForm() && shareRecipientDetailsFragment.isVisible())
                return;

            // Example: with 3 available tickets the form was hidden, so the recipient is entered
            // on the next screen. With 2 tickets it was entered here, so the flow skips to
            // confirmation.
            if(tickets.size() > 2) {
                gotoShareFormActivity();
            }else{
                gotoShareConfirmationActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_share_ticket);

        btnNext = (Button)findViewById(R.id.btnNext);
        if(btnNext != null) {
            btnNext.setTextColor(ColorUtils.setColorAlpha(getResources(), R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
        }

        long orderId = getIntent().getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(orderId);
        Event event = order.getEvent();
        // The threshold counts available tickets, not the checked ones.
        tickets = order.getTickets(TicketState.Available);
        int ticketCount = tickets.size();

        EventDetailsFragment fragment = (EventDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);

        if(fragment != null) {
            fragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        ticketListFragment = (TicketListFragment)getSupportFragmentManager().findFragmentById(R.id.ticket_list_fragment);
        if(ticketListFragment != null){
            ticketListFragment.setOrderId(order.getOrderId());
        }

        shareRecipientDetailsFragment = (ShareRecipientDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.share_form_fragment);

        if(shareRecipientDetailsFragment != null) {

            // The change listener is wired only when the form is shown. With more than two tickets
            // isFormValid stays false, and the hidden form keeps validateTicketAndUserData from
            // requiring it.
            if(ticketCount <= 2) {

                shareRecipientDetailsFragment.setOnChangeListener(new OnFormFieldChangeListener() {
                    @Override
                    public void onFieldChange(boolean valid) {
                        isFormValid = valid;
                        validateTicketAndUserData();
                    }
                });

            } else {
                // getView can be null, hence the check. Setting GONE makes the fragment's
                // isVisible() return false, which the button logic and the click check rely on.
                View shareRecipientDetailsFragmentView = shareRecipientDetailsFragment.getView();
                if(shareRecipientDetailsFragmentView != null) {
                    shareRecipientDetailsFragmentView.setVisibility(View.GONE);
                }
            }

        }

        TextView shareStepOneLabel = (TextView) findViewById(R.id.lbl_share_step_one);
        if (shareStepOneLabel != null) {
            shareStepOneLabel.setText(Html.fromHtml(getResources().getString(R.string.share_step_one)));
        }

        // The step-two label follows the form: it is shown with the form and hidden with it.
        TextView shareStepTwoLabel = (TextView) findViewById(R.id.lbl_share_step_two);
        if (shareStepTwoLabel != null) {
            if(ticketCount <= 2) {
                shareStepTwoLabel.setText(Html.fromHtml(getResources().getString(R.string.share_step_two)));
            } else {
                shareStepTwoLabel.setVisibility(View.GONE);
            }
        }

        prepareForTracking();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_tickets, menu);
        return true;
    }

    @Override
    public void onTicketRowChecked(int ticketCount) {
        selectedTicketCount = ticketCount;
        validateTicketAndUserData();
    }

    private void validateTicketAndUserData() {
        // Example: one ticket checked with a visible invalid form leaves Next disabled. One ticket
        // checked with the form hidden enables Next whatever isFormValid holds. Zero tickets
        // checked always disables it.
        if ((!isFormValid && shareRecipientDetailsFragment.isVisible()) || (selectedTicketCount <= 0)) {
            btnNext.setTextColor(ColorUtils.setColorAlpha(getResources(), R.color.axsSdkSecondaryColor, UIConstants.ButtonSettings.BUTTON_DISABLED_ALPHA));
            btnNext.setOnClickListener(null);
        } else {
            btnNext.setTextColor(ColorUtils.getColor(getResources(), R.color.axsSdkSecondaryTextColor));
            btnNext.setOnClickListener(btnNextOnClickListener);
        }
    }

    /**
     * Sends only the order id and the ticket ids. The recipient details are collected on the next
     * screen.
     */
    private void gotoShareFormActivity() {

        Intent intent = new Intent(ShareTicketsActivity.this, ShareRecipientDetailsActivity.class);

        intent.putExtra("selectedOrder", order.getOrderId());

        if (ticketListFragment != null) {

            List<Long> selectedTicketIds = new ArrayList<>();

            List<Ticket> selectedTickets = ticketListFragment.getSelectedTickets();
            for (Ticket selectedTicket : selectedTickets) {
                selectedTicketIds.add(selectedTicket.getTicketId());
            }
        }

        intent.putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, (ArrayList<Long>) getSelectedTicketIds());
        startActivity(intent);
    }

    private void gotoShareConfirmationActivity() {
        Intent intent = new Intent(ShareTicketsActivity.this, ShareTicketsConfirmationActivity.class);
        intent.putExtra("selectedOrder", order.getOrderId());

        // Recipient extras are added only when the form fragment exists. Absent extras read back
        // as null on the confirmation screen.
        if(shareRecipientDetailsFragment != null) {
            intent.putExtra(UIConstants.UserDetails.FIRST_NAME, shareRecipientDetailsFragment.getFirstName());
            intent.putExtra(UIConstants.UserDetails.LAST_NAME, shareRecipientDetailsFragment.getLastName());
            intent.putExtra(UIConstants.UserDetails.EMAIL_ADDRESS, shareRecipientDetailsFragment.getEmail());
            intent.putExtra(UIConstants.UserDetails.ADDITIONAL_INFO, shareRecipientDetailsFragment.getMessage());
        }

        // The selection is read at click time, so the ticket checks current at that moment are
        // what get sent.
        intent.putExtra(UIConstants.ticket.SELECTED_TICKET_IDS, (ArrayList<Long>) getSelectedTicketIds());

        startActivity(intent);
    }

    /**
     * Builds an ArrayList, which the callers' ArrayList casts depend on. The list is empty when
     * the list fragment is absent.
     */
    public List<Long> getSelectedTicketIds() {
        List<Long> selectedTicketIds = new ArrayList<>();

        if(ticketListFragment != null){
            List<Ticket> selectedTickets = ticketListFragment.getSelectedTickets();
            for (Ticket selectedTicket : selectedTickets) {
                selectedTicketIds.add(selectedTicket.getTicketId());
            }
        }
        return selectedTicketIds;
    }

    private void prepareForTracking() {
        // Uses the order and tickets set earlier in onCreate.
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));

        if(tickets.size() > 2){
            //set pageviews data Form Page
            setTrackPageName("fs transfer seat options");
            setTrackPageType("fs transfer flow");
            getTrackContextDataOnLoad().put("events", "event163");
        }else{
            //set pageviews data List Page
            setTrackPageName("fs transfer options");
            setTrackPageType("fs transfer flow");
            getTrackContextDataOnLoad().put("events", "event160");
        }

        getTrackContextDataOnLoad().put("eVar34", "Transfer");
    }

}
