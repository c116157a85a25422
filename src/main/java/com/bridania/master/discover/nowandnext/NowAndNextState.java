/*
 * Adapter behind the now-and-next list. loadEvents queries the active database for events that run
 * now or start or end within the next hour, builds one EventItem per event whose artist row
 * exists, and fills a list of their event ids in the same order. getView binds row i from both
 * lists: the EventItem supplies title, schedule state, image, stage and count, and the full Event
 * model, loaded through ModelCore by eventIds.get(i), supplies registration, ticketing, type
 * colour and tags. The constructor loads once, and each later loadEvents call replaces both lists.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public final class NowAndNextState extends ListBaseAdapter {
    /**
     * Filled together with eventIds in loadEvents, so index i in both lists refers to the same
     * event; getCount and getItem read only this list.
     */
    private ArrayList<EventItem> items = null;
    /**
     * Public, and read by getView at the same position as items to load the full Event model.
     */
    public ArrayList<Long> eventIds = null;

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    public NowAndNextState () {
        loadEvents();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int i) {
        // The item id is the EventId column of the event's row.
        return this.items.get(i).id;
    }

    @Override
    public final boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public final View getView(final int i, View convertView, ViewGroup parent) {

        // Inflated against the parent without attaching it, so the parent's layout params apply;
        // recycled rows skip this step.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
        }

        final Context ctxt = parent.getContext();

        final Event ev;
        // If the model cannot be loaded, the inflated or recycled view is returned without any of
        // its fields being bound.
        try {
            ev = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, eventIds.get(i), true);
        } catch (Exception e) {
            e.printStackTrace();
            return convertView;
        }

        ImageView artistImage = (ImageView) convertView.findViewById(R.id.event_list_item_image);
        TextView name = (TextView) convertView.findViewById(R.id.event_list_item_name);
        TextView featuredImage = (TextView) convertView.findViewById(R.id.event_list_item_featured_image);
        TextView stage = (TextView) convertView.findViewById(R.id.event_list_item_stage);
        TextView schedules = (TextView) convertView.findViewById(R.id.event_list_item_schedules);
        TextView type = (TextView) convertView.findViewById(R.id.event_list_item_type);
        View typeSideColor = convertView.findViewById(R.id.event_type_side_color);
        TextView ticketStatus = (TextView) convertView.findViewById(R.id.event_list_item_ticket_status);
        ViewGroup ticketsBtn = (ViewGroup) convertView.findViewById(R.id.event_list_item_get_tickets);
        TextView ticketsText = (TextView) convertView.findViewById(R.id.event_list_item_get_tickets_txt);
        TextView seatsRemaining = (TextView) convertView.findViewById(R.id.event_list_item_tickets_remaining);
        TextView tag1 = (TextView) convertView.findViewById(R.id.event_list_item_tag1);
        TextView tag2 = (TextView) convertView.findViewById(R.id.event_list_item_tag2);
        ViewGroup register = (ViewGroup) convertView.findViewById(R.id.event_list_item_register);

        // Recycled rows may still show these views from an earlier event, so they are hidden
        // before the checks below decide whether to show them.
        featuredImage.setVisibility(View.GONE);
        ticketStatus.setVisibility(View.GONE);
        ticketsBtn.setVisibility(View.GONE);

        final EventItem item = items.get(i);

        final long artistId = item.artistId;
        final long eventId = ev.getItemId();

        // The register button shows only for a non-empty registration URL, and it gets a click
        // listener only in that case. The listener captures ev and opens WebActivity with a fixed
        // "Register" title and that URL.
        boolean hasRegistrationLink = !TextUtils.isEmpty(ev.registrationUrl);
        register.setVisibility(hasRegistrationLink ? View.VISIBLE : View.GONE);
        if(hasRegistrationLink) {
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext().getApplicationContext();
                    Intent intent = new Intent(context, WebActivity.class);
                    String url = ev.registrationUrl;
                    intent.putExtra("title_string", "Register");
                    intent.putExtra("webview_url", url);
                    view.getContext().startActivity(intent);

                }
            });
        }

        name.setText(item.title);

        // scheduled is true only when the IsScheduled column was exactly 1 (see EventItem).
        if (item.scheduled) {
            name.setTextColor(ctxt.getResources().getColor(R.color.lineup_list_item_scheduled));
        } else {
            name.setTextColor(ctxt.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        }

        ImageLoader.loadImageWithFallback(artistImage.getContext(), item.artistImageUrl, artistImage, R.drawable.list_view_default_ic);

        stage.setText(DatabaseQueries.getStageName(DatabaseManager.getActiveAppDatabase(), item.stageId));
        // scheduledCount comes from the Scheduled column, giving text such as "3 Scheduled". The
        // preference below decides whether it shows, and the tag branch further down can hide it
        // again.
        schedules.setText(item.scheduledCount + " Scheduled");

        if(PrefsRegistry.getAccountPrefs().isShowScheduleCounts()) {
            schedules.setVisibility(View.VISIBLE);
        } else {
            schedules.setVisibility(View.GONE);
        }

        if (PrefsRegistry.getAccountPrefs().isShowSponsorActionbarMenu()) {
            seatsRemaining.setVisibility(View.VISIBLE);
            // ticketsAvailable is cast to int before it is shown, so any fraction is dropped.
            seatsRemaining.setText("" + (int) ev.ticketsAvailable + " seats remaining");
        } else {
            seatsRemaining.setVisibility(View.GONE);
        }

        String typeColor = DatabaseQueries.getEventTypeColor(DatabaseManager.getActiveAppDatabase(), ev.getEventTypeId());
        // Type colouring shows only when the event type has a non-empty colour and the account
        // resource flag does not hide it. The colour string must be in a format Color.parseColor
        // accepts, such as "#FF8800".
        if (typeColor != null && !typeColor.isEmpty() && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
            type.setVisibility(View.VISIBLE);
            typeSideColor.setVisibility(View.VISIBLE);
            type.setTextColor(Color.parseColor(typeColor));
            type.setText(DatabaseQueries.getEventTypeName(DatabaseManager.getActiveAppDatabase(), ev.getEventTypeId()));

            // Takes the left compound drawable. It is mutated before tinting so the tint stays
            // with this row and does not carry over to other views that share the same drawable
            // state.
            Drawable d = type.getCompoundDrawables()[0];
            d.mutate().setColorFilter(null);
            d.setColorFilter(Color.parseColor(typeColor), PorterDuff.Mode.SRC_ATOP);
            type.setCompoundDrawables(d, null, null, null);

            typeSideColor.setBackgroundColor(Color.parseColor(typeColor));
        } else {
            type.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the side colour's space, so rows line up whether or
            // not they have a type colour.
            typeSideColor.setVisibility(View.INVISIBLE);
        }

        // The ticket button needs a ticketing URL longer than one character and the config flag
        // enabled; a URL of one character counts as absent.
        if (ev.ticketingUrl != null && ev.ticketingUrl.length() > 1 && PrefsRegistry.getConfig().getResBoolean(R.bool.GP_LINEUP_LIST_TICKET_BTN_ENABLED)) {
            ticketsBtn.setVisibility(View.VISIBLE);

            // Both branches set the same icon; paid and free events differ only in the button
            // background.
            if (ev.isPaidEvent) {
                ticketsText.setBackgroundResource(R.drawable.featured_buy_btn);
                ticketsText.setCompoundDrawables(ctxt.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            } else {
                ticketsText.setBackgroundResource(R.drawable.sec_btn);
                ticketsText.setCompoundDrawables(ctxt.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            }

            // The URL is stored as the button's tag; this method attaches no click listener to the
            // button.
            ticketsBtn.setTag(ev.ticketingUrl);
        } else {
            ticketsBtn.setVisibility(View.GONE);
        }

        // As with the ticketing URL, a status of one character or fewer is treated as absent.
        if (ev.ticketStatus != null && ev.ticketStatus.length() > 1) {
            ticketStatus.setText(ev.ticketStatus);
            ticketStatus.setVisibility(View.VISIBLE);
        } else {
            ticketStatus.setVisibility(View.GONE);
        }

        List<Tag> tags = DatabaseQueries.getTagsForEvent(ev.getItemId());
        // When the event has tags, the first two replace the stage name and schedule count; any
        // further tags are not shown.
        if (tags.size() > 0) {
            stage.setVisibility(View.GONE);
            schedules.setVisibility(View.GONE);
            tag1.setText(tags.get(0).displayName);
            tag1.setVisibility(View.VISIBLE);
            if (tags.size() > 1 && tags.get(1) != null) {
                tag2.setText(tags.get(1).displayName);
                tag2.setVisibility(View.VISIBLE);
            } else {
                tag2.setVisibility(View.GONE);
            }
        } else {
            // Without tags the stage is shown again, but schedules keeps the visibility set from
            // the preference above.
            stage.setVisibility(View.VISIBLE);
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
        }

        // The row's tag is the EventId, the same value getItemId returns.
        convertView.setTag(item.id);

        // Tapping the row opens the artist detail screen for this event, using the artist id from
        // the EventItem and the event id from the loaded model.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ArtistDetailActivity.createSpecificEventIntent(v.getContext(), artistId, eventId);
                v.getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Rebuilds both lists from scratch, so a reload never merges with the earlier contents.
     */
    public final void loadEvents() {
        this.items = new ArrayList<EventItem>();
        this.eventIds = new ArrayList<Long>();

        long now = TimeUtils.getFestivalTime();
        // The window end is now + 3600, in the same units as the StartTime and EndTime columns.
        long hour = now + 3600L;

        StringBuilder builder = new StringBuilder("NowAndNextAdapter - Current time = ");
        builder.append(AppUtils.formatTimeAndDate(now));

        Database db = DatabaseManager.getActiveAppDatabase();
        // An event matches if it starts in [now, hour), ends in [now, hour), or started at or
        // before now and has not yet ended. For example, with now=1000 and hour=4600, an event
        // from 500 to 2000 matches the third condition and one from 0 to 900 matches none.
        // Ordering by StartTime keeps equal start times next to each other, which is what the
        // header factory's grouping compares.
        Cursor c = db.rawQuery("SELECT EventId, EventTitle, Scheduled, IsScheduled, StartTime, EndTime, StageId, ArtistId FROM Events WHERE (StartTime >= " +
                                        now + " AND StartTime < " + hour + ") OR (EndTime >= " +
                                        now + " AND EndTime < " + hour + ") OR (EndTime >= " +
                                        now + " AND StartTime <= " + now +
                                ") ORDER BY StartTime ASC, EventTitle ASC");

        try {
            if (c != null && c.moveToFirst()) {
                do {
                    // One artist lookup per event, with ArtistId narrowed to int. Events whose
                    // artist row is missing are left out of both lists.
                    Cursor artist = db.rawQuery("SELECT ListViewImage FROM Artists WHERE ArtistId=" + (int) c.getLong(7));
                    try {
                        if (artist.moveToFirst()) {
                            try {
                                // Column indexes follow the SELECT order: 2 is Scheduled (the
                                // count) and 3 is IsScheduled (the flag).
                                items.add(
                                        new EventItem(
                                                c.getLong(0),
                                                c.getString(1),
                                                c.getInt(2),
                                                c.getInt(3),
                                                c.getLong(4),
                                                c.getLong(5),
                                                c.getLong(6),
                                                c.getLong(7),
                                                artist.getString(0)
                                        )
                                );
                                eventIds.add(c.getLong(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        // The artist cursor is closed on every iteration, even if building the
                        // item throws.
                        artist.close();
                    }
                } while (c.moveToNext());
            }
        } finally {
            // The query may return null, so the cursor is closed only when it exists.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inner class holding one event row. Its package-private fields are read directly by getView
     * and by NowAndNextHeaderFactory, which groups by startTime.
     */
    public final class EventItem {
        boolean scheduled;
        long id;
        String title;
        long stageId;
        private long endTime;
        long startTime;
        int scheduledCount;
        long artistId;
        String artistImageUrl;

        public EventItem(long id, String title, int scheduledCount, int isScheduled, long startTime, long endTime, long stageId, long artistId, String artistImageUrl) {
            // Only the value 1 means scheduled; 0 or any other number gives false.
            if (isScheduled == 1) {
                scheduled = true;
            } else {
                scheduled = false;
            }
            this.id = id;
            this.title = title;
            this.stageId = stageId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.scheduledCount = scheduledCount;
            this.artistId = artistId;
            this.artistImageUrl = artistImageUrl;
        }
    }
}
