/*
 * Supplies the day headers for a sectioned list of events. A header starts where an event falls on
 * a different schedule day from the one before, and shows that day's title or, lacking one, a
 * localized date. The constructor takes a snapshot of the days that have events, and findDay
 * matches a start time against those days' begin and end. Both isSectionStart and createView rely
 * on findDay, so days added after construction are not seen by this instance.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.LocaleUtils;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class EventDaySeparatorFactory implements SectionedAdapter.SectionFactory<Event> {

    private Context context;

    private final LayoutInflater inflater;

    private final List<ScheduleDay> days;

    public EventDaySeparatorFactory(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.days = new ArrayList<ScheduleDay>();
        this.days.addAll(ScheduleDay.getDaysWithEvents2());
        this.context = context;
    }

    /**
     * Returns the first day whose range holds the time, both ends inclusive, or null when none
     * does.
     */
    private ScheduleDay findDay(long time) {
        for (ScheduleDay day : this.days) {
            if ((day.begin <= time) && (time <= day.end)) {
                return day;
            }
        }

        return null;
    }

    // 9 stands for "no matching day"
    private long getDayId(long time) {
        ScheduleDay day = findDay(time);
        return day == null ? 9L : day.getItemId();
    }

    /**
     * A null node always starts a section; otherwise previous must not be null. Events on day ids
     * 3 and 4 start a new section. Two events on the same day do not, and neither does any pair
     * where either time has no matching day.
     */
    @Override
    public final boolean isSectionStart(Event node, Event previous) {
        boolean newDay = true;

        if (node != null) {
            final long itemDay1 = this.getDayId(node.getStartTime());
            final long itemDay2 = this.getDayId(previous.getStartTime());

            if ((itemDay1 == 9L) || (itemDay2 == 9L)) {
                newDay = false;
            }
            else if (itemDay1 == itemDay2) {
                newDay = false;
            }
        }

        return newDay;
    }

    @Override
    public final View createView(Event node, View convertView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_separator_day, null);
        }

        // The header text comes from the section's first event, whose day is looked up again by
        // its start time.
        final long time = node.getStartTime();
        final ScheduleDay day = findDay(time);

        final TextView textView = (TextView) convertView.findViewById(R.id.text);

        String text = "";
        if (day != null && day.title != null && !day.title.isEmpty()) {
            text = day.title;
        }else {

            SimpleDateFormat formatter;
            // The pattern follows the detected app language, while day and month names come from
            // the device's default locale. Languages not listed fall back to the English pattern.
            LocaleUtils.Iso3Language language = LocaleUtils.detectLanguage();
            if (language == LocaleUtils.Iso3Language.ENGLISH) {
                formatter = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
            }  else if (language == LocaleUtils.Iso3Language.SPANISH) {
                formatter = new SimpleDateFormat("EEEE, dd  'de' MMMM", Locale.getDefault());
            } else if (language == LocaleUtils.Iso3Language.PORTUGUESE) {
                formatter = new SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault());
            } else if (language == LocaleUtils.Iso3Language.FRENCH) {
                formatter = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
            } else if (language == LocaleUtils.Iso3Language.GERMAN) {
                formatter = new SimpleDateFormat("EEEE, dd. MMMM", Locale.getDefault());
            } else if (language == LocaleUtils.Iso3Language.FINNISH) {
                formatter = new SimpleDateFormat("EEEE dd. MMMM", Locale.getDefault());
            } else if (language == LocaleUtils.Iso3Language.CROATIAN) {
                formatter = new SimpleDateFormat("EEEE dd. MMMM", Locale.getDefault());
            }else {
                formatter = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
            }

            // Dates are formatted in the festival time zone, not the device's.
            formatter.setTimeZone(TimeUtils.FESTIVAL_TIME_ZONE);

            if (day == null) {
                // With no matching day, the date of the event's end is shown (times are in seconds).
                final long eventEnd = node.getEndTime();
                text = formatter.format(eventEnd * 1000L);
            } else {
                // Seconds are multiplied by 1000 because SimpleDateFormat expects milliseconds.
                text = formatter.format(day.begin * 1000L);
            }
        }

        textView.setText(text);

        return convertView;
    }
}
