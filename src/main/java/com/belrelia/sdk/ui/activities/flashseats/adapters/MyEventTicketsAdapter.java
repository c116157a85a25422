/*
 * Lists one order's tickets: a header row, at most one row for tickets still available, then one
 * row per listing holding the listed tickets that share a listing id. getAdapterItemList builds
 * these items and stores the order in a static field that click handling later reads for the order
 * id. It must run before any row is tapped, and the last call wins for every adapter instance.
 * Rows show section, row and ticket count. Tapping the available row opens TicketsDetailsActivity;
 * tapping a listed row opens ConfirmedListingActivity with that listing's id, section, row and
 * seat range.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.TicketsDetailsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.ConfirmedListingActivity;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.belrelia.sdk.ui.utilities.DrawableUtils;
import com.belrelia.sdk.ui.utilities.TicketUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyEventTicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these item types directly: type 1 gets the header layout, and types
     * 2 and 3 share the details layout and holder.
     */
    private static final int HEADER_VIEW = 1;
    private static final int EVENT_DETAIL_AVAILABLE_VIEW = 2;
    private static final int EVENT_DETAIL_LISTED_VIEW = 3;
    /**
     * Static and shared by all instances; set by getAdapterItemList and read only when a row is
     * tapped.
     */
    private static Order currentOrder;

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView section, row, quantity,quantityTitle;

        public CustomViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.section = (TextView) view.findViewById(R.id.event_details_section);
            this.row = (TextView) view.findViewById(R.id.event_details_row);
            this.quantity = (TextView) view.findViewById(R.id.eventdetails_quantity);
            this.quantityTitle = (TextView) view.findViewById(R.id.qty_title);
        }

        @Override
        public void onClick(View v) {
            final int adapterPosition = getAdapterPosition();
            // Reads the list as it is at tap time; header items never reach here because
            // CustomViewHolder is created only for non-header types.
            EventAdapterItem adapterItem = adapterItemList.get(adapterPosition);
            
            if (adapterItem != null && adapterItem.getType() == EVENT_DETAIL_AVAILABLE_VIEW) {
                adapterItem.getContent();
                Intent intent = new Intent(context, TicketsDetailsActivity.class);
                // The order id comes from the static order, not from the tapped item.
                intent.putExtra("selectedOrder", currentOrder.getOrderId());
                context.startActivity(intent);
            } else  if (adapterItem != null && adapterItem.getType() == EVENT_DETAIL_LISTED_VIEW) {
                List<Ticket> listedTickets = (List<Ticket>) adapterItem.getContent();

                // Groups are created only while adding a ticket, so each holds at least one; they
                // are keyed by listing id, so every ticket in a group shares the first one's id.
                Ticket firstTicket = listedTickets.get(0);

                Intent confirmedListingActivity = new Intent(context, ConfirmedListingActivity.class);
                confirmedListingActivity.putExtra("selectedOrder", currentOrder.getOrderId());
                confirmedListingActivity.putExtra("listingId", firstTicket.getListingId());
                // TicketUtils derives the section, row and seat range texts from the whole group.
                confirmedListingActivity.putExtra("section",TicketUtils.getSection(listedTickets,context));
                confirmedListingActivity.putExtra("row",TicketUtils.getRow(listedTickets,context));
                confirmedListingActivity.putExtra("seat",TicketUtils.getSeatRange(listedTickets));
                context.startActivity(confirmedListingActivity);
            }
        }
    }
    public class CustomHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView events_Header;

        public CustomHeaderViewHolder(View headerLayoutView) {
            super(headerLayoutView);
            this.events_Header = (TextView) headerLayoutView.findViewById(R.id.events_header);
        }
    }

    private List<EventAdapterItem> adapterItemList;
    private Context context;

    public MyEventTicketsAdapter(List<EventAdapterItem> eventAdapterItems, Context context) {
        this.context = context;
        this.adapterItemList = eventAdapterItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than the header, including 2 and 3, gets the details layout.
        if (viewType == HEADER_VIEW) {
            View headerLayoutView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.flash_seats_event_header_row, null);
            headerLayoutView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new CustomHeaderViewHolder(headerLayoutView);
        } else {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.flashseats_event_details_row, null);
            itemLayoutView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new CustomViewHolder(itemLayoutView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventAdapterItem eventAdapterItem = adapterItemList.get(position);
        if (holder instanceof CustomHeaderViewHolder) {
            CustomHeaderViewHolder headerViewHolder = (CustomHeaderViewHolder) holder;
            // Header content is the string resource added by getAdapterItemList.
            headerViewHolder.events_Header.setText(eventAdapterItem.getContent().toString());
        } else {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            // Content is a List of Ticket for both detail types; the unchecked cast assumes items
            // were built by getAdapterItemList.
            List<Ticket> ticketList = (List<Ticket>) adapterItemList.get(position).getContent();
            
            setUpSeatAndSections(ticketList, customViewHolder);

            // The shown quantity is the number of tickets in the row; three tickets show "3".
            String quantity = new Integer(ticketList.size()).toString();
            customViewHolder.quantity.setText(quantity);
            // Available rows show a primary-colored count over the non-listed icon; listed rows
            // show a white count over the listed icon.
            if (eventAdapterItem.getType() == EVENT_DETAIL_AVAILABLE_VIEW) {
                customViewHolder.quantityTitle.setText(context.getString(R.string.quantity));
                customViewHolder.quantity.setTextColor(ColorUtils.getColor(context.getResources(), R.color.axsSdkPrimaryColor));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    customViewHolder.quantity.setBackground(DrawableUtils.getDrawable(context.getResources(),R.drawable.ic_non_listed_tickets));
                } else {
                    customViewHolder.quantity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_non_listed_tickets));
                }
            } else if (eventAdapterItem.getType() == EVENT_DETAIL_LISTED_VIEW) {
                customViewHolder.quantityTitle.setText(context.getString(R.string.title_listed));
                customViewHolder.quantity.setTextColor(ColorUtils.getColor(context.getResources(),android.R.color.white));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    customViewHolder.quantity.setBackground(DrawableUtils.getDrawable(context.getResources(),R.drawable.ic_listed_tickets));
                } else {
                    customViewHolder.quantity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_listed_tickets));
                }
            }

            // Runs for both detail types and tints the background drawable's opaque pixels with
            // the primary color, keeping its shape (SRC_ATOP).
            customViewHolder.quantity.getBackground().setColorFilter(ColorUtils.getColor(context.getResources(),
                    R.color.axsSdkPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemCount() {
        return adapterItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        EventAdapterItem eventAdapterItem = adapterItemList.get(position);
        return eventAdapterItem.getType();
    }


    public static List<EventAdapterItem> getAdapterItemList(Order order) {
        // Overwrites the order shared with every existing adapter, so taps anywhere use the latest
        // order.
        currentOrder = order;
        List<EventAdapterItem> items = new ArrayList<EventAdapterItem>();
        // Reads the header string through the Settings singleton's context, so that context must
        // be set before this is called.
        Context context = Settings.getInstance().getContext();
        items.add(new EventAdapterItem(HEADER_VIEW, context.getResources().getString(R.string.header_tickets)));
        // The available row appears only when the order has available tickets; its content is the
        // Available-state ticket list.
        if (order.availableTickets().size() > 0) {
            items.add(new EventAdapterItem(EVENT_DETAIL_AVAILABLE_VIEW, order.getTickets(TicketState.Available)));
        }

        List<Ticket> listedTickets = order.getTickets(TicketState.Listed);
        // HashMap leaves the listing rows in no defined order. Listing ids 7, 9, 7 give two rows:
        // 7 with the first and third tickets, and 9 with the second.
        Map<Long, List<Ticket>> orderTicketListingMap = new HashMap<Long, List<Ticket>>(); //Group tickets based on listingId

        for (Ticket ticket : listedTickets) {
            List<Ticket> tickets = orderTicketListingMap.get(ticket.getListingId());
            if (tickets == null) {
                tickets = new ArrayList<Ticket>();
            }
            tickets.add(ticket);
            // Re-putting an existing list stores the same reference again and does not duplicate
            // it.
            orderTicketListingMap.put(ticket.getListingId(), tickets);
        }

        for (List<Ticket> value : orderTicketListingMap.values()) {
            items.add(new EventAdapterItem(EVENT_DETAIL_LISTED_VIEW, value));
        }


        return items;

    }

    /**
     * Walks the tickets comparing each with the one before it. Once any pair differs, the split
     * flag stays true: sections 101, 101, 102 show the split text. Otherwise the last value is
     * shown, and an empty list shows empty texts.
     */
    private void setUpSeatAndSections(List<Ticket> ticketList, CustomViewHolder customViewHolder) {
        Boolean isSplitSections = false;
        Boolean isSplitRows = false;
        String previousSectionId = "";
        String previousRow = "";

        for (Ticket ticket : ticketList) {
            String currentSectionId = String.valueOf(ticket.getSection());
            String currentRow = String.valueOf(ticket.getRow());
            isSplitSections = !previousSectionId.isEmpty() && !previousSectionId.equals(currentSectionId) ? true : isSplitSections;
            isSplitRows = !previousRow.isEmpty() && !previousRow.equals(currentRow) ? true : isSplitRows;
            previousSectionId = currentSectionId;
            previousRow = currentRow;
        }
        if (isSplitSections) {
            customViewHolder.section.setText(R.string.split_sections);
            // setTextSize(float) uses scaled pixels: 20sp for the split label and 25sp for a
            // single value, set on both paths because holders are recycled.
            customViewHolder.section.setTextSize(20);
        } else {
            customViewHolder.section.setText(previousSectionId);
            customViewHolder.section.setTextSize(25);
        }
        if (isSplitRows) {
            customViewHolder.row.setText(R.string.multiple);
            customViewHolder.row.setTextSize(20);
        } else {
            customViewHolder.row.setText(previousRow);
            customViewHolder.row.setTextSize(25);
        }
    }
}
