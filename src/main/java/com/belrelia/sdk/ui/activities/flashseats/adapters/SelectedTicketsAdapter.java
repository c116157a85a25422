package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;

import java.util.List;

/**
 * The chosen tickets, one "Section, Row, Seat" line each.
 */
public class SelectedTicketsAdapter extends ArrayAdapter<Ticket> {

    public SelectedTicketsAdapter(Context context, List<Ticket> tickets) {
        super(context, android.R.layout.simple_list_item_1, tickets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Ticket ticket = getItem(position);
        view.setText(getContext().getString(R.string.selected_ticket_seat, ticket.getSection(), ticket.getRow(), ticket.getSeat()));
        return view;
    }
}
