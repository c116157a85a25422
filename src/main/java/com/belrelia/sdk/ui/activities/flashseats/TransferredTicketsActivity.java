/*
 * Lists the user's transferred tickets, grouped by order and recipient email and sorted by event
 * start time. onCreate binds the RecyclerView, builds ForwardedOrder entries from UserManager's
 * transfers and hands them to TransferredTicketsAdapter, then sets the analytics page names. When
 * the manager returns no transfers, a toast shows the events API error text instead of the list.
 */
package com.belrelia.sdk.ui.activities.flashseats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.ForwardedOrder;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.adapters.TransferredTicketsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransferredTicketsActivity extends FlashSeatsActivity {
    private RecyclerView transferredTicketsList;
    /**
     * Created for the first non-empty list. Later calls replace its items rather than creating a
     * new adapter.
     */
    private TransferredTicketsAdapter transferredTicketsListAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_seats_transferred_tickets);

        transferredTicketsList = (RecyclerView) findViewById(R.id.transferred_tickets_list);

        groupOrdersByEmail();

        prepareForTracking();
    }

    private void groupOrdersByEmail() {
        List<Order> orders = UserManager.getInstance().getMyTransfers();

        // An empty transfer list is reported with the API error text, and in that case the
        // no-events note in setUpListView is never reached.
        if (orders.size() == 0) {
            Toast.makeText(TransferredTicketsActivity.this, getBaseContext().getResources().getString(R.string.events_api_error), Toast.LENGTH_LONG).show();
        } else {
            List<ForwardedOrder> forwardedOrders = new ArrayList<>();

            for (Order order : orders) {
                // Tickets are grouped per order by recipient email: each distinct email yields one
                // ForwardedOrder, and its state and date come from the first ticket seen for that
                // email.
                List<String> forwardedEmails = new ArrayList<>();
                Iterable<Ticket> orderTickets = order.transferredTickets();
                for (Ticket t : orderTickets) {
                    String forwardedEmail = t.getForwardedEmail();
                    // Emails are matched with equals, so differing letter case creates separate
                    // entries and a null email forms its own group.
                    if (!forwardedEmails.contains(forwardedEmail)) {
                        forwardedEmails.add(forwardedEmail);
                        // Every entry built from the same order references that same Order object.
                        ForwardedOrder forwardedOrder = new ForwardedOrder();
                        forwardedOrder.setOrder(order);
                        forwardedOrder.setForwardedEmail(forwardedEmail);
                        forwardedOrder.setForwardedTicketState(t.getState());
                        forwardedOrder.setForwardedDate(t.getForwardedDate());
                        forwardedOrders.add(forwardedOrder);
                    }
                }
            }

            setUpListView(forwardedOrders);
        }
    }

    private void setUpListView(List<ForwardedOrder> forwardedOrders) {
        TextView noEventsNote = (TextView) findViewById(R.id.noEventsNote);

        // Sorts ascending by event start time. Collections.sort is stable, so entries with equal
        // start times keep the order in which they were built.
        Collections.sort(forwardedOrders, new Comparator<ForwardedOrder>() {
            @Override
            public int compare(ForwardedOrder arg1, ForwardedOrder arg2) {
                return arg1.getOrder().getEvent().getLocalStartDateTime().compareTo(arg2.getOrder().getEvent().getLocalStartDateTime());
            }
        });

        // The else branch is reached only when the orders held no transferred tickets, since an
        // empty orders list is handled before this method is called.
        if (forwardedOrders.size() > 0) {
            if (transferredTicketsListAdapter == null) {
                transferredTicketsListAdapter = new TransferredTicketsAdapter(TransferredTicketsAdapter.getAdapterItemList(forwardedOrders), TransferredTicketsActivity.this);
                transferredTicketsList.setAdapter(transferredTicketsListAdapter);
                layoutManager = new LinearLayoutManager(this);
                transferredTicketsList.setLayoutManager(layoutManager);
            } else {
                transferredTicketsListAdapter.setAdapterItems(TransferredTicketsAdapter.getAdapterItemList(forwardedOrders));
            }
        } else {
            if (noEventsNote != null) {
                noEventsNote.setVisibility(View.VISIBLE);
                noEventsNote.setText(Html.fromHtml(getResources().getString(R.string.note_fs_no_events)));
            }
        }
    }

    private void prepareForTracking() {
        setTrackPageName("fs transferred tickets");
        setTrackPageType("fs transfer flow");
    }
}
