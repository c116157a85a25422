/*
 * Lists tour events from an EventData, one row per event. Each row shows the title, the stage, a
 * weekday, date and time line, joined artist names for multi-artist events, a ticket button and an
 * alert. Unlike EventListAdapter, it reads stage names and artists from the maps EventData already
 * built instead of querying per row. Every optional part is hidden in its else branch, so recycled
 * rows never keep an old event's content. A row tap looks up the artist id and reaches the
 * TourEventClickListener.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestLinearLayout;
import com.bridania.master.web.WebActivity;

import java.util.List;

public final class TourEventListAdapter extends BaseAdapter {

    private EventData data;

    public interface TourEventClickListener {
        void onTourEventClick(long eventId, long artistId);
    }

    /**
     * May be null, in which case row taps do nothing.
     */
    private TourEventClickListener listener;

    public TourEventListAdapter(EventData data, TourEventClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Requires non-null data with a non-null event list. Unlike EventListAdapter, there is no
        // zero fallback.
        return data.events.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    private Event getEvent(int position) {
        return this.data.events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getEvent(position).getItemId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Event event = this.data.events.get(position);
        TourEventViewHolder holder;
        // A new row stores its holder in the unkeyed tag, and a recycled row reads it back from
        // there.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_list_item, parent, false);
            holder = new TourEventViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TourEventViewHolder) view.getTag();
        }

        holder.title.setText(event.getEventTitle());

        // Stage
        if (this.data.stageNames != null && this.data.stageNames.containsKey(event.getItemId())) {
            String stageName = this.data.stageNames.get(event.getItemId());
            if (stageName != null && !stageName.isEmpty()) {
                holder.stage.setText(stageName);
                holder.stage.setVisibility(View.VISIBLE);
            } else {
                holder.stage.setVisibility(View.GONE);
            }
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        // Start time
        String weekday = AppUtils.formatWeekdayShort(event.getStartTime());
        String date = AppUtils.formatDateLocalized(event.getStartTime());
        // When account prefs mark the schedule as TBD, the time reads TBD in both formats.
        // Otherwise it is 24-hour time if the global flag is on, else compact am/pm lowercased.
        String time = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED) ? (PrefsRegistry.getAccountPrefs().isScheduleTbd() ? "TBD" : AppUtils.formatTime24h(event.getStartTime())) : (PrefsRegistry.getAccountPrefs().isScheduleTbd() ? "TBD" : AppUtils.formatTimeAmPmCompact(event.getStartTime()).toLowerCase());
        holder.startTime.setText(weekday + ", " + date + " \u00b7 " + time);


        // Artists
        if (this.data.artistsByEvent != null && this.data.artistsByEvent.containsKey(event.getItemId())) {
            List<Artist> eventArtists = this.data.artistsByEvent.get(event.getItemId());
            // Participants show only for a multi-artist event with at least one artist. A
            // single-artist event hides the line even when its artist is known.
            if (event.isMultiArtist && eventArtists.size() > 0) {
                holder.participantsLayout.setVisibility(View.VISIBLE);
                holder.participants.setText(joinArtistNames(eventArtists));
            } else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // Unlike EventListAdapter, there is no deeplink branch: a tap is always logged to
        // analytics and then opens the URL in WebActivity.
        if (event.ticketingUrl != null && event.ticketingUrl.length() > 1) {
            holder.getTicketsLayout.setVisibility(View.VISIBLE);
            holder.getTicketsLayout.setTag(event.ticketingUrl);

            holder.getTicketsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String get_tickets_text = AppContext.context.getResources().getString(R.string.get_tickets_text);

                    AnalyticsTracker.trackEventWithLabel(v.getContext(), v.getContext().getString(R.string.analytics_category_buy_tickets), v.getContext().getString(R.string.analytics_action_click), event.getEventTitle());

                    Intent webIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    webIntent.putExtra("title_string", get_tickets_text);
                    webIntent.putExtra("webview_url", event.ticketingUrl);
                    v.getContext().startActivity(webIntent);
                }
            });

        } else {
            holder.getTicketsLayout.setVisibility(View.GONE);
        }

        // The alert row shows only for a non-empty alert message.
        if (event.alertMessage != null && !event.alertMessage.isEmpty()) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            holder.alert.setText(event.alertMessage);
        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist id is queried at tap time rather than taken from the artist maps in
                // EventData.
                long artistId = DatabaseQueries.getArtistIdForEvent(DatabaseManager.getActiveAppDatabase(), event.getItemId());

                if (listener != null) {
                    listener.onTourEventClick(event.getItemId(), artistId);
                }
            }
        });

        return view;
    }

    private static final class TourEventViewHolder {
        public TextView title, stage, startTime, ticketStatus, alert, participants;
        public FestLinearLayout getTicketsLayout;
        public LinearLayout stageLayout, participantsLayout, alertLayout;

        public TourEventViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.event_list_item_name);
            stage = (TextView) view.findViewById(R.id.event_list_item_stage);
            startTime = (TextView) view.findViewById(R.id.event_list_item_start_time);
            ticketStatus = (TextView) view.findViewById(R.id.event_list_item_ticket_status);
            getTicketsLayout = (FestLinearLayout) view.findViewById(R.id.event_list_item_get_tickets);
            alert = (TextView) view.findViewById(R.id.event_list_item_alert);
            participants = (TextView) view.findViewById(R.id.event_list_item_participants);

            stageLayout = (LinearLayout) view.findViewById(R.id.stage_layout);
            participantsLayout = (LinearLayout) view.findViewById(R.id.participants_layout);
            alertLayout = (LinearLayout) view.findViewById(R.id.alert_layout);
        }
    }

    /**
     * Joins labels with a comma and a space, with none after the last one: artists A, B and C give
     * "A, B, C", and an empty list gives an empty string.
     */
    private static String joinArtistNames(List<Artist> artists) {
        String result = "";
        for (int i = 0; i < artists.size(); i++) {
            result += artists.get(i).getLabel();
            if (i < artists.size() - 1) {
                result += ", ";
            }
        }
        return result;
    }
}
