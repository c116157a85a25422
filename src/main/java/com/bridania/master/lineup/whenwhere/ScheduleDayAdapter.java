/*
 * Feeds the day-picker spinner with one entry per schedule day, plus an "all days" entry at
 * position 0 when showAllDays is set. getScheduleDay maps every adapter position to a day, and the
 * count, label and subtext methods all go through it, so they agree on which day a position means.
 * Labels convert each day's begin value from seconds to milliseconds and format it as a date in
 * the America/Chicago zone, unless the day has a title, which is shown instead. The owning screen
 * writes selectedPosition, and that value drives both getSelectedDay and the highlighted row in
 * the drop-down.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.TextSpinnerAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class ScheduleDayAdapter extends TextSpinnerAdapter {
    /**
     * Static, so the locale is read from the app configuration once, when the class loads, and
     * every format below uses that locale from then on.
     */
    private static final Locale LOCALE = AppContext.context.getResources().getConfiguration().locale;
    private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MMMM d",LOCALE);
    private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("MMM d",LOCALE);
    private static final SimpleDateFormat WEEKDAY_FORMAT = new SimpleDateFormat("EEEE",LOCALE);
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("d",LOCALE);
    private static final SimpleDateFormat WEEKDAY_DATE_FORMAT = new SimpleDateFormat("EEE MM/dd",LOCALE);

    /**
     * Package-visible so the fragment can work out day-of-year values in the same zone these
     * labels use.
     */
    final static TimeZone CHICAGO_ZONE = TimeZone.getTimeZone("America/Chicago");

    /**
     * When true, every day index shifts up by one, because position 0 becomes the all-days entry;
     * getCount and getScheduleDay both depend on this flag.
     */
    public boolean showAllDays;
    /**
     * An adapter position, not a day index: with showAllDays set, position 0 means all days and
     * day k sits at position k+1.
     */
    public int selectedPosition = 0;
    public List<ScheduleDay> days;

    private String todayLabel;
    private String allDaysLabel;
    private Context context;

    static {
        // These three formats show day dates in the festival's zone, so the output does not depend
        // on the device's time zone.
        MONTH_DAY_FORMAT.setTimeZone(CHICAGO_ZONE);
        WEEKDAY_FORMAT.setTimeZone(CHICAGO_ZONE);
        DAY_FORMAT.setTimeZone(CHICAGO_ZONE);
    }

    public ScheduleDayAdapter(Context context, List<ScheduleDay> days) {
        this.days = days;
        this.todayLabel = context.getString(R.string.today).toUpperCase(Locale.getDefault());
        this.allDaysLabel = context.getString(R.string.all_days);
        this.context = context;
        this.customLayout = true;
    }

    @Override
    public int getCount() {
        // A null list gives 0 even if showAllDays is set; for example, 3 days with showAllDays
        // give 4 entries.
        int n = 0;

        if(days==null){
            n = 0;
        }
        else {
            n += days.size();
            if (showAllDays) {
                n++;
            }
        }
        return n;
    }

    @Override
    public Object getItem(int i) {
        return getScheduleDay(i);
    }

    /**
     * With showAllDays, position 0 returns null and position i returns days[i-1]. Otherwise a
     * position past the end is clamped to the last day; for example, size 3 and i=5 return
     * days.get(2).
     */
    private ScheduleDay getScheduleDay(int i) {
        if (showAllDays) {
            return i == 0 ? null : days.get(i - 1); // return null to indicate all days
        }
        else {
            return days.get(i >= days.size() ? days.size() - 1 : i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);

        // Show form of selected item
        boolean selected = selectedPosition == position;

        // The selected row gets the solid festival colour and white text, while other rows keep
        // the selector background and black text.
        v.setBackgroundResource(selected ? R.color.main_fest_color : R.drawable.action_bar_spinner_item_selector);

        TextView text1 = (TextView)v.findViewById(R.id.text1);
        text1.setTextColor(selected ? Color.WHITE : Color.BLACK);

        TextView text2 = (TextView)v.findViewById(R.id.text2);
        text2.setTextColor(selected ? Color.WHITE : Color.BLACK);

        return v;
    }

    @Override public CharSequence getDropDownText(int position) {
        return formatLabel(position,false);
    }

    /**
     * For the all-days row this builds a range from the first day's begin to the last day's begin.
     * In an English locale, June 7 to June 9 gives "JUNE 7-9", and May 30 to June 2 gives "MAY
     * 30-JUN 2". An empty or null list gives "".
     */
    @Override public CharSequence getDropDownSubtext(int position) {
        if (showAllDays && position == 0) {

            if (days != null && days.size() > 0) {
                ScheduleDay startDay = days.get(0);
                ScheduleDay endDay = days.get(days.size() - 1);
                Date start = new Date(startDay.begin*1000L);
                Date end = new Date(endDay.begin*1000L);

                TimeZone tz = TimeZone.getTimeZone("America/Chicago");
                Calendar startCal = Calendar.getInstance(tz);
                startCal.setTime(start);
                Calendar endCal = Calendar.getInstance(tz);
                endCal.setTime(end);

                String startStr;
                String endStr;

                // if this is the same month as the start day
                if (startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) {
                    startStr = MONTH_DAY_FORMAT.format(start).toUpperCase(Locale.getDefault());
                    endStr = DAY_FORMAT.format(end);
                }
                // if this is a different month as the start day
                else {

                    startStr = SHORT_DATE_FORMAT.format(start).toUpperCase(Locale.getDefault());
                    endStr = SHORT_DATE_FORMAT.format(end).toUpperCase(Locale.getDefault());
                }

                // The end part keeps its case from the format; only the start part, and the end
                // part in the two-month branch, are upper-cased.
                return startStr + "-" + endStr;
            }
            else {
                return "";
            }
        }
        else {
            ScheduleDay day = getScheduleDay(position);

            // A titled day returns null, so its drop-down row shows only the title, from
            // formatLabel. An untitled day gets its month and day here.
            if (day.title == null || day.title.isEmpty()) {
                Date date = new Date(day.begin * 1000L);
                return MONTH_DAY_FORMAT.format(date).toUpperCase(Locale.getDefault());
            } else {
                return null;
            }
        }
    }

    @Override public CharSequence getText(int position) {
        return context.getString(R.string.menu_dates_spinner_title);
    }

    /**
     * The collapsed spinner always shows the fixed menu title, with this subtext beneath it; when
     * the selected-day filter preference is on, the subtext adds the MM/dd date to the weekday.
     */
    @Override public CharSequence getSubtext(int position) {
        return formatLabel(position, PrefsRegistry.getAccountPrefs().isShowSelectedDayEvents());
    }

    /**
     * Checks are made in this order: the all-days label, then the day's title if it has one, then
     * TODAY if the day falls on the festival calendar's current date, and finally the upper-cased
     * weekday, with or without the date. The today test compares year, month and day-of-month of
     * the day in Chicago time with those of TimeUtils.getFestivalCalendar().
     */
    private CharSequence formatLabel(int position, boolean showFormattedDate) {
        if(showAllDays && position == 0) {
            return allDaysLabel;
        }

        ScheduleDay day = getScheduleDay(position);
        Date date = new Date(day.begin*1000L);
        if(day.title == null || day.title.isEmpty()) {
            Calendar dayCal = Calendar.getInstance(CHICAGO_ZONE,Locale.getDefault());
            dayCal.setTime(date);
            Calendar selectedCal = TimeUtils.getFestivalCalendar();

            boolean today = dayCal.get(Calendar.YEAR) == selectedCal.get(Calendar.YEAR)
                    && dayCal.get(Calendar.MONTH) == selectedCal.get(Calendar.MONTH)
                    && dayCal.get(Calendar.DAY_OF_MONTH) == selectedCal.get(Calendar.DAY_OF_MONTH);
            if(today){
                return todayLabel;
            }
            if(showFormattedDate){
                return WEEKDAY_DATE_FORMAT.format(date).toUpperCase(Locale.getDefault());
            }
            return WEEKDAY_FORMAT.format(date).toUpperCase(Locale.getDefault());
        }
        else {
            return day.title;
        }
    }

    /**
     * Returns null when showAllDays is set and the all-days entry is selected.
     */
    public ScheduleDay getSelectedDay() {
        return getScheduleDay(selectedPosition);
    }
}
