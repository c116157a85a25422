/*
 * Final review step of the ticket-share flow. It shows the recipient's name, email and message and
 * the selected tickets taken from intent extras, and on confirm sends the transfer through
 * UserManager. On success it records analytics, shows a success alert, marks each transferred
 * ticket Forwarded with the recipient details and the current date, and saves the tickets to the
 * cache. On failure it shows a failure alert. Pressing OK on either alert returns to
 * MyEventsActivity after a three-second delay.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.events.flashseats.OnTicketTransferListener;
import com.belrelia.sdk.core.managers.flashseats.CacheManager;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.core.models.flashseats.TicketRecipient;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.UIConstants;
import com.belrelia.sdk.ui.activities.flashseats.adapters.SelectedTicketsAdapter;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareTicketsConfirmationActivity extends FlashSeatsActivity {

    /**
     * Filled from the intent near the end of onCreate. The confirm handler reads it only on click,
     * after onCreate has finished, and the tracking methods read it too.
     */
    List<Long> selectedTicketIds;
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_share_confirmation);

        TextView name = (TextView) findViewById(R.id.txt_name);
        TextView email = (TextView) findViewById(R.id.txt_email_address);
        TextView message = (TextView) findViewById(R.id.txt_message);
        ListView ticketListView = (ListView) findViewById(R.id.tickets_list);

        final String firstName = getIntent().getStringExtra(UIConstants.UserDetails.FIRST_NAME);
        final String lastName = getIntent().getStringExtra(UIConstants.UserDetails.LAST_NAME);

        if(name != null){
            // String.format renders a missing name as the text "null".
            name.setText(String.format("%s %s", firstName, lastName));
        }

        final String emailAddress = getIntent().getStringExtra(UIConstants.UserDetails.EMAIL_ADDRESS);

        if(email != null){
            email.setText(emailAddress);
        }

        final String messageStr = getIntent().getStringExtra(UIConstants.UserDetails.ADDITIONAL_INFO);

        if(message != null){
            message.setText(messageStr);
        }

        Button btnConfirm = (Button)findViewById(R.id.btnConfirm);

        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing when no ticket ids were passed in.
                    if(selectedTicketIds != null && selectedTicketIds.size()>0) {

                        // Double-brace initialisation: an anonymous subclass of TicketRecipient
                        // whose initializer copies the captured final values.
                        final TicketRecipient ticketRecipient = new TicketRecipient() {{
                            setEmailAddress(emailAddress);
                            setFirstName(firstName);
                            setLastName(lastName);
                            setMessage(messageStr);
                        }};

                        // Blocks user interaction while the transfer runs. Both callbacks hide the
                        // progress bar again.
                        showProgressBarWithOutUserInteraction(R.id.progress_bar);

                        UserManager.getInstance().transferTickets(selectedTicketIds, ticketRecipient, new OnTicketTransferListener() {
                            @Override
                            public void onTransferComplete() {

                                performPostTransferTracking();

                                hideProgressBarWithInteraction(R.id.progress_bar);

                                String title = getBaseContext().getResources().getString(R.string.ticket_transfer_confirmation_header_success);
                                // The format receives the ticket count and then the email, for
                                // example 3 and the entered address.
                                String message = String.format(getBaseContext().getResources().getString(R.string.ticket_transfer_confirmation_body_success), selectedTicketIds.size(), emailAddress);
                                showAlert(title, message);

                                // Updates the local ticket objects with the recipient details, the
                                // current date and the Forwarded state.
                                List<Ticket> tickets = UserManager.getInstance().getTickets(selectedTicketIds);
                                for (Ticket ticket : tickets) {
                                    ticket.setForwardedDate(new Date());
                                    ticket.setForwardedEmail(ticketRecipient.getEmailAddress());
                                    ticket.setForwardedFirstName(ticketRecipient.getFirstName());
                                    ticket.setForwardedLastName(ticketRecipient.getLastName());
                                    ticket.setForwardedMessage(ticketRecipient.getMessage());
                                    ticket.setState(TicketState.Forwarded);
                                    CacheManager.getInstance().saveTicketData(tickets);

                                }

                            }

                            @Override
                            public void onTransferFailed(Exception ex) {
                                hideProgressBarWithInteraction(R.id.progress_bar);

                                String title = getBaseContext().getResources().getString(R.string.ticket_transfer_confirmation_header_failed);
                                String message = String.format(getBaseContext().getResources().getString(R.string.ticket_transfer_confirmation_body_failed), emailAddress);
                                showAlert(title, message);
                            }
                        });
                    }
                }
            });
        }

        // Defaults to 0 when the extra is missing. The order is dereferenced right away, so the
        // caller must pass a valid id.
        long orderId = getIntent().getLongExtra("selectedOrder", 0);
        order = UserManager.getInstance().getOrder(orderId);
        Event event = order.getEvent();

        EventDetailsFragment fragment = (EventDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);

        if(fragment != null) {
            fragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), false);
        }

        selectedTicketIds = (List<Long>)getIntent().getSerializableExtra(UIConstants.ticket.SELECTED_TICKET_IDS);

        List<Ticket> selectedTickets = new ArrayList<>();
        // For each selected id, scans every ticket in the order, in any state. The result keeps
        // the order of selectedTicketIds, and ids with no matching ticket are left out.
        for (Long ticketId : selectedTicketIds) {
            for (Ticket ticket : order.getTickets()) {
                if(ticket.getTicketId() == ticketId){
                    selectedTickets.add(ticket);
                }
            }
        }

        SelectedTicketsAdapter adapter = new SelectedTicketsAdapter(this, selectedTickets);
        if(ticketListView != null)
            ticketListView.setAdapter(adapter);

        TextView shareStepThreeLabel = (TextView) findViewById(R.id.lbl_share_step_three);
        if (shareStepThreeLabel != null) {
            shareStepThreeLabel.setText(Html.fromHtml(getResources().getString(R.string.share_step_three)));
        }

        prepareForTracking();
    }

    private void gotoEventsView() {
        Intent intent = new Intent(getApplicationContext(), MyEventsActivity.class);
        // If MyEventsActivity is already in the back stack, the activities above it are cleared.
        // finish() also closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showAlert(String title, String message) {

        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The Handler is created in a dialog click callback, so the navigation runs on
                    // that thread 3000 ms after OK is pressed.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoEventsView();
                        }
                    }, 3000);

                }
            }).show();
    }

    private void prepareForTracking() {
        //set pageviews data
        setTrackPageName("fs transfer review");
        setTrackPageType("fs transfer flow");

        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(order.getEvent()));
        getTrackContextDataOnLoad().put("events", "event161");
        // eVar41 and prop31 both receive the ids joined with commas, for example "101,102".
        getTrackContextDataOnLoad().put("eVar41", TextUtils.join(",",selectedTicketIds));
        getTrackContextDataOnLoad().put("prop31", TextUtils.join(",",selectedTicketIds));
    }

    private void performPostTransferTracking(){
        //This tracking is supposed to happen after transfer is successful
        Map<String, String> contextData = new HashMap<String, String>();
        // For example, 3 transferred tickets produce "event135,event142=3".
        contextData.put("events", String.format("event135,event142=%d", selectedTicketIds.size()));
        contextData.put("eVar41", TextUtils.join(",",selectedTicketIds));
        contextData.put("prop31", TextUtils.join(",",selectedTicketIds));

        // Reuses the page name set in prepareForTracking, with its own context map instead of the
        // on-load data.
        AnalyticsManager.getInstance().trackPageView(getTrackPageName(), contextData);
    }

}
