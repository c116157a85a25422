/*
 * Lists event orders, optionally preceded by a "refreshing" note and followed by a loading row.
 * getAdapterItemList flattens orders into typed EventAdapterItem entries. getItemViewType returns
 * each entry's stored type, and onCreateViewHolder and onBindViewHolder choose the layout and
 * content from it. Each event row shows the first event of the order's first product, with its
 * poster, venue, start date in the venue's time zone, and ticket count. Tapping an event row opens
 * its tickets when mobile tickets are enabled, and otherwise shows the product's message in a
 * dialog.
 */
package com.belrelia.sdk.ui.adapters;

import com.belrelia.sdk.ui.activities.flashseats.adapters.EventAdapterItem;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.analytics.AnalyticsManager;
import com.belrelia.sdk.core.models.Event;
import com.belrelia.sdk.core.models.Order;
import com.belrelia.sdk.core.models.Product;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.activities.EventTicketsActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter for a list of event orders with an optional header note and loading footer.
 */
public class MyEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes stored in each EventAdapterItem. onCreateViewHolder treats any value other
     * than header or footer as an event row.
     */
    private static final int HEADER_VIEW = 1;
    private static final int FOOTER_VIEW = 2;
    private static final int EVENT_VIEW = 3;
    /**
     * Held by reference and replaced as a whole by setAdapterItemList. Adapter positions index
     * straight into it, header and footer entries included.
     */
    private List<EventAdapterItem> adapterItemList;
    private final Context context;
    private boolean showFooterView = false;
    private boolean showHeaderView = false;

    public MyEventsAdapter(Context context, List<EventAdapterItem> adapterItemList) {
        this.context = context;
        this.adapterItemList = adapterItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == HEADER_VIEW) {
            // The header reuses the linked-account footer layout and needs only its txtNotes view.
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.linked_account_footer, null);
            viewHolder = new CustomHeaderViewHolder(v1);
        } else if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, null);
            viewHolder = new CustomFooterViewHolder(v);
        } else {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_row, null);
            viewHolder = new CustomViewHolder(v2);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomHeaderViewHolder) {
            CustomHeaderViewHolder viewHolder = (CustomHeaderViewHolder) holder;
            // Header entries carry a String as content and event entries carry an Order. The casts
            // rely on getAdapterItemList pairing each type with the matching content.
            String notes = (String) adapterItemList.get(position).getContent();
            viewHolder.txtNotes.setText(notes);
        } else if (holder instanceof CustomViewHolder) {
            final CustomViewHolder viewHolder = (CustomViewHolder) holder;

            final Order order = (Order) adapterItemList.get(position).getContent();
            // Only the first product and its first event are displayed. getAdapterItemList leaves
            // out orders whose first product has no events.
            Product product = order.getProducts().get(0);
            List<Event> events = product.getEvents();
            Event event = null;
            if (events.size() > 0) {
                event = events.get(0);
            }

            viewHolder.title.setText(event.getTitle());
            viewHolder.venueName.setText(event.getVenue().getVenueTitle());

            if (event.getImageUrl() != null && event.getImageUrl().length() > 0) {
                // The progress bar is visible while Picasso loads. Both callbacks hide it, so a
                // failed load does not leave it showing.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                Picasso.with(context).load(event.getImageUrl()).into(viewHolder.eventPoster, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.eventPoster.setImageResource(R.drawable.axs_default);
            }

            // The "starting" label appears only for events that have additional dates.
            if (event.getAdditionalDates().size() > 0) {
                viewHolder.starting.setVisibility(View.VISIBLE);
            } else {
                viewHolder.starting.setVisibility(View.GONE);
            }

            Date eventStartDate = event.getEventStartDate();
            if (eventStartDate != null) {
                try {

                    // All four formatters use the venue's time zone, so the shown day and time are
                    // local to the venue, not the device. "LLL" and "EEE" give short month and
                    // weekday names, uppercased. "h:mm a" gives 12-hour time, followed by the
                    // zone's display name.
                    SimpleDateFormat sdf = new SimpleDateFormat("LLL");
                    sdf.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                    viewHolder.month.setText(sdf.format(eventStartDate).toUpperCase());

                    SimpleDateFormat sdf1 = new SimpleDateFormat("d");
                    sdf1.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                    viewHolder.day.setText(sdf1.format(eventStartDate));

                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE");
                    sdf2.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                    viewHolder.weekday.setText(sdf2.format(eventStartDate).toUpperCase());

                    SimpleDateFormat sdf3 = new SimpleDateFormat("h:mm a");
                    sdf3.setTimeZone(TimeZone.getTimeZone(event.getVenue().getTimezoneName()));
                    viewHolder.eventTime.setText(sdf3.format(eventStartDate) + " " +
                            sdf3.getTimeZone().getDisplayName());

                } catch (Exception e) {
                    // On a formatting failure the error is logged. Fields set before it keep their
                    // new text, and later fields keep what the recycled holder last showed.
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            } else {
                // Without a start date the day reads "TBD" and the other date fields are cleared,
                // so a recycled row shows no earlier event's date.
                viewHolder.day.setText("TBD");
                viewHolder.month.setText("");
                viewHolder.weekday.setText("");
                viewHolder.eventTime.setText("");
            }

            // The count is the number of tickets on the displayed product.
            viewHolder.ticketCount.setText(Integer.toString(product.getTickets().size()));
        }
    }


    /**
     * Both overloads swap in the given list without copying it and redraw every row.
     */
    public void setAdapterItemList(ArrayList<EventAdapterItem> eventLists) {
        this.adapterItemList = eventLists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return adapterItemList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return adapterItemList.get(position).getType();
    }

    public void setAdapterItemList(List<EventAdapterItem> eventLists) {
        this.adapterItemList = eventLists;
        notifyDataSetChanged();
    }

    /**
     * Builds the typed list in display order. Example: three orders, one whose first product has
     * no events, with showRefreshing and showFooter both true, gives header, two event entries and
     * footer, four items in all.
     */
    public static List<EventAdapterItem> getAdapterItemList(List<Order> orders, boolean showRefreshing, boolean showFooter) {

        List<EventAdapterItem> adapterItems = new ArrayList<>();

        // This static method has no adapter context, so the note text comes from the context held
        // by Settings.
        Context context = Settings.getInstance().getContext();
        if (showRefreshing) {
            String notes = context.getResources().getString(R.string.title_refreshing_list);
            adapterItems.add(new EventAdapterItem(HEADER_VIEW, notes));
        }
        for (Order order : orders) {
            Product product = order.getProducts().get(0);
            List<Event> events = product.getEvents();
            Event event = null;
            if (events.size() > 0) {
                event = events.get(0);
            } else {
                continue;
            }
            // Also skips an order whose first event entry is itself null.
            if (event == null) continue;

            adapterItems.add(new EventAdapterItem(EVENT_VIEW, order));
        }
        if (showFooter) {
            // The footer's empty-string content is never read by onBindViewHolder.
            adapterItems.add(new EventAdapterItem(FOOTER_VIEW, ""));
        }
        return adapterItems;
    }



    public class CustomHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtNotes;

        public CustomHeaderViewHolder(View view) {
            super(view);
            txtNotes = (TextView) view.findViewById(R.id.txtNotes);
        }
    }

    /**
     * Holder for the loading row shown at the end of the list.
     */
    public class CustomFooterViewHolder extends RecyclerView.ViewHolder {
        public CustomFooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Custom View holder containing the event information
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView eventPoster;
        TextView ticketCount;
        TextView starting;
        TextView month;
        TextView day;
        TextView weekday;
        TextView title;
        TextView venueName;
        TextView eventTime;
        ProgressBar progressBar;

        public CustomViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            eventPoster = (ImageView) view.findViewById(R.id.eventPoster);
            ticketCount = (TextView) view.findViewById(R.id.ticket_count);
            starting = (TextView) view.findViewById(R.id.starting);
            month = (TextView) view.findViewById(R.id.month);
            day = (TextView) view.findViewById(R.id.day);
            weekday = (TextView) view.findViewById(R.id.weekday);
            title = (TextView) view.findViewById(R.id.title);
            venueName = (TextView) view.findViewById(R.id.venue_name);
            eventTime = (TextView) view.findViewById(R.id.event_time);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }

        @Override
        public void onClick(View view) {
            // The analytics action is recorded on every tap, before the position check.
            AnalyticsManager.getInstance().trackAction("my events page", "tapped", "event_tickets");
            // getAdapterPosition is NO_POSITION while a change is pending; such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            EventAdapterItem eventListItem = adapterItemList.get(position);
            // Confirms the tapped entry is an event before casting its content to Order.
            if (eventListItem != null && eventListItem.getType() == EVENT_VIEW) {
                Order order = (Order) eventListItem.getContent();
                Product product = order.getProducts().get(0);
                if (product.getMobileTicketsEnabled()) {
                    Intent intent = new Intent(context, EventTicketsActivity.class);
                    // The ticket screen gets the order id under the "selectedOrder" extra.
                    intent.putExtra("selectedOrder", order.getOrderId());
                    context.startActivity(intent);
                } else {
                    // The dialog cannot be dismissed by tapping outside it. Its OK button only
                    // closes it.
                    new AlertDialog.Builder(context)
                            .setTitle("")
                            .setMessage(product.getMobileTicketsEnabledMessage())
                            .setCancelable(false)
                            .setPositiveButton(context.getResources().getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.axs_default)
                            .show();
                }
            }
        }
    }
}
