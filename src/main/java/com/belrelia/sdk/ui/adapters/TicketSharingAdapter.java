/*
 * Lists tickets so the user can pick which to share, and keeps the picks in selectedTickets. A tap
 * on a row and a tap on its checkbox both go through selectTicketForSharing. That method alerts
 * for tickets that can neither be sent nor were forwarded, deselects picked tickets and adds
 * sendable ones. onBindViewHolder draws the checkbox from the selection unless the barcode status
 * swaps in a received or pending icon, and it shows the recipient for forwarded tickets. Callers
 * read the picks through getSelectedTickets.
 */
package com.belrelia.sdk.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.enums.BarcodeStatus;
import com.belrelia.sdk.core.models.Ticket;
import com.belrelia.sdk.ui.R;

import java.util.ArrayList;

public class TicketSharingAdapter extends RecyclerView.Adapter<TicketSharingAdapter.CustomViewHolder>
{

    private final ArrayList<Ticket> tickets;
    private final Context context;
    /**
     * Matched with contains and indexOf, so membership uses Ticket's equals. A ticket enters this
     * list only when it is sendable.
     */
    private ArrayList<Ticket> selectedTickets = new ArrayList<>();

    public TicketSharingAdapter(Context context, ArrayList<Ticket> values)
    {
        this.tickets = values;
        this.context = context;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        LinearLayout parentLayout;
        LinearLayout sentToLayout;
        ImageView ticket_selection;
        TextView section;
        TextView row;
        TextView seat;
        TextView status;
        TextView sentTo;

        public CustomViewHolder(View view)
        {
            super(view);
            view.setOnClickListener(this);
            sentToLayout = (LinearLayout) view.findViewById(R.id.share_ticket_sent_to);
            ticket_selection = (ImageView) view.findViewById(R.id.ticket_selection);
            section = (TextView) view.findViewById(R.id.section);
            row = (TextView) view.findViewById(R.id.row);
            seat = (TextView) view.findViewById(R.id.seat);
            status = (TextView) view.findViewById(R.id.status);
            sentTo = (TextView) view.findViewById(R.id.share_ticket_sent_to_text);
        }

        @Override
        public void onClick(View view)
        {
            int position = getAdapterPosition();
            Ticket ticket = tickets.get(position);
            // Row taps and checkbox taps share the same selection logic.
            selectTicketForSharing(this,ticket);
        }

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_ticket_row, parent, false);
            return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder viewHolder, int position)
    {
            final Ticket currentTikcet = tickets.get(position);

            int status = currentTikcet.getBarcodeStatusId();
            // Starts from the checked or empty checkbox according to current selection.
            int ticketIcon = selectedTickets.contains(currentTikcet)
                    ? R.drawable.ic_checkbox_blue : R.drawable.ic_empty_checkbox_blue;

            // Reset on every bind so a recycled holder does not keep a previous forwarded ticket's
            // recipient line.
            viewHolder.sentToLayout.setVisibility(View.GONE);

            // Status ids are compared with enum ordinals, so their numbering must follow
            // BarcodeStatus declaration order. Received and forwarded icons replace the checkbox
            // whatever the selection.
            if (status == BarcodeStatus.Received.ordinal())
            {
                ticketIcon = R.drawable.ic_ticket_received;
            } else if (status == BarcodeStatus.Forwarded.ordinal())
            {
                ticketIcon = R.drawable.ic_ticket_pending;
                viewHolder.sentToLayout.setVisibility(View.VISIBLE);
                // The localized template receives first name, last name and email in that order.
                String sentText = context.getResources().getString(R.string.note_ticket_sent_to);
                viewHolder.sentTo.setText(String.format(sentText,
                        currentTikcet.getBarcodeForwardedFirstName(),
                        currentTikcet.getBarcodeForwardedLastName(),
                        currentTikcet.getBarcodeForwardedEmail()));
            }

            viewHolder.ticket_selection.setImageResource(ticketIcon);
            viewHolder.section.setText(currentTikcet.getSeatSection());
            viewHolder.row.setText(currentTikcet.getSeatRow());
            viewHolder.seat.setText(currentTikcet.getSeatNumber());
            viewHolder.status.setText(currentTikcet.getBarcodeStatus());

            // A new listener on each bind captures this ticket, so the checkbox always acts on the
            // ticket currently shown.
            viewHolder.ticket_selection.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    selectTicketForSharing(viewHolder, currentTikcet);
                }
            });
    }

    @Override
    public int getItemCount()
    {
        return (tickets != null) ? tickets.size() : 0;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's changes alter the selection
     * directly.
     */
    public ArrayList<Ticket> getSelectedTickets()
    {
        return selectedTickets;
    }


    private boolean isTicketSendable(Ticket ticket)
    {
        boolean result = false;
        int status = ticket.getBarcodeStatusId();
        // All four must hold: forwarding is allowed, the status is Available, no original customer
        // name is recorded, and a fulfillment id is present.
        if (( ticket.getForwardAllowed() && status == BarcodeStatus.Available.ordinal())
                && ticket.getBarcodeOriginalCustomerName() == null
                && ticket.getFulfillmentId() != null)
        {
            result = true;
        }
        return result;
    }

    private boolean wasTicketForwarded(Ticket ticket)
    {
        boolean result = false;
        int status = ticket.getBarcodeStatusId();
        // Forwarded and Received both count as already sent on.
        if (status == BarcodeStatus.Forwarded.ordinal() ||
                status == BarcodeStatus.Received.ordinal())
        {
            result = true;
        }
        return result;
    }

    private void selectTicketForSharing(CustomViewHolder viewHolder, Ticket ticket)
    {
        // The alert is shown only for tickets that are neither sendable nor already forwarded or
        // received.
        if (!isTicketSendable(ticket) && !wasTicketForwarded(ticket))
        {
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(context.getResources().getString(R.string.title_can_not_forward_message_alert))
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.title_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // do nothing
                        }
                    }
                    )
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            return;
        }

        if (selectedTickets.contains(ticket))
        {
            // Removal is by index, found through Ticket's equals.
            int pos = selectedTickets.indexOf(ticket);
            selectedTickets.remove(pos);
            viewHolder.ticket_selection.setImageResource(R.drawable.ic_empty_checkbox_blue);

        } else if (isTicketSendable(ticket))
        {
            // Reached only for unselected tickets. A forwarded or received ticket passes the first
            // check but is not sendable, so tapping it changes nothing.
            selectedTickets.add(ticket);
            viewHolder.ticket_selection.setImageResource(R.drawable.ic_checkbox_blue);
        }
    }


}
