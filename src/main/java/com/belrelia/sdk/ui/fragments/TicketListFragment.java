package com.belrelia.sdk.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.adapters.TicketListAdapter;
import com.belrelia.sdk.ui.listeners.OnTicketListCheckedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tickets the user can pick from, as chips in a row or as a checkbox list. Selection
 * changes go to the host activity when it is an OnTicketListCheckedListener.
 */
public class TicketListFragment extends Fragment {

    private RecyclerView ticketList;
    private TicketListAdapter adapter;
    private boolean ticketSelectionEnabled = true;
    private boolean canShowHorizontalLayout = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_list, container, false);
        ticketList = (RecyclerView) view.findViewById(R.id.ticket_list);
        return view;
    }

    /** Shows the order's available tickets. */
    public void setOrderId(long orderId) {
        setTickets(UserManager.getInstance().getOrder(orderId).getTickets(TicketState.Available));
    }

    public void setTickets(List<Ticket> tickets) {
        List<Ticket> shown = new ArrayList<>(tickets);
        adapter = canShowHorizontalLayout ? new TicketListAdapter(getActivity(), shown, true) : new TicketListAdapter(getActivity(), shown);
        adapter.setTicketSelectionEnabled(ticketSelectionEnabled);
        if (getActivity() instanceof OnTicketListCheckedListener) {
            adapter.setOnTicketListCheckedListener((OnTicketListCheckedListener) getActivity());
        }
        ticketList.setLayoutManager(new LinearLayoutManager(getActivity(),
                canShowHorizontalLayout ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        ticketList.setAdapter(adapter);
    }

    public void setTicketSelectionEnabled(boolean enabled) {
        this.ticketSelectionEnabled = enabled;
        if (adapter != null) {
            adapter.setTicketSelectionEnabled(enabled);
            adapter.notifyDataSetChanged();
        }
    }

    public void setCanShowHorizontalLayout(boolean canShowHorizontalLayout) {
        this.canShowHorizontalLayout = canShowHorizontalLayout;
    }

    public List<Ticket> getSelectedTickets() {
        return adapter == null ? new ArrayList<Ticket>() : adapter.getSelectedTickets();
    }
}
