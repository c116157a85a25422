/*
 * Builds the list of tickets the user has transferred, one row per order and recipient email,
 * sorted by event start time. groupedOrdersByEmail reads the transfers from UserManager and
 * collapses each order's transferred tickets by forwarded email into ForwardedOrder entries.
 * setUpListView sorts those entries and hands them to a TransferredTicketsAdapter shown in a
 * RecyclerView. The adapter field outlives the view, so setUpListView either creates it or
 * refreshes its items and reattaches it.
 */
package com.belrelia.sdk.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Fragment to display the tickets the user has transferred.
 */
public class TransferredTicketsFragment extends Fragment
{
    private RecyclerView transferredTicketsList;

    private TransferredTicketsAdapter transferredTicketsListAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * Returns a new instance of the fragment
     *
     * @return new TransferredTicketsFragment instance
     */
    public static TransferredTicketsFragment newInstance()
    {
        return new TransferredTicketsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_transferred_tickets, container, false);
        transferredTicketsList = (RecyclerView) view.findViewById(R.id.transferredtickets_list);

        setUpListView();
        return view;
    }

    /**
     * Function returns one entry per transferred order and forwarded email.
     */
    private List<ForwardedOrder> groupedOrdersByEmail()
    {

        List<Order> transferredOrdersList = UserManager.getInstance().getMyTransfers();
        List<ForwardedOrder> myGroupedOrders = new ArrayList<ForwardedOrder>();

        // No transfers gives an empty list rather than null, which setUpListView relies on for its
        // size check.
        if  ( transferredOrdersList.size() == 0 )
        {
            return myGroupedOrders;
        }
        for ( Order order  : transferredOrdersList )
        {
           // The seen-email list is reset for each order, so the same email in two orders yields
           // two entries.
           List<String> allForwardedEmails = new ArrayList<String>();
           for (Ticket ticket : order.transferredTickets())
           {
                String email = ticket.getForwardedEmail();
                // Only the first ticket for each email creates an entry, so its state and
                // forwarded date stand for the group; tickets forwarded to a, a, b give two
                // entries, with a's values taken from the first a ticket.
                if  ( !allForwardedEmails.contains(email) )
                {
                    allForwardedEmails.add(email);
                    ForwardedOrder forwardedOrder = new ForwardedOrder();
                    forwardedOrder.setOrder(order);
                    forwardedOrder.setForwardedEmail(email);
                    forwardedOrder.setForwardedTicketState(ticket.getState());
                    forwardedOrder.setForwardedDate(ticket.getForwardedDate());
                    myGroupedOrders.add(forwardedOrder);
                }
            }
        }
        return myGroupedOrders;
    }





    /**
     * Function used to set up the list view
     */
    public void setUpListView()
    {
        // Sorting is ascending by the event's local start date and time, so the soonest event
        // comes first; Collections.sort is stable, so entries of the same event keep their grouped
        // order.
        List<ForwardedOrder> myGroupedOrders = groupedOrdersByEmail();
        Collections.sort(myGroupedOrders, new Comparator<ForwardedOrder>()
        {
            @Override
            public int compare(ForwardedOrder o1, ForwardedOrder o2)
            {

                return o1.getOrder().getEvent().getLocalStartDateTime().compareTo(o2.getOrder().getEvent().getLocalStartDateTime());
            }
        });


        // With no entries nothing is touched, so the adapter and the list keep whatever they held
        // before.
        if ( myGroupedOrders.size() > 0)
        {
            // The adapter is created once. Later calls replace the items and attach it to a rebuilt list view.
            if (transferredTicketsListAdapter == null)
            {
                transferredTicketsListAdapter = new TransferredTicketsAdapter(TransferredTicketsAdapter.getAdapterItemList(myGroupedOrders), getActivity());
                transferredTicketsList.setAdapter(transferredTicketsListAdapter);
                // A RecyclerView shows nothing without a layout manager, so one is set together
                // with the adapter.
                layoutManager = new LinearLayoutManager(getActivity());
                transferredTicketsList.setLayoutManager(layoutManager);
            } else
            {
                transferredTicketsListAdapter.setAdapterItems(TransferredTicketsAdapter.getAdapterItemList(myGroupedOrders));
                // The identity check avoids resetting the adapter and layout manager, and with
                // them the scroll position, when this RecyclerView already shows the adapter.
                if (transferredTicketsList.getAdapter() != transferredTicketsListAdapter)
                {
                    transferredTicketsList.setAdapter(transferredTicketsListAdapter);
                    layoutManager = new LinearLayoutManager(getActivity());
                    transferredTicketsList.setLayoutManager(layoutManager);
                }
            }
        }
    }

}
