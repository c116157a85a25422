/*
 * Builds the section headers for the now-and-next event list. isSectionStart opens a new section
 * whenever two neighbouring EventItems have different start times, and createView labels that
 * section with the start time as a time of day on a reusable separator row.
 */
package com.bridania.master.discover.nowandnext;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.util.AppUtils;

public final class NowAndNextHeaderFactory implements SectionedAdapter.SectionFactory {
    private final LayoutInflater inflater;

    public NowAndNextHeaderFactory(Activity act) {
        inflater = LayoutInflater.from(act);
    }

    @Override
    public final View createView(Object obj, View convertView) {
        NowAndNextState.EventItem event = (NowAndNextState.EventItem) obj;

        View result = convertView;

        if (result == null) {
            // The view is inflated with a null parent, so it is not attached here; a recycled
            // convertView is reused as is and only its text and tag change.
            result = inflater.inflate(R.layout.list_separator_small, null);
        }

        long time = event.startTime;

        final TextView separatorText = (TextView) result.findViewById(R.id.text);
        separatorText.setText(AppUtils.formatTimeAmPm(time));

        // The header's tag is the raw start time shown in its label.
        result.setTag(time);

        return result;
    }

    @Override
    public final boolean isSectionStart(Object oldObj, Object newObj) {
        NowAndNextState.EventItem oldEvent = (NowAndNextState.EventItem) oldObj;
        NowAndNextState.EventItem newEvent = (NowAndNextState.EventItem) newObj;

        // A null old item means this is the first row, so it always opens a section. Items
        // starting at 19:00, 19:00 and 20:00 therefore produce two headers.
        return oldEvent == null || oldEvent.startTime != newEvent.startTime;
    }
}
