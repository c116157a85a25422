/*
 * Supplies time headers for a sectioned list of events. A header starts wherever an event's start
 * time differs from the previous event's, and shows that time in 12- or 24-hour form, or TBD. The
 * raw SectionFactory methods cast their Object arguments to Event and forward to the typed
 * overloads, so the list must hold only Event items.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.Event;
import com.bridania.master.util.AppUtils;

public final class TimeSeparatorFactory implements SectionedAdapter.SectionFactory {

    private final LayoutInflater inflater;

    @Override
    public final View createView(Object node, View convertView) {
        return createView((Event) node, convertView);
    }

    @Override
    public final boolean isSectionStart(Object node, Object previous) {
        return isSectionStart((Event) node, (Event) previous);
    }

    public TimeSeparatorFactory(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null event starts a section; otherwise previous must not be null. Events starting at 1200
     * and 1200 share a header; events starting at 1200 and 1500 do not.
     */
    public static boolean isSectionStart(Event event, Event previous) {
        final boolean newSection;

        if (event != null) {
            if (event.getStartTime() != previous.getStartTime()) {
                newSection = true;
            } else {
                newSection = false;
            }
        } else {
            newSection = true;
        }

        return newSection;
    }

    public final View createView(Event node, View convertView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_separator_small, null);
        }

        final long startTime = node.getStartTime();
        final TextView textView = (TextView) convertView.findViewById(R.id.text);

        String time;
        // The 24-hour config flag chooses the formatter, and an account whose schedule is marked
        // TBD shows TBD instead of any time.
        if (!PrefsRegistry.getConfig().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) {
            time = (PrefsRegistry.getAccountPrefs().isScheduleTbd()) ? "TBD" : AppUtils.formatTimeAmPm(startTime);
        } else {
            time = (PrefsRegistry.getAccountPrefs().isScheduleTbd()) ? "TBD" : AppUtils.formatTime24h(startTime);
        }
        textView.setText(time);

        // The start time is stored as the view's tag, boxed as a Long.
        convertView.setTag(startTime);

        return convertView;
    }

}
