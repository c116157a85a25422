/*
 * Shows a user's ticket orders in a RecyclerView as one flat list of header rows and event rows,
 * built by the static getAdapterItemList from a list of orders. Each EventAdapterItem carries a
 * type code and a content object. getItemViewType returns that code, onCreateViewHolder picks the
 * header or event layout from it, and onBindViewHolder fills the holder, treating header content
 * as text and event content as an Order. Tapping an event row opens one of three activities,
 * chosen by how many of the order's tickets are available versus listed, and passes the order id
 * as the "selectedOrder" extra.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.core.utils.DateUtils;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.TicketsDetailsActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.ConfirmedListingActivity;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.MyEventTicketsActivity;
import com.belrelia.sdk.ui.utilities.ColorUtils;
import com.belrelia.sdk.ui.utilities.DrawableUtils;
import com.belrelia.sdk.ui.utilities.TicketUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes stored in each EventAdapterItem and returned by getItemViewType. Both header
     * codes share one header layout, and any other code gets the event row layout.
     */
    private static final int TODAY_HEADER_VIEW = 1;
    private static final int NEXT_HEADER_VIEW = 2;
    private static final int EVENT_VIEW = 3;

    /**
     * Used for string, color and drawable lookups while binding, and to start activities when a
     * row is clicked.
     */
    private Context context;

    /**
     * Read by binding, counting and click handling alike; it is the list passed in by the caller
     * and is replaced whole by setAdapterItems.
     */
    private List<EventAdapterItem> adapterItemList;

    public MyEventsAdapter(List<EventAdapterItem> adapterItemList, Context context) {
        this.context = context;
        this.adapterItemList = adapterItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so its root layout params are dropped.
        // Setting MATCH_PARENT width and WRAP_CONTENT height here makes each row span the list.
        if(viewType==TODAY_HEADER_VIEW || viewType==NEXT_HEADER_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_seats_event_header_row, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CustomHeaderViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_seats_event_row, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CustomViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows show the content's toString(), which getAdapterItemList sets to a localized
        // title string.
        EventAdapterItem item = adapterItemList.get(position);
        if(holder instanceof CustomHeaderViewHolder) {
            CustomHeaderViewHolder customHeaderViewHolder = (CustomHeaderViewHolder) holder;
            customHeaderViewHolder.events_Header.setText(item.getContent().toString());
        }else {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            // Any holder that is not a header is an event row, so its content is cast to Order; an
            // item of another type at this position would fail the cast.
            Order order = (Order) adapterItemList.get(position).getContent();
            Event event =order.getEvent();
            customViewHolder.title.setText(event.getName());
            customViewHolder.venueName.setText(event.getVenueName());

            // All four fields come from one start time, formatted with the patterns LLL, d, EEE
            // and h:mm a, plus the zone abbreviation. If any step throws, the error is logged and
            // the remaining fields keep whatever text the recycled view last showed.
            try {
                Date date = event.getLocalStartDateTime();
                SimpleDateFormat sdf = DateUtils.dateFormat("LLL");
                customViewHolder.month.setText(sdf.format(date).toUpperCase());
                sdf = DateUtils.dateFormat("d");
                customViewHolder.day.setText(sdf.format(date));
                sdf = DateUtils.dateFormat("EEE");
                customViewHolder.weekday.setText(sdf.format(date).toUpperCase());
                sdf = DateUtils.dateFormat("h:mm a");
                String eventTimeStr = sdf.format(date);

                customViewHolder.eventTime.setText(eventTimeStr+" "+event.getTimeZoneAbbr());

            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
            // The badge count is the size of availableAndListedTickets(). The default look set
            // next is the quantity title, primary-colored text and the non-listed background.
            Integer quantity = order.availableAndListedTickets().size();

            customViewHolder.quantity.setText(quantity.toString());

            customViewHolder.quantityTitle.setText(context.getString(R.string.quantity));
            customViewHolder.quantity.setTextColor(ColorUtils.getColor(context.getResources(), R.color.axsSdkPrimaryColor));

            // setBackground exists only from API 16 (JELLY_BEAN); older devices use
            // setBackgroundDrawable instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                customViewHolder.quantity.setBackground(DrawableUtils.getDrawable(context.getResources(), R.drawable.ic_non_listed_tickets));
            } else {
                customViewHolder.quantity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_non_listed_tickets));
            }
            // The badge switches to the listed title, white text and the listed background only
            // when every remaining ticket is listed (some listed, none available), so mixed orders
            // keep the default look. The defaults are set on every bind just above, because a
            // reused holder may still carry the listed look.
            if(order.listedTickets().size()>0 && order.availableTickets().size()==0){
                customViewHolder.quantityTitle.setText(context.getString(R.string.title_listed));
                customViewHolder.quantity.setTextColor(ColorUtils.getColor(context.getResources(), android.R.color.white));

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    customViewHolder.quantity.setBackground(DrawableUtils.getDrawable(context.getResources(), R.drawable.ic_listed_tickets));
                } else {
                    customViewHolder.quantity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_listed_tickets));
                }
            }

            // The tint is applied after the background is chosen, so either drawable gets the
            // primary color; SRC_ATOP keeps the drawable's shape and replaces its color.
            customViewHolder.quantity.getBackground().setColorFilter(
                    ColorUtils.getColor(context.getResources(), R.color.axsSdkPrimaryColor), PorterDuff.Mode.SRC_ATOP);

        }
    }

    @Override
    public int getItemCount() {
        return adapterItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        EventAdapterItem item = adapterItemList.get(position);
        return item.getType();
    }

    public void setAdapterItems(List<EventAdapterItem> adapterItems){
        adapterItemList = adapterItems;
        notifyDataSetChanged();
    }
    /**
     * Holder for event rows; it registers itself as the click listener for the whole row.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView month;
        TextView day;
        TextView weekday;
        TextView title;
        TextView venueName;
        TextView eventTime;
        TextView quantity;
        TextView quantityTitle;

        public CustomViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            month = (TextView) itemView.findViewById(R.id.month);
            day = (TextView) itemView.findViewById(R.id.day);
            weekday= (TextView) itemView.findViewById(R.id.weekday);
            title= (TextView) itemView.findViewById(R.id.title);
            venueName= (TextView) itemView.findViewById(R.id.venue_name);
            eventTime= (TextView) itemView.findViewById(R.id.event_time);
            quantity= (TextView) itemView.findViewById(R.id.quantity);
            quantityTitle= (TextView) itemView.findViewById(R.id.qty_title);
        }

        @Override
        public void onClick(View view) {
            final int itemPosition = getAdapterPosition();
            EventAdapterItem item = adapterItemList.get(itemPosition);
            if(item!=null && item.getType()==EVENT_VIEW){
                Order order = (Order) item.getContent();
                // Routing by ticket state: with both available and listed tickets it opens
                // MyEventTicketsActivity, with only available tickets TicketsDetailsActivity, and
                // with only listed tickets the listing screens below. An order with neither starts
                // nothing.
                if(order.availableTickets().size()>0 && order.listedTickets().size()>0){
                    Intent intent = new Intent(context, MyEventTicketsActivity.class);
                    intent.putExtra("selectedOrder", order.getOrderId());
                    context.startActivity(intent);

                }else if(order.availableTickets().size()>0){
                    Intent intent = new Intent(context, TicketsDetailsActivity.class);
                    intent.putExtra("selectedOrder", order.getOrderId());
                    context.startActivity(intent);
                }else if(order.listedTickets().size()>0){
                    Set<Ticket> listedTickets = order.listedTickets();
                    List<Long> idList = new ArrayList<>();
                    for (Ticket t:listedTickets) {
                        idList.add(t.getListingId());
                    }
                    // The set removes duplicate listing ids. For example, three listed tickets
                    // with ids 7, 7, 7 give one id and open that listing, while ids 7, 7, 9 give
                    // two ids and open MyEventTicketsActivity.
                    Set<Long> ids = new HashSet<>(idList);
                    // All listed tickets belong to a single listing: show that listing directly
                    if(ids.size()==1){
                        Intent intent = new Intent(context, ConfirmedListingActivity.class);
                        intent.putExtra("selectedOrder", order.getOrderId());
                        intent.putExtra("listingId", ids.iterator().next());
                        // The tickets are copied into a List for TicketUtils, which builds the
                        // section, row and seat-range extras from them.
                        List<Ticket> list = new ArrayList<Ticket>();
                        list.addAll(listedTickets);
                        intent.putExtra("section", TicketUtils.getSection(list,context));
                        intent.putExtra("row", TicketUtils.getRow(list,context));
                        intent.putExtra("seat",TicketUtils.getSeatRange(list));

                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(context, MyEventTicketsActivity.class);
                        intent.putExtra("selectedOrder", order.getOrderId());
                        context.startActivity(intent);
                    }
                }

          }
        }
    }


    public class CustomHeaderViewHolder extends RecyclerView.ViewHolder{
        TextView events_Header;
        public CustomHeaderViewHolder(View itemView) {
            super(itemView);
            events_Header= (TextView) itemView.findViewById(R.id.events_header);
        }
    }
    /**
     * Builds the items in the order the orders are given. Each order with an event becomes an
     * EVENT_VIEW item, and the first order seen in each group (today or not today) puts that
     * group's header just before it. For example, orders [today A, later B, today C] yield TODAY
     * header, A, NEXT header, B, C.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<Order> orders){
        // Records which headers were already added, so each header appears at most once.
        List<Integer> headerList = new ArrayList<Integer>();
        List<EventAdapterItem> adapterItems = new ArrayList<>();
        // This method is static and has no adapter context, so the header strings come from the
        // context held by Settings.
        Context context = Settings.getInstance().getContext();
        for(Order order:orders){
            Event event = order.getEvent();
            // Orders without an event are skipped entirely and add no header.
            if(event!=null) {
                if(DateUtils.isToday(event.getLocalStartDateTime())) {
                    if (!headerList.contains(TODAY_HEADER_VIEW)) {
                        headerList.add(TODAY_HEADER_VIEW);
                        adapterItems.add(new EventAdapterItem(TODAY_HEADER_VIEW,context.getResources().getString(R.string.title_todays_events)));

                    }
                    adapterItems.add(new EventAdapterItem(EVENT_VIEW,order));

                }else{
                    if (!headerList.contains(NEXT_HEADER_VIEW)){
                        headerList.add(NEXT_HEADER_VIEW);
                        adapterItems.add(new EventAdapterItem( NEXT_HEADER_VIEW,context.getResources().getString(R.string.title_next_events)));

                    }
                    adapterItems.add(new EventAdapterItem( EVENT_VIEW,order));

                }
            }

        }
        return adapterItems;
    }
}
