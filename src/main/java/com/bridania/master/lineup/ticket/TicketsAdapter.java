/*
 * Binds a TicketsActivity.TicketList to list rows that show each ticket's type name, reusing rows
 * through a view holder kept in the row tag. TicketsActivity replaces the data field directly and
 * then calls notifyDataSetChanged, so count and lookups read the current list.
 */
package com.bridania.master.lineup.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.model.Tickets;

public final class TicketsAdapter extends ListBaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Package-private so TicketsActivity can swap it, and it has to be non-null because getCount
     * reads it unchecked.
     */
    TicketsActivity.TicketList data;

    @Override
    public final Object getItem(int position) {
        return data.tickets.get(position);
    }

    public TicketsAdapter(final Context context, final TicketsActivity.TicketList data) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public final int getCount() {
        return data.tickets.size();
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are the ticket model ids, which TicketsActivity uses to look up the ticket url
        // on click.
        final Tickets tickets = data.tickets.get(position); 
        return tickets.getItemId();
    }

    @Override
    public final View getView(int position, final View row, final ViewGroup parent) {
        final ViewHolder holder;
        View local = row;
        
        if (row == null) {
        	local = inflater.inflate(R.layout.tickets_list_item, null);
        	// One holder per inflated row, so recycled rows skip the findViewById lookup.
        	holder = new ViewHolder(local);
        	local.setTag(holder);
        } else {
        	holder = (ViewHolder)local.getTag();
        }
        
        Tickets tickets = data.tickets.get(position);
        
        holder.description.setText(tickets.ticketTypeName);
        
        return local;
    }

    private static final class ViewHolder {
    	public final TextView description;
    	
    	public ViewHolder(View view) {
    		this.description = (TextView) view.findViewById(R.id.tickets_description);
    	}
    }
}
