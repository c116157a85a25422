/*
 * Shows a list of tickets in a RecyclerView and lets the user pick some of them, in one of two
 * layouts chosen at construction. The vertical layout puts a header row first, then one row per
 * ticket showing row, section and seat with a checkbox. The horizontal layout puts an "all" entry
 * first, then one seat bubble per ticket. Each entry is wrapped in a RecyclerViewRow that holds
 * its selection flag, so selection lives in the rows list rather than in the recycled views. Taps
 * flip those flags through the holders and report the new selected count to an optional listener,
 * and getSelectedTickets reads the flags back as Ticket objects.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.adapters.RecyclerViewRow;
import com.belrelia.sdk.ui.enums.RecyclerViewRowType;
import com.belrelia.sdk.ui.listeners.OnTicketListCheckedListener;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.belrelia.sdk.ui.utilities.DrawableUtils;
import com.belrelia.sdk.ui.utilities.UnitUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = TicketListAdapter.class.getSimpleName();

    private OnTicketListCheckedListener onTicketListCheckedListener;
    /**
     * When false, ticket rows hide their checkbox and attached row views are disabled; the flag is
     * read at bind and attach time, so it only affects rows bound or attached after a change.
     */
    private boolean ticketSelectionEnabled = true;
    /**
     * One entry per visible position: index 0 is the header (vertical) or the "all" entry
     * (horizontal), and positions 1..n hold the Tickets in input order; the holders index into
     * this list directly.
     */
    private List<RecyclerViewRow> rows;
    /**
     * Fixed at construction; it picks the holder type, how rows are built and how selections are
     * read back.
     */
    private boolean isHorizontalLayout = false;
    /**
     * Used by the holders to resolve drawables and colours, and by the horizontal builder for the
     * "all" label.
     */
    private final Context context;


    /**
     * Vertical mode. Rows are built before context is assigned, which works only because the
     * vertical builder never reads context.
     */
    public TicketListAdapter(Context context,List<Ticket> tickets)
    {
        this.rows = getRowsFromTicketModels(tickets);
        this.context = context;
    }

    /**
     * Horizontal mode when the flag is true. Context must be assigned before the rows are built,
     * because the horizontal builder reads the first entry's label from context resources;
     * reversing the two assignments gives a NullPointerException.
     */
    public TicketListAdapter(Context context, List<Ticket> tickets, boolean isHorizontalLayout)
    {
        this.isHorizontalLayout = isHorizontalLayout;
        this.context = context;
        this.rows = getHorizontalRowsFromTicketModels(tickets);
    }

    /**
     * Optional; when set, it receives the selected-ticket count after each tap.
     */
    public void setOnTicketListCheckedListener(OnTicketListCheckedListener onTicketListCheckedListener) {
        this.onTicketListCheckedListener = onTicketListCheckedListener;
    }

    public void setTicketSelectionEnabled(boolean enabled)
    {
        this.ticketSelectionEnabled = enabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh;

        if (!isHorizontalLayout)
        {
            View v;

            if (viewType == RecyclerViewRowType.HEADER.ordinal())
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tickets_header, parent, false);
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dpToPx(26)));
            }
            else
            {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tickets_row, parent, false);
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dpToPx(50)));
            }

            vh = new ItemViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_ticket_row, parent, false);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UnitUtils.dpToPx(80)));
            vh = new HorizontalItemViewHolder(v);
        }

        return vh;
    }

    /**
     * There are three cases. A vertical header only hides its checkbox spacer when selection is
     * off. A vertical ticket row gets its texts, its position stored for onClick, and its
     * checkbox. A horizontal entry gets its seat text and selected look. setSelectedState takes
     * true to mean the unselected look, so the stored flag is negated here: a selected row passes
     * false and shows as checked.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // populate ticket data
        if (isHeaderOrFooter(rows.get(position)) && holder instanceof ItemViewHolder && !this.ticketSelectionEnabled)
        {
            ((ItemViewHolder) holder).checkboxPadding.setVisibility(View.GONE);
        }
        else if (!isHeaderOrFooter(rows.get(position)) && holder instanceof ItemViewHolder)
        {
            // The cast holds in vertical mode because every non-header row is built from a Ticket.
            Ticket ticket = (Ticket) rows.get(position).getRowData();
            ((ItemViewHolder)holder).rowText.setText(ticket.getRow());
            ((ItemViewHolder)holder).sectionText.setText(ticket.getSection());
            ((ItemViewHolder)holder).seatText.setText(ticket.getSeat());
            ((ItemViewHolder)holder).index = position;

            if (!this.ticketSelectionEnabled)
            {
                ((ItemViewHolder)holder).checkboxImage.setVisibility(View.GONE);
            }
            else
            {
                ((ItemViewHolder)holder).setSelectedState((!rows.get(position).isSelected()));
            }
        }
        else if (holder instanceof HorizontalItemViewHolder)
        {
            // The entry at position 0 carries the "all" label String rather than a Ticket, so only
            // later positions are cast and given a seat text.
            if (position > 0)
            {
                Ticket ticket = (Ticket) rows.get(position).getRowData();
                ((HorizontalItemViewHolder)holder).seatText.setText(ticket.getSeat());
            }

            ((HorizontalItemViewHolder)holder).index = position;
            ((HorizontalItemViewHolder)holder).setSelectedState((!rows.get(position).isSelected()));
        }
    }

    /**
     * In horizontal mode the count is the tickets plus the "all" entry, with no header.
     */
    @Override
    public int getItemCount() {
        // number of ticket rows + header (+ footer)
        return rows != null ? rows.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the enum ordinal, which onCreateViewHolder compares with HEADER's ordinal.
        return rows.get(position).getType().ordinal();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // A disabled view does not run its click listener, so taps are ignored while selection is
        // off.
        holder.itemView.setEnabled(ticketSelectionEnabled);
    }

    /**
     * Rebuilds rows through the vertical builder, which makes new RecyclerViewRow objects and so
     * drops every earlier selection flag, then redraws the whole list.
     */
    public void setTickets(List<Ticket> tickets)
    {
        this.rows = getRowsFromTicketModels(tickets);
        notifyDataSetChanged();
    }

    /**
     * Used by the horizontal holder after each tap to rebind every entry, since one tap can change
     * how other entries look.
     */
    private void setRows(List<RecyclerViewRow> rows)
    {
        this.rows = rows;
        notifyDataSetChanged();
    }

    private boolean isHeaderOrFooter(RecyclerViewRow row)
    {
        return (row.getType() == RecyclerViewRowType.HEADER
                || row.getType() == RecyclerViewRowType.FOOTER);
    }

    /**
     * Produces [header, ticket1, ..., ticketN] and also assigns it to the rows field before
     * returning it. Each row is an anonymous RecyclerViewRow subclass set up in an instance
     * initializer. An empty list yields only the header, and a null list throws at the loop.
     */
    private List<RecyclerViewRow> getRowsFromTicketModels(List<Ticket> tickets)
    {
        rows = new ArrayList<>();
        rows.add(new RecyclerViewRow()
        {{
            this.setType(RecyclerViewRowType.HEADER);
        }});

        for (final Ticket ticket : tickets)
        {
            rows.add(new RecyclerViewRow()
            {{
                this.setRowData(ticket);
                this.setType(RecyclerViewRowType.ROW);
            }});
        }

        return rows;
    }

    /**
     * Same shape as the vertical builder, but the first entry is a ROW whose data is the txt_all
     * string, so it binds like a seat; selecting it stands for every ticket. Three tickets give
     * four entries: [all, t1, t2, t3].
     */
    private List<RecyclerViewRow> getHorizontalRowsFromTicketModels(List<Ticket> tickets)
    {
        rows = new ArrayList<>();
        rows.add(new RecyclerViewRow()
        {{
            this.setType(RecyclerViewRowType.ROW);
            this.setRowData(context.getResources().getString(R.string.txt_all));

        }});

        for (final Ticket ticket : tickets)
        {
            rows.add(new RecyclerViewRow()
            {{
                this.setRowData(ticket);
                this.setType(RecyclerViewRowType.ROW);
            }});
        }

        return rows;
    }

    /**
     * Horizontal mode: if the "all" entry at position 0 is selected, every ticket at positions
     * 1..n is returned whatever its own flag; otherwise only the flagged tickets are. For example,
     * [all off, t1 on, t2 off, t3 on] gives [t1, t3], and with "all" on the result is [t1, t2,
     * t3]. Position 0 is unflagged on the else path, so its String data is never cast.
     */
    public List<Ticket> getSelectedTickets()
    {
        List<Ticket> tickets = new ArrayList<>();

        if (this.isHorizontalLayout)
        {
            for(int i = 0; i < rows.size(); i ++)
            {
                RecyclerViewRow row = rows.get(i);

                if(i == 0 && row.isSelected())
                {
                    for (int j = 1; j < rows.size(); j++)
                    {
                        tickets.add((Ticket) rows.get(j).getRowData());
                    }
                    break;
                }
                else
                {
                    if (row.isSelected())
                    {
                        tickets.add((Ticket) row.getRowData());
                    }
                }
            }
        }
        else
        {
            // A header is never marked selected, since its click handler is never bound to an
            // index other than 0. Clicks on a header row are ignored, so the cast here only
            // sees Tickets.
            for(RecyclerViewRow row: this.rows)
            {
                if (row.isSelected())
                {
                    tickets.add((Ticket) row.getRowData());
                }
            }
        }

        return tickets;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        LinearLayout ticketContainer;
        TextView rowText, sectionText, seatText;
        /**
         * Set only when a ticket row is bound; header holders keep 0, which is the header's
         * position.
         */
        int index = 0;
        TextView checkboxPadding;
        ImageView checkboxImage;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            itemView.setOnClickListener(this);

            ticketContainer = (LinearLayout) itemView.findViewById(R.id.ticketContainer);
            rowText = (TextView) itemView.findViewById(R.id.row);
            sectionText = (TextView) itemView.findViewById(R.id.section);
            seatText = (TextView) itemView.findViewById(R.id.seat);
            checkboxImage = (ImageView) itemView.findViewById(R.id.checkbox_image);
            checkboxPadding = (TextView) itemView.findViewById(R.id.checkbox_space);
        }

        @Override
        public void onClick(View v)
        {
            if (isHeaderOrFooter(rows.get(index)))
                return;

            boolean isSelected = rows.get(index).isSelected();

            this.setSelectedState(isSelected);

            rows.get(index).setSelected(!isSelected);

            if(onTicketListCheckedListener != null)
                onTicketListCheckedListener.onTicketRowChecked(getSelectedTickets().size());
        }

        /**
         * true draws the plain circle, normal background and quaternary tint; false draws the
         * check mark, selected background and primary tint.
         */
        private void setSelectedState(boolean isSelected)
        {
            if (isSelected)
            {
                setTicketSelectedDrawbles(R.drawable.ticket_count_circle_primary, R.drawable.table_row_background);
                checkboxImage.setColorFilter(ContextCompat.getColor(context, R.color.axsSdkQuaternaryColor));
            }
            else
            {
                setTicketSelectedDrawbles(R.drawable.ic_check_circle_black_24dp, R.drawable.table_row_background_selected);
                checkboxImage.setColorFilter(ContextCompat.getColor(context, R.color.axsSdkPrimaryColor));
            }
        }

        /**
         * Applies the checkbox drawable and the row background. Both branches make the same call.
         */
        private void setTicketSelectedDrawbles(int checkbox, int bg)
        {
            ticketContainer.setBackground(DrawableUtils.getDrawable(context.getResources(), bg));

            if(Build.VERSION.SDK_INT >= 16)
            {
                checkboxImage.setImageDrawable(context.getResources().getDrawable(checkbox));
            }
            else
            {
                checkboxImage.setImageDrawable(context.getResources().getDrawable(checkbox));
            }

        }
    }

    /**
     * Seat-bubble holder for horizontal mode; index mirrors the position it was last bound to.
     */
    public class HorizontalItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView seatText;
        int index = 0;

        public HorizontalItemViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            seatText = (TextView) itemView.findViewById(R.id.selected_seat);
        }

        @Override
        public void onClick(View v)
        {
            boolean isSelected = rows.get(index).isSelected();

            this.setSelectedState(isSelected);

            rows.get(index).setSelected(!isSelected);

            //set select all row
            if(index == 0)
            {
                for(int i = 1; i < rows.size(); i++)
                {
                    rows.get(i).setSelected(false);
                }
            }
            else if(rows.get(0).isSelected())
            {
                rows.get(0).setSelected(false);
            }

            if(onTicketListCheckedListener != null)
                onTicketListCheckedListener.onTicketRowChecked(getSelectedTickets().size());

            setRows(rows);
        }

        /**
         * true gives the unselected bubble with bold primary-coloured text; false gives the
         * selected bubble with normal secondary-coloured text.
         */
        private void setSelectedState(boolean isSelected)
        {
            if (!isSelected)
            {
                setTicketSelectedDrawbles(R.drawable.ticket_seat_circle_selected, R.color.axsSdkSecondaryColor);
                seatText.setTypeface(null, Typeface.NORMAL);
            }
            else
            {
                setTicketSelectedDrawbles(R.drawable.ticket_seat_circle_unselected, R.color.axsSdkPrimaryColor);
                seatText.setTypeface(null, Typeface.BOLD);
            }
        }

        /**
         * bg is a drawable id and color is a colour resource id. View.setBackground exists only
         * from API 16, so older devices use setBackgroundDrawable.
         */
        private void setTicketSelectedDrawbles(int bg, int color)
        {
            if(Build.VERSION.SDK_INT >= 16)
            {
                seatText.setBackground(DrawableUtils.getDrawable(context.getResources(), bg));
            }
            else
            {
                seatText.setBackgroundDrawable(context.getResources().getDrawable(bg));
            }

            seatText.setTextColor(ColorUtils.getColor(context.getResources(), color));
        }
    }
}
