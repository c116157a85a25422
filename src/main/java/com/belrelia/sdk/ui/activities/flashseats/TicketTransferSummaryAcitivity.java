/*
 * Shows the summary of one ticket transfer to a single recipient. It rebuilds a ForwardedOrder
 * from JSON passed in the launching intent, lists its transferred tickets in seat order, and fills
 * the header, event details and recipient fields. It also offers a recall, which sends one request
 * per ticket through UserManager. The screen returns to MyEventsActivity only after every request
 * has reported completion, tracked by a counter shared by all callbacks. Analytics page data is
 * set last, from the same sorted list.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.analytics.AnalyticsUtils;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.events.flashseats.OnRecallTicketListener;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.ForwardedOrder;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.adapters.SelectedTicketsAdapter;
import com.belrelia.sdk.ui.fragments.EventDetailsFragment;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TicketTransferSummaryAcitivity extends FlashSeatsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashseat_transfer_summary_acitivity);

        // Without the selectedOrder extra nothing is set up, so the layout keeps its default
        // contents.
        if (getIntent().getStringExtra("selectedOrder") != null) {
            ForwardedOrder selectedOrder = new Gson().fromJson(getIntent().getStringExtra("selectedOrder"), ForwardedOrder.class);
            setUpUserInterface(selectedOrder);
        }
    }

    /**
     * Builds the whole screen from one order. The sorted list built here is shared by the adapter,
     * the recipient fields, the recall action and the analytics data, so all of them see the
     * tickets in the same order.
     */
    private void setUpUserInterface(final ForwardedOrder selectedOrder) {
        final Event event = selectedOrder.getOrder().getEvent();

        Set<Ticket> tickets = selectedOrder.getTransferedTicketsForEmail();

        // The set is copied into a list because it has to be sorted and indexed.
        final List<Ticket> ticketsList = new ArrayList<>();

        ticketsList.addAll(tickets);

        // Orders tickets by section, then row, then seat, so the list reads in seating order and
        // index 0 is the lowest seat. A null section or row throws here; tickets with no seat
        // sort after all others.
        Collections.sort(ticketsList, new Comparator<Ticket>() {
            public int compare(Ticket left, Ticket right) {
                int diff = left.getSection().compareTo(right.getSection());

                if (diff == 0) {
                    diff = left.getRow().compareTo(right.getRow());
                    if (diff == 0) {
                        if (left.getSeat() == null || right.getSeat() == null) {
                            return left.getSeat() == null ? (right.getSeat() == null ? 0 : 1) : -1;
                        }
                        diff = left.getSeat().compareTo(right.getSeat());
                    }
                }

                return diff;
            }
        });

        TextView date_header = (TextView) findViewById(R.id.date_header);
        // The header starts with the pending wording and is replaced only when the state is
        // Received.
        date_header.setText(getResources().getString(R.string.fs_pending_transferred));

        if ((selectedOrder.getForwardedTicketState() == TicketState.Received)) {
            if (selectedOrder.getForwardedDate() != null) {
                // The pattern gives a short month name, the day without padding and a four-digit
                // year, formatted in the default locale and appended after the transferred title
                // with one space.
                String pattern = "MMM d, yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(selectedOrder.getForwardedDate());
                date_header.setText(getResources().getString(R.string.fs_transferred_tickets) + " " + date);
            } else {
                date_header.setText(getResources().getString(R.string.fs_transferred));
            }
        }

        ListView listTickets = (ListView) findViewById(com.belrelia.sdk.ui.R.id.tickets_list);

        SelectedTicketsAdapter adapter = new SelectedTicketsAdapter(TicketTransferSummaryAcitivity.this, ticketsList);
        listTickets.setAdapter(adapter);

        EventDetailsFragment eventDetailsFragment = (EventDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.event_details_fragment);

        if (eventDetailsFragment != null) {
            // The same Received check drives the header text, this flag for the event fragment and
            // the visibility of the recall button.
            boolean transferReceived = selectedOrder.getForwardedTicketState() == TicketState.Received;
            eventDetailsFragment.setEventData(event.getName(), event.getVenueName(), event.getLocalStartDateTime(), event.getTimeZoneAbbr(), transferReceived);
        }

        // The recipient's email, name and message are read from the first sorted ticket only.
        // get(0) requires the ticket set to hold at least one ticket.
        Ticket selectedTicket = ticketsList.get(0);
        TextView emailAddress = (TextView) findViewById(R.id.txt_email_address);
        final ForwardedOrder finalSelectedOrder = selectedOrder;
        emailAddress.setText(selectedTicket.getForwardedEmail());

        TextView txtName = (TextView) findViewById(R.id.txt_name);
        // If either name part is null, String.format writes the text null in its place.
        txtName.setText(String.format("%s %s", selectedTicket.getForwardedFirstName(), selectedTicket.getForwardedLastName()));

        TextView txtMessage = (TextView) findViewById(R.id.txt_message);
        txtMessage.setText(selectedTicket.getForwardedMessage());

        Button btnRecall = (Button)findViewById(R.id.btnRecall);
        btnRecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder resendBarcodeDialogueBox = new AlertDialog.Builder(TicketTransferSummaryAcitivity.this);
                resendBarcodeDialogueBox.setTitle("Are you sure?");
                // The dialog names the order's forwarded email, while the email field above shows
                // the first ticket's forwarded email.
                resendBarcodeDialogueBox.setMessage(String.format("You are recalling tickets from %s", finalSelectedOrder.getForwardedEmail()));
                // Not cancelable, so the dialog closes only through one of its two buttons, and
                // Cancel just dismisses it.
                resendBarcodeDialogueBox.setCancelable(false);

                resendBarcodeDialogueBox.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                resendBarcodeDialogueBox.setPositiveButton("Yes, I'm sure",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming recalls every ticket in the sorted list, not only the
                                // one whose details are shown.
                                perfromTicketRecall(ticketsList);
                            }
                        });

                resendBarcodeDialogueBox.setIcon(R.drawable.axs_default);
                resendBarcodeDialogueBox.show();
            }
        });

        // Recall is offered only while the transfer has not been received.
        if (selectedOrder.getForwardedTicketState() == TicketState.Received) {
            btnRecall.setVisibility(android.view.View.GONE);
        } else {
            btnRecall.setVisibility(android.view.View.VISIBLE);
        }

        prepareForTracking(event, ticketsList);
    }

    /**
     * Starts one recall request per ticket, keyed by the ticket's forwarded action id as a decimal
     * string. The loop does not wait, so callbacks may arrive in any order. Only completions
     * advance the shared counter. A failure shows its message in a toast and is not counted, so a
     * single failure keeps this screen open.
     */
    private void perfromTicketRecall(final List<Ticket> tickets) {
        final AtomicInteger counter = new AtomicInteger();

        for (Ticket ticket : tickets) {
            String forwardedId = Long.toString(ticket.getForwardedActionId());

            UserManager.getInstance().recallTransferTicket(forwardedId, new OnRecallTicketListener() {
                @Override
                public void onRecallComplete() {
                    finishRecall(tickets, counter);
                }

                @Override
                public void onRecallFailed(Exception e) {
                    Toast.makeText(TicketTransferSummaryAcitivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Counts one completion. The call that brings the count to the list size, e.g. the third of
     * three, opens MyEventsActivity with CLEAR_TOP, which removes activities above an existing
     * MyEventsActivity in the task, and then finishes this screen.
     */
    private void finishRecall(final List<Ticket> tickets, final AtomicInteger counter) {
        if (counter.incrementAndGet() == tickets.size()) {
            Intent intent = new Intent(getApplicationContext(), MyEventsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Records the page name, page type and event context data. The ticket ids are comma-joined
     * into two keys, e.g. ids 11 and 12 give "11,12".
     */
    private void prepareForTracking(Event event, List<Ticket> tickets) {
        setTrackPageName("fs transfer summary");
        setTrackPageType("fs transfer flow");
        getTrackContextDataOnLoad().putAll(AnalyticsUtils.contextDataForEvent(event));
        getTrackContextDataOnLoad().put("eVar41", TextUtils.join(",",selectedTicketIds(tickets)));
        getTrackContextDataOnLoad().put("prop31", TextUtils.join(",",selectedTicketIds(tickets)));
    }

    /**
     * Returns ids in the order of the given list, so with the sorted list the analytics string
     * follows seat order.
     */
    public List<Long> selectedTicketIds(List<Ticket> tickets) {
        List<Long> selectedIds = new ArrayList<>();

        for (Ticket ticket : tickets) {
            selectedIds.add(ticket.getTicketId());
        }
        return selectedIds;
    }
}
