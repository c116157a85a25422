/*
 * Shows transferred ticket orders in a RecyclerView, grouped under a today header and a
 * later-events header. The static getAdapterItemList turns ForwardedOrders into a flat list of
 * EventAdapterItems whose int type picks the header or event layout. The adapter then binds either
 * the header text or the order's event name, venue, date, quantity and transfer status. Tapping an
 * event row opens the transfer summary screen, with the order passed as JSON.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.flashseats.TicketState;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.ForwardedOrder;
import com.belrelia.sdk.core.utils.DateUtils;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.TicketTransferSummaryAcitivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransferredTicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Item type codes returned by getItemViewType; 1 and 2 are headers, and any other value is
     * inflated and bound as an event row holding a ForwardedOrder.
     */
    private final static int TODAY_HEADER_VIEW = 1;
    private final static int NEXT_HEADER_VIEW = 2;
    private final static int EVENT_VIEW = 3;

    /**
     * Replaced as a whole by setAdapterItems; adapter positions index it directly.
     */
    private List<EventAdapterItem> adapterItemList;


    /**
     * Resolves strings, colours and drawables during binding, and starts the summary activity on
     * tap.
     */
    private Context context;

    public TransferredTicketsAdapter(List<EventAdapterItem> itemList, Context context) {
        this.context = context;
        this.adapterItemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder vh;

        boolean isHourHeader = viewType == TODAY_HEADER_VIEW || viewType == NEXT_HEADER_VIEW;

        if (isHourHeader) {
            // Inflating with a null root ignores the layout root's own layout params, so full
            // width and content height are set explicitly here and for event rows.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.flash_seats_event_header_row, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new CustomHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.flash_seats_transferred_ticket_row, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new CustomViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int index) {

        final EventAdapterItem item = adapterItemList.get(index);

        if (customViewHolder instanceof CustomHeaderViewHolder) {
            ((CustomHeaderViewHolder) customViewHolder).events_Header.setText(item.getContent().toString());
        } else {

            CustomViewHolder vh = (CustomViewHolder) customViewHolder;

            ForwardedOrder order = (ForwardedOrder) adapterItemList.get(index).getContent();

            Event event = order.getOrder().getEvent();

            vh.title.setText(event.getName());
            vh.venueName.setText(event.getVenueName());

            //Date
            try {

                // Month, day, weekday and time are each formatted with the default locale and time
                // zone, and month and weekday are upper-cased. Any exception in this block is
                // logged, and binding continues with the quantity and status.
                Date date = event.getLocalStartDateTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("LLL");
                String monthText = dateFormat.format(date).toUpperCase();
                vh.month.setText(monthText);

                dateFormat = new SimpleDateFormat("d");
                String dayText = dateFormat.format(date);
                vh.day.setText(dayText);

                dateFormat = new SimpleDateFormat("EEE");
                String weekDayText = dateFormat.format(date).toUpperCase();
                vh.weekday.setText(weekDayText);

                dateFormat = new SimpleDateFormat("h:mm a");
                // The time is followed by a space and the event's time zone abbreviation.
                String eventDateTime = dateFormat.format(date) + " " + event.getTimeZoneAbbr();
                vh.eventTime.setText(eventDateTime);

            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }

            // The quantity shown is the number of tickets transferred for the order's email.
            Integer quantity = order.getTransferedTicketsForEmail().size();
            vh.quantity.setText(quantity.toString());

            // Received: the status shows fs_sent_to and the recipient email, plus fs_on and the
            // date as "MMM d, yyyy" when a forwarded date exists; the date box gets a bordered
            // background and primary-coloured text. Forwarded: the date box is filled with the
            // primary colour, its text uses the secondary colour, and the status shows fs_pending
            // and the email. Each branch sets the background and colours itself, so a recycled
            // holder does not keep the other state's styling; other states change neither.
            if (order.getForwardedTicketState() == TicketState.Received) {

                String dateText = "";

                if (order.getForwardedDate() != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
                    dateText += " " + context.getString(R.string.fs_on) + " " + dateFormat.format(order.getForwardedDate());
                }

                vh.status_text.setTextColor(ContextCompat.getColor(context, R.color.axsSdkTertiaryColor));
                vh.status_text.setText(context.getString(R.string.fs_sent_to) + " " + order.getForwardedEmail() + dateText);
                vh.date_Container.setBackgroundColor(Color.TRANSPARENT);
                vh.date_Container.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bordered_date_container));
                vh.month.setTextColor(ContextCompat.getColor(context, R.color.axsSdkPrimaryColor));
                vh.day.setTextColor(ContextCompat.getColor(context, R.color.axsSdkPrimaryColor));
                vh.weekday.setTextColor(ContextCompat.getColor(context, R.color.axsSdkPrimaryColor));


            } else if (order.getForwardedTicketState() == TicketState.Forwarded) {

                vh.date_Container.setBackgroundColor(ContextCompat.getColor(context, R.color.axsSdkPrimaryColor));

                vh.month.setTextColor(ContextCompat.getColor(context, R.color.axsSdkSecondaryColor));
                vh.day.setTextColor(ContextCompat.getColor(context, R.color.axsSdkSecondaryColor));
                vh.weekday.setTextColor(ContextCompat.getColor(context, R.color.axsSdkSecondaryColor));

                vh.status_text.setTextColor(ContextCompat.getColor(context, R.color.axsSdkPrimaryColor));
                vh.status_text.setText(context.getString(R.string.fs_pending) + " " + order.getForwardedEmail());

            }

        }

    }

    @Override
    public int getItemCount() {
        return adapterItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored int type as it is; onCreateViewHolder maps 1 and 2 to the header
        // layout.
        return adapterItemList.get(position).getType();
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void setAdapterItems(List<EventAdapterItem> items) {
        this.adapterItemList = items;
        notifyDataSetChanged();
    }

    /**
     * Event-row holder; clicks look up the item by its current adapter position rather than a
     * stored index.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView venueName;
        TextView quantity;

        TextView month;
        TextView day;
        TextView weekday;

        TextView eventTime;
        TextView status_text;

        RelativeLayout date_Container;

        public CustomViewHolder(View v) {
            super(v);

            v.setOnClickListener(this);

            month = (TextView) v.findViewById(R.id.month);
            day = (TextView) v.findViewById(R.id.day);
            weekday = (TextView) v.findViewById(R.id.weekday);

            title = (TextView) v.findViewById(R.id.title);
            venueName = (TextView) v.findViewById(R.id.venue_name);
            eventTime = (TextView) v.findViewById(R.id.event_time);
            quantity = (TextView) v.findViewById(R.id.quantity);
            status_text = (TextView) v.findViewById(R.id.status_text);
            date_Container = (RelativeLayout) v.findViewById(R.id.date_Container);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // getAdapterPosition can return NO_POSITION (-1) during a layout change; such a tap is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            EventAdapterItem item = adapterItemList.get(position);

            if (item != null) {

                // Only event rows carry a ForwardedOrder, so header rows ignore clicks.
                if (item.getType() == EVENT_VIEW) {

                    ForwardedOrder order = (ForwardedOrder) item.getContent();

                    // The order is sent as a JSON string under the extra key "selectedOrder".
                    Intent intent = new Intent(context, TicketTransferSummaryAcitivity.class);
                    intent.putExtra("selectedOrder", order.toJson());
                    context.startActivity(intent);

                }

            }
        }
    }

    public class CustomHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView events_Header;

        public CustomHeaderViewHolder(View headerView) {
            super(headerView);
            events_Header = (TextView) headerView.findViewById(R.id.events_header);
        }
    }

    /**
     * Walks the orders in input order, skips any whose event is null, and inserts each header the
     * first time its group appears, tracked in addedHeaderViewTypes. Rows fall under the right
     * header only when the input already lists today's events first: [later A, today B, later C]
     * yields [next header, A, today header, B, C]. Header labels come from the Settings
     * singleton's context, since this static method has no adapter context.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<ForwardedOrder> orders) {

        List<Integer> addedHeaderViewTypes = new ArrayList<>();
        List<EventAdapterItem> itemList = new ArrayList<>();
        Context context = Settings.getInstance().getContext();

        //add header and list items
        for (ForwardedOrder order : orders) {

            Event event = order.getOrder().getEvent();

            if (event != null) {
                if (DateUtils.isToday(event.getLocalStartDateTime())) {
                    if (!addedHeaderViewTypes.contains(TODAY_HEADER_VIEW)) {
                        addedHeaderViewTypes.add(TODAY_HEADER_VIEW);
                        itemList.add(new EventAdapterItem(TODAY_HEADER_VIEW, context.getResources().getString(R.string.title_todays_events)));
                    }
                    itemList.add(new EventAdapterItem(EVENT_VIEW, order));
                } else {
                    if (!addedHeaderViewTypes.contains(NEXT_HEADER_VIEW)) {
                        addedHeaderViewTypes.add(NEXT_HEADER_VIEW);
                        itemList.add(new EventAdapterItem(NEXT_HEADER_VIEW, context.getResources().getString(R.string.title_next_events)));
                    }
                    itemList.add(new EventAdapterItem(EVENT_VIEW, order));
                }
            }
        }

        return itemList;
    }
}
