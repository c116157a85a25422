/*
 * Pages through featured events fetched once, when the adapter is constructed. Each page inflates
 * a layout and fills it with the event title, a stage name looked up in the active database, and
 * the start date and time. Tapping any page opens FeaturedEventsActivity. instantiateItem adds and
 * returns the page view itself, which isViewFromObject and destroyItem both rely on.
 */
package com.bridania.master.discover;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.feature.FeaturedEventsActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.util.AppUtils;

import java.util.List;

public final class FeaturedEventsPagerAdapter extends PagerAdapter {

    /**
     * Loaded by the field initializer; this class never reloads it, so a new adapter is needed to
     * show changed data.
     */
    private List<Event> events = Event.TABLE.getFeaturedEvents();

    @Override
    public Object instantiateItem(final ViewGroup group, int position) {
        final Context context = group.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added to the group manually below, so the pager owns the
        // view it is handed back.
        View view = inflater.inflate(R.layout.featured_event_item, null, false);

        DiscoverItem item = events != null ?  events.get(position) : null;
        final Event event = (Event) item;
        // The stage name is resolved from the event's stage id against the active app database.
        final String stageName = DatabaseQueries.getStageName(DatabaseManager.getActiveAppDatabase(), event.getStageId());

        TextView title = (TextView) view.findViewById(R.id.featured_event_item_title);
        TextView stage = (TextView) view.findViewById(R.id.featured_event_item_stage);
        TextView time = (TextView) view.findViewById(R.id.featured_event_item_time);

        title.setText(event.getEventTitle());
        stage.setText(stageName);

        String date = AppUtils.formatDate(event.getStartTime(), "MMM dd");
        // Date and time come from the same start time, joined by a space.
        time.setText(date + " " + AppUtils.formatTimeAmPm(event.getStartTime()));

        // The view must be in the group before it is returned, because destroyItem later removes
        // this same object.
        group.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so every page opens the same featured events screen.
                Intent i = new Intent(group.getContext(), FeaturedEventsActivity.class);
                group.getContext().startActivity(i);
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem is not asked for any position.
        return events != null ? events.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup group, int position, Object object) {
        group.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, valid because instantiateItem returns the page view itself.
        return (view == object);
    }
}
