/*
 * Lists offers in a RecyclerView under a single "upcoming" header row, reusing the event row
 * layout from the orders list with its ticket details hidden. getAdapterItemList wraps the offers
 * in EventAdapterItems, getItemViewType returns each item's type code, and onCreateViewHolder and
 * onBindViewHolder pick and fill the header or event holder from that code. Tapping an event row
 * opens FindTicketsWizardActivity with the offer id as the "selectedOffer" extra. setAdapterItems
 * replaces the list and redraws.
 */
package com.belrelia.sdk.ui.activities.flashseats.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.models.flashseats.Event;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.utils.DateUtils;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.flashseats.marketplace.findticketswizard.FindTicketsWizardActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OffersListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * These codes differ from MyEventsAdapter's: here 2 is an event row, so a MyEventsAdapter item
     * list would have its NEXT header treated as an offer row.
     */
    private static final int UPCOMING_VIEW = 1;
    private static final int EVENT_VIEW = 2;

    private Context context;

    private List<EventAdapterItem> adapterItemList;

    public OffersListAdapter(List<EventAdapterItem> adapterItemList, Context context) {
        this.context = context;
        this.adapterItemList = adapterItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only UPCOMING_VIEW gets the header layout; every other code gets the event row.
        if(viewType==UPCOMING_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_seats_event_header_row, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            holder = new CustomHeaderViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flash_seats_event_row, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            holder = new CustomViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EventAdapterItem item = adapterItemList.get(position);
        if(holder instanceof CustomHeaderViewHolder) {
            CustomHeaderViewHolder customHeaderViewHolder = (CustomHeaderViewHolder) holder;
            customHeaderViewHolder.events_Header.setText(item.getContent().toString());
        }else {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            // Non-header rows are cast to Offer; the event fields are then filled the same way as
            // an order row.
            Offer offer = (Offer) adapterItemList.get(position).getContent();
            Event event =offer.getEvent();
            customViewHolder.title.setText(event.getName());
            customViewHolder.venueName.setText(event.getVenueName());

            // The four date fields come from one start time, formatted with the patterns LLL, d,
            // EEE and h:mm a. If formatting throws, it is logged and the untouched fields keep
            // their recycled text.
            try {
                Date date = event.getLocalStartDateTime();
                SimpleDateFormat sdf = DateUtils.dateFormat("LLL");
                customViewHolder.month.setText(sdf.format(date).toUpperCase());
                sdf = DateUtils.dateFormat("d");
                customViewHolder.day.setText(sdf.format(date));
                sdf = DateUtils.dateFormat("EEE");
                customViewHolder.weekday.setText(sdf.format(date).toUpperCase());
                sdf = DateUtils.dateFormat("h:mm a");
                String eventTime = sdf.format(date);
                customViewHolder.eventTime.setText(eventTime+" "+event.getTimeZoneAbbr());
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage());
            }
            // INVISIBLE hides the ticket block but keeps its space, so offer rows keep the same
            // height as order rows; offers have no ticket count to show.
            customViewHolder.ticketLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return adapterItemList.size();
    }
    public void setAdapterItems(List<EventAdapterItem> adapterItems){
        adapterItemList = adapterItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        EventAdapterItem item = adapterItemList.get(position);
        return item.getType();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView month;
        TextView day;
        TextView weekday;
        TextView title;
        TextView venueName;
        TextView eventTime;
        LinearLayout ticketLayout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            month = (TextView) itemView.findViewById(R.id.month);
            day = (TextView) itemView.findViewById(R.id.day);
            weekday= (TextView) itemView.findViewById(R.id.weekday);
            title= (TextView) itemView.findViewById(R.id.title);
            venueName= (TextView) itemView.findViewById(R.id.venue_name);
            eventTime= (TextView) itemView.findViewById(R.id.event_time);
            ticketLayout= (LinearLayout) itemView.findViewById(R.id.ticketdetails);

        }

        @Override
        public void onClick(View view) {
            final int itemPosition = getAdapterPosition();
            // NO_POSITION is returned while the row is detached or its position is pending after a
            // data change; returning here avoids reading the list at -1.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            EventAdapterItem item = adapterItemList.get(itemPosition);
            // Only event rows navigate; header rows never get this holder.
            if(item!=null && item.getType()==EVENT_VIEW){
                Offer offer = (Offer) item.getContent();
                Intent intent = new Intent(context, FindTicketsWizardActivity.class);
                intent.putExtra("selectedOffer", offer.getOfferId());
                context.startActivity(intent);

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
     * The header is added whenever the list is non-empty, before any event is checked. For
     * example, three offers with one null event give the header plus two rows, and offers whose
     * events are all null give the header alone.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<Offer> offers){
        List<EventAdapterItem> adapterItems = new ArrayList<>();
        Context context = Settings.getInstance().getContext();
        if(offers.size()>0) {
            adapterItems.add(new EventAdapterItem(UPCOMING_VIEW, context.getResources().getString(R.string.title_upcoming_event)));
        }
        for(Offer offer:offers){
            Event event = offer.getEvent();
            if(event!=null) {
                adapterItems.add(new EventAdapterItem(EVENT_VIEW, offer));
            }
        }
        return adapterItems;
    }
}
