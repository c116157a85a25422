/*
 * Shows one row per event from an EventData. It fills a recycled row layout through
 * EventViewHolder and the static bindView, which needs only a holder, an event, an artist and a
 * database, so it does not depend on adapter state. getView stores the holder and event id as view
 * tags, binds the row, and then prefixes a running number when the numbering constructor was used.
 * A row tap looks up the event's artist and goes to the click listener if one is set, otherwise it
 * opens the artist detail screen. setScheduleRange swaps in freshly loaded EventData for one stage
 * and time window and refreshes the list.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Tag;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class EventListAdapter extends ListBaseAdapter {

    private static final String logTag = EventListAdapter.class.getSimpleName();

    /**
     * Keys for View.setTag(int, Object): holderKey stores the row's EventViewHolder and eventIdKey
     * the id of the event currently bound to the row.
     */
    protected static final int holderKey = R.id.holder;
    protected static final int eventIdKey = R.id.event_id;
    protected static final int eventViewTaskKey = R.id.event_view_task;

    protected EventData data;
    protected Database db;
    /**
     * When true, bindView hides the schedules line. It is read from account prefs only at
     * construction, so a later pref change needs a new adapter.
     */
    protected boolean hideSchedule;
    /**
     * When true, getView prefixes each title with its 1-based position.
     */
    protected boolean numbered = false;

    public interface EventClickListener {
        void onEventClick(long eventId, long artistId);
    }

    /**
     * When null, a row tap opens the artist detail screen instead of calling back.
     */
    public EventClickListener listener;


    public EventListAdapter(EventData data) {
        this.data = data;
        this.db = DatabaseManager.getActiveAppDatabase();
        hideSchedule = PrefsRegistry.getAccountPrefs().isRemoveMySchedule();
    }

    /**
     * Same as the one-argument constructor, but also turns on numbering of row titles.
     */
    public EventListAdapter(EventData data, byte i) {
        this(data);
        numbered = true;
        hideSchedule = PrefsRegistry.getAccountPrefs().isRemoveMySchedule();
    }

    public final EventData getEventData() {
        return this.data;
    }


    @Override
    public int getCount() {
        // Zero when there is no data or no event list, so an adapter built with null data shows an
        // empty list instead of failing.
        return (this.data != null && this.data.events != null) ? this.data.events.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }


    public final Event getEvent(int position) {
        // Like List.get, this throws for a position outside 0 to getCount() - 1.
        return this.data.events.get(position);
    }


    @Override
    public long getItemId(int position) {
        return getEvent(position).getItemId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event event = this.data.events.get(position);

        Context context = parent.getContext();
        EventViewHolder holder;
        // A new row is inflated and gets a holder. A recycled row reuses the holder stored under
        // holderKey, skipping the findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
            holder = new EventViewHolder(convertView);
            convertView.setTag(holderKey, holder);
        } else {
            holder = (EventViewHolder) convertView.getTag(holderKey);
        }

        // The click handler reads the event id back from this keyed tag, so it must be set on
        // every bind, including recycled rows.
        convertView.setTag(eventIdKey, event.getItemId());

        // This can be null when the artist failed to load in EventData.indexArtists. bindView
        // then loads no artist image and falls back to the default.
        Artist artist = this.data.artistsById.get(event.getArtistId());

        // The id also goes into the unkeyed tag slot, where code calling getTag() with no key
        // finds it.
        convertView.setTag(event.getItemId());

        bindView(holder, event, artist , this.db, parent.getContext(), hideSchedule);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long eventId = (Long) v.getTag(eventIdKey);
                // The artist id comes from a database query at tap time, not from the Artist bound
                // to the row.
                long artistId = DatabaseQueries.getArtistIdForEvent(DatabaseManager.getActiveAppDatabase(), eventId);

                if (listener != null) {
                    listener.onEventClick(eventId, artistId);
                } else {
                    Intent intent = ArtistDetailActivity.createSpecificEventIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                }
            }
        });


        // Reads back the title that bindView just set, so numbering has to run after bindView. For
        // example, position 0 with the title Opening becomes 1. Opening.
        String eventText = holder.name.getText().toString();

        if(numbered){
            eventText = (position + 1) + ". " + eventText;
        }

        holder.name.setText(eventText);

        return convertView;

    }


    public final void setScheduleRange(long stageId, ScheduleDay day, ScheduleDay night) {
        // A null day means no lower bound (0) and a null night means no upper bound
        // (Long.MAX_VALUE). With both null, every event at the stage is included.
        long lowerBound = day == null ? 0 : day.begin;
        long upperBound = night == null ? Long.MAX_VALUE : night.end;

        List<Long> eventIds = DatabaseQueries.getEventIdsInTimeRangeAtStage(DatabaseManager.getActiveAppDatabase(), stageId, lowerBound, upperBound);
        // Replaces data wholesale, loading with caching on. notifyDataSetChanged then makes the
        // list call getView again for the new rows.
        this.data = EventData.load(eventIds, DatabaseManager.getActiveAppDatabase());

        notifyDataSetChanged();
    }


    /**
     * Each view's visibility is set in both branches because holders are recycled and would
     * otherwise keep the previous event's state. Besides its parameters, it reads global prefs and
     * runs several database queries per bind.
     */
    public static void bindView(final EventViewHolder holder, final Event event, Artist artist, Database db, final Context context, final boolean hideSchedule) {

        //Event name
        holder.name.setText(event.getEventTitle());
        // Local events take the action bar theme color, others the not-scheduled color.
        holder.name.setTextColor(event.isLocal() ? ThemeColors.getActionBarColor(context) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        holder.name.setTag(event.getItemId());

        //Artist image
        ImageLoader.loadImageWithFallback(holder.image.getContext(), artist != null ? artist.listViewImage : null, holder.image, R.drawable.list_view_default_ic);

        // Looks the stage name up again for each bind rather than using EventData.stageNames, and
        // hides the stage line when there is no name.
        String stageName = DatabaseQueries.getStageName(db, event.getStageId());
        if (stageName != null && !stageName.isEmpty()) {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        //Schedule
        if (hideSchedule) {
            holder.schedules.setVisibility(View.GONE);
        } else {
            holder.schedules.setText(event.getScheduledTimeAdjusted() + " " + context.getString(R.string.scheduled_label));
            holder.schedules.setVisibility(View.VISIBLE);
        }


        //Event type
        String typeColor = DatabaseQueries.getEventTypeColor(db, event.getEventTypeId());
        // Coloring needs a non-empty color string and the hide-coloring flag off. Color.parseColor
        // throws IllegalArgumentException for a string it does not recognise, after trimming.
        if (typeColor != null && !typeColor.isEmpty() && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
            holder.type.setVisibility(View.VISIBLE);
            holder.typeSideColor.setVisibility(View.VISIBLE);
            holder.type.setTextColor(Color.parseColor(typeColor.trim()));
            holder.type.setText(DatabaseQueries.getEventTypeName(db, event.getEventTypeId()));
            //Set the icon color to the eventtype text color
            Drawable icon = holder.type.getCompoundDrawables()[0];
            icon.mutate().setColorFilter(null);
            icon.setColorFilter(Color.parseColor(typeColor.trim()), PorterDuff.Mode.SRC_ATOP);
            holder.type.setCompoundDrawables(icon, null, null, null);

            holder.typeSideColor.setBackgroundColor(Color.parseColor(typeColor.trim()));
        } else {
            holder.type.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the side strip's space in the layout when there is
            // no type color.
            holder.typeSideColor.setVisibility(View.INVISIBLE);
        }


        if (event.isFeatured) {
            holder.featuredImage.setVisibility(View.VISIBLE);
        } else {
            holder.featuredImage.setVisibility(View.GONE);
        }

        //Tickets Remaining
        if (PrefsRegistry.getConfig().isEventTicketsRemaining() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_TICKET_LIST_VIEW_ENABLED)) {
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            holder.ticketsRemaining.setText((int) event.ticketsAvailable + " " + context.getString(R.string.seats_remaining_label));
        } else {
            holder.ticketsRemaining.setVisibility(View.GONE);
        }


        /**
         * Get Tickets
         */
        if (event.ticketingUrl != null && event.ticketingUrl.length() > 1) {
            holder.getTicketsContainer.setVisibility(View.VISIBLE);
            holder.getTicketsContainer.setTag(event.ticketingUrl);

            holder.getTicketsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String get_tickets_text = AppContext.context.getResources().getString(R.string.get_tickets_text);

                    // With the deeplink flag on, the ticketing URL opens as a view intent when the
                    // configured package is installed, and the store page for that package opens
                    // otherwise. With the flag off, the tap is logged to analytics and the URL
                    // opens in WebActivity, titled with the get tickets text.
                    if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HAS_TICKET_DEEPLINK)) {
                        String appNameToLaunch = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_TICKET_DEEPLINK);
                        String deepLink = event.ticketingUrl;

                        // Uses the application context, so the check does not depend on the row's
                        // context.
                        boolean isPackageInstalled = EventListAdapter.isPackageInstalled(appNameToLaunch, AppContext.context);
                        if (isPackageInstalled) {
                            Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(deepLink));
                            v.getContext().startActivity(sendIntent);
                        } else {
                            String playstoreLink = "https://play.google.com/store/apps/details?id=" + appNameToLaunch;
                            Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(playstoreLink));
                            v.getContext().startActivity(sendIntent);
                        }

                    } else {
                        AnalyticsTracker.trackEventWithLabel(
                                v.getContext(),
                                v.getContext().getString(R.string.analytics_category_buy_tickets),
                                v.getContext().getString(R.string.analytics_action_click),
                                event.getEventTitle());

                        Intent webIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                        webIntent.putExtra("title_string", get_tickets_text);
                        webIntent.putExtra("webview_url", event.ticketingUrl);
                        v.getContext().startActivity(webIntent);
                    }
                }
            });
        } else {
            holder.getTicketsContainer.setVisibility(View.GONE);
        }



        /**
         * Register
         */
        final boolean hasRegistrationUrl = !TextUtils.isEmpty(event.registrationUrl);

        holder.registerContainer.setVisibility(hasRegistrationUrl ? View.VISIBLE : View.GONE);

        if (hasRegistrationUrl) {
            holder.registerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", "Register");
                    intent.putExtra("webview_url", event.registrationUrl);
                    v.getContext().startActivity(intent);
                }
            });
        }



        /**
         * Ticket Status
         */
        if (event.ticketStatus != null && event.ticketStatus.length() > 1 && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_TICKET_LIST_VIEW_ENABLED)) {
            holder.ticketStatus.setText(event.ticketStatus);
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }


        /**
         * Tags
         */
        List<Tag> tags = DatabaseQueries.getTagsForEvent(event.getItemId());

        if (tags.size() > 0) {
            holder.stage.setVisibility(View.GONE);
            holder.schedules.setVisibility(View.GONE);

            holder.tag1.setVisibility(View.VISIBLE);
            holder.tag1.setText(tags.get(0).displayName);

            if (tags.size() > 1 && tags.get(1) != null) {
                holder.tag2.setVisibility(View.VISIBLE);
                holder.tag2.setText(tags.get(1).displayName);
            } else {
                holder.tag2.setVisibility(View.GONE);
            }

        } else {
            holder.tag1.setVisibility(View.GONE);
            holder.tag2.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views, so a recycled row skips the findViewById lookups.
     */
    public static final class EventViewHolder {
        public EventViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.event_list_item_image);
            name = (TextView) view.findViewById(R.id.event_list_item_name);
            featuredImage = (TextView) view.findViewById(R.id.event_list_item_featured_image);
            stage = (TextView) view.findViewById(R.id.event_list_item_stage);
            schedules = (TextView) view.findViewById(R.id.event_list_item_schedules);
            type = (TextView) view.findViewById(R.id.event_list_item_type);
            typeSideColor = view.findViewById(R.id.event_type_side_color);

            ticketsRemaining = (TextView) view.findViewById(R.id.event_list_item_tickets_remaining);
            ticketStatus = (TextView) view.findViewById(R.id.event_list_item_ticket_status);
            getTicketsContainer = (ViewGroup) view.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText = (TextView) view.findViewById(R.id.event_list_item_get_tickets_txt);

            tag1 = (TextView) view.findViewById(R.id.event_list_item_tag1);
            tag2 = (TextView) view.findViewById(R.id.event_list_item_tag2);

            registerContainer = (ViewGroup) view.findViewById(R.id.event_list_item_register);
            registerText = (TextView) view.findViewById(R.id.event_list_item_register_txt);
        }

        public ImageView image;
        public TextView name;
        public TextView featuredImage;
        public TextView stage;
        public TextView schedules;
        public TextView type;
        public View typeSideColor;
        public TextView ticketStatus;

        //Tickets, Register in Schedule View
        public ViewGroup getTicketsContainer;
        public TextView getTicketsText;
        public TextView ticketsRemaining;
        public TextView tag1;
        public TextView tag2;

        //Register
        public ViewGroup registerContainer;
        public TextView registerText;
    }

    /**
     * Returns true when the package manager finds the package, and false only on
     * NameNotFoundException; any other exception propagates to the caller.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
