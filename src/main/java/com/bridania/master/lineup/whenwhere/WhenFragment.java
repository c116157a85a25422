/*
 * Lists events grouped under day and time separators, with a day spinner in the action bar for
 * moving between days. When the selected-day filter preference is on, picking a day reloads only
 * that day's events through getParent. Otherwise the full list stays loaded: picking a day scrolls
 * to that day's header, and scrolling moves the spinner selection. getParent builds the EventData
 * for the filter and day, and detachChild takes a loaded node and hands it to populateAdapters.
 * populateAdapters records header positions and invalidates the options menu, so
 * onCreateOptionsMenu builds the spinner only once headers exist. The chosen day index is kept in
 * account prefs and restored whenever the spinner is rebuilt or resumed. A search box filters the
 * loaded events on a background task, with a delay between keystrokes.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.sponsor.SponsorBanner;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.SpinnerStyler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WhenFragment extends BaseWhenWhereFragment {

    private static final String TAG = WhenFragment.class.getSimpleName();

    /**
     * Stays null until the options menu is built with headers present; isSpinnerReady checks for
     * exactly this.
     */
    Spinner daySpinner;
    protected ScheduleDayAdapter dayAdapter;
    private AdapterView.OnItemSelectedListener spinnerListener;
    /**
     * Saved in onDestroyOptionsMenu and restored in onCreateOptionsMenu, so the spinner keeps its
     * state each time populateAdapters invalidates the menu.
     */
    private Parcelable spinnerState;
    protected SectionedAdapter<Event> eventAdapter;
    /**
     * Set by populateAdapters to true only when at least one day header was found;
     * onCreateOptionsMenu inflates the spinner menu only when it is true.
     */
    protected boolean hasDaySpinner = false;
    protected boolean dayFilterEnabled = true;
    /**
     * Read once in the constructor and cleared on the first selection that reaches the spinner
     * listener, so jumping to today happens at most until a day is picked.
     */
    private boolean showTodayOnLoad;

    /**
     * Holds the list-view positions of day headers; spinner position i scrolls to
     * headerPositions[i], and onScroll maps back the other way.
     */
    protected List<Integer> headerPositions = new ArrayList<>();
    protected EventTypeFilter filter;
    protected List<ScheduleDay> scheduleDays;

    /**
     * These argument keys are read back in onViewCreated; event_filter_type is not set here, so
     * getString returns null for it.
     */
    public static WhenFragment newInstance(long album_id) {

        WhenFragment f = new WhenFragment();

        Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", new long[]{album_id});
        args.putBoolean("hide_grid_btn", true);

        f.setArguments(args);

        return f;
    }

    public WhenFragment() {
        dayFilterEnabled = PrefsRegistry.getAccountPrefs().isShowSelectedDayEvents();
        showTodayOnLoad = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_TIMES_SHOW_TODAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment must carry arguments, because getArguments() is dereferenced here without a
        // check.
        long[] filterIds = getArguments().getLongArray("event_type_filter_ids");
        String type = getArguments().getString("event_filter_type");
        filter = new EventTypeFilter(filterIds, type);

        // With filter ids, this keeps the days that have (when including) or lack (when excluding)
        // those event types; without ids it uses every day that has events.
        scheduleDays = filter.hasIds()
                ? filter.isIncluding()
                    ? ScheduleDay.getDaysWithEventTypes(filter.toCsv())
                    : ScheduleDay.getDaysWithoutEventTypes(filter.toCsv())
                : ScheduleDay.getDaysWithEvents2();

        lineupOptions = filter;

        super.onViewCreated(view, savedInstanceState);

        if(!dataLoaded){
            progressBar.setVisibility(View.VISIBLE);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs only when the whole list is loaded and the spinner exists. Section i covers
                // [headerPositions[i], headerPositions[i+1]), and the last section ends at
                // totalItemCount-1. For example, headers [0, 12, 30] with 50 items and
                // firstVisibleItem 15 give section 1. The spinner is then moved with
                // override=false, so the list is not scrolled back.
                if (!dayFilterEnabled && isSpinnerReady()) {
                    int position = -1;
                    for (int i = 0; i < headerPositions.size(); i++) {
                        int start = headerPositions.get(i);
                        int end = headerPositions.size() > i + 1 ? headerPositions.get(i + 1) : totalItemCount - 1;

                        if (firstVisibleItem >= start && firstVisibleItem < end){
                            position = i;
                            break;
                        }
                    }

                    if (position != -1 && daySpinner.getSelectedItemPosition() != position) {
                        setSelectedDay(position, false);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if(daySpinner != null) {
            // A saved index beyond the current entries falls back to 0; for example, a saved 4
            // with only 3 days selects the first day.
            int selectedPos = PrefsRegistry.getAccountPrefs().getSelectedDayIndex();
            if (selectedPos >= dayAdapter.getCount()) selectedPos = 0;

            if (selectedPos != daySpinner.getSelectedItemPosition()) {
                daySpinner.setSelection(selectedPos);
            }

            PrefsRegistry.getAccountPrefs().clearDayPickerPrompt();
        }

        if (eventAdapter != null){
            eventAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The spinner is built only after populateAdapters has found day headers; before that, the
        // menu holds only what the superclass adds.
        if(hasDaySpinner) {
            inflater.inflate(R.menu.when_menu,menu);

            MenuItem item;
            // On this error the method returns before daySpinner is assigned, so the spinner keeps
            // whatever value it had before.
            try {
                item = menu.findItem(R.id.when_spinner);
            }
            catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }
            daySpinner = (Spinner) MenuItemCompat.getActionView(item);

            SpinnerStyler.tintSpinner(daySpinner,getResources());

            // A new adapter is made on every menu build; selection is restored next, from
            // spinnerState and then from the saved prefs index.
            dayAdapter = new ScheduleDayAdapter(getActivity(),scheduleDays);
            daySpinner.setAdapter(dayAdapter);

            // Created once and reused across menu rebuilds. A selection that reaches it loads or
            // scrolls to the day, records the position, and turns off showTodayOnLoad.
            if (spinnerListener == null) {
                spinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectDay(position);
                        dayAdapter.selectedPosition = position;
                        showTodayOnLoad = false;
                        PrefsRegistry.getAccountPrefs().clearDayPickerPrompt();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Ignore
                    }
                };
            }

            if (spinnerState != null) {
                daySpinner.onRestoreInstanceState(spinnerState);
            }

            // Deferred to a posted runnable, so the listener, the saved index and the jump to
            // today are applied after the adapter and restored state are in place.
            daySpinner.post(new Runnable() {
                @Override
                public void run() {
                    daySpinner.setOnItemSelectedListener(spinnerListener);

                    int selectedPos = PrefsRegistry.getAccountPrefs().getSelectedDayIndex();
                    if (selectedPos >= dayAdapter.getCount()) selectedPos = 0;
                    if(selectedPos != daySpinner.getSelectedItemPosition()) {
                        daySpinner.setSelection(selectedPos);
                    }

                    dayAdapter.selectedPosition = selectedPos;

                    // Picks the first day whose Chicago day-of-year is on or after today's. For
                    // example, today 160 with days 158, 159 and 161 gives index 2; if every day is
                    // earlier, the index stays 0. override=true leaves the listener attached, so
                    // the selection also loads or scrolls to that day.
                    if (showTodayOnLoad && isSpinnerReady()) {
                        Calendar today = TimeUtils.getFestivalCalendar();
                        int selectedDayOfYear = today.get(Calendar.DAY_OF_YEAR);
                        int selectedIndex = 0;
                        int index = 0;
                        for (ScheduleDay scheduleDay : dayAdapter.days) {
                            Calendar dayCal = Calendar.getInstance(ScheduleDayAdapter.CHICAGO_ZONE);
                            dayCal.setTimeInMillis(scheduleDay.begin * 1000L);
                            int dayOfYear = dayCal.get(Calendar.DAY_OF_YEAR);
                            if (selectedDayOfYear <= dayOfYear) {
                                selectedIndex = index;
                                break;
                            }
                            ++index;
                        }
                        setSelectedDay(selectedIndex, true);
                    }

                    // Opens the spinner drop-down on its own when day filtering is on and prefs
                    // ask for the day prompt.
                    if (PrefsRegistry.getAccountPrefs().isShowSelectedDayEvents() && PrefsRegistry.getAccountPrefs().shouldPromptDayPicker()) {
                        daySpinner.performClick();
                    }
                }
            });

        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (daySpinner != null) {
            spinnerState = daySpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public String getScreenName() {
        return filter.hasIds() ? "When_" + filter.toCsv() : "When";
    }

    /**
     * In day-filter mode, days holds the selected day, or the first schedule day before the
     * spinner exists. Otherwise days stays empty, which means no time limit. The query then runs
     * as follows: with ids and days, events between the first day's begin and the last day's end,
     * with or without the filter types; with ids alone, all events with or without the types; with
     * no ids, events in the time range, or every event.
     */
    @Override
    public ModelNode getParent() {
        Database db = DatabaseManager.getActiveAppDatabase();

        EventData parent = new EventData();

        List<ScheduleDay> days = new ArrayList<>();


        if (dayFilterEnabled) {

            if(dayAdapter != null) {
                days.add(dayAdapter.getSelectedDay());
                new StringBuilder("Selected schedule day = ").append(dayAdapter.getSelectedDay().name);
            }
            else if(scheduleDays.size() > 0) {
                days.add(scheduleDays.get(0));
            }
        }

        return EventData.load(filter.hasIds() ?
                days.size() > 0 ?
                filter.isIncluding() ?
                        DatabaseQueries.getEventsBetweenWithTypes(db,days.get(0).begin,days.get(days.size()-1).end,filter.toCsv())
                        : DatabaseQueries.getEventsBetweenWithoutTypes(db,days.get(0).begin,days.get(days.size()-1).end,filter.toCsv())
                    : filter.isIncluding() ?
                        DatabaseQueries.getEventsWithTypes(db,filter.toCsv())
                        : DatabaseQueries.getEventsWithoutTypes(db,filter.toCsv())
            : days.size() > 0 ?
                DatabaseQueries.getEventIdsInTimeRange(db,days.get(0).begin,days.get(days.size()-1).end)
                : DatabaseQueries.getAllEventIds(db)
        ,db);
    }

    /**
     * The first call builds adapters from child. Once an adapter is already set, a later call only
     * runs notifyDataSetChanged on it. Returns early when the fragment has no activity.
     */
    @Override
    public void detachChild(ModelNode child) {


        try {
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            dataLoaded = true;

            if (eventAdapter != null && getListAdapter() != null) {
                eventAdapter.notifyDataSetChanged();
            }
            else {
                populateAdapters(child);

                if(!hasDaySpinner) {
                    getActivity().supportInvalidateOptionsMenu();
                }
                else if (showTodayOnLoad && isSpinnerReady()) {
                    getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            int index;

                            Calendar today = TimeUtils.getFestivalCalendar();
                            int selectedDayOfYear = today.get(Calendar.DAY_OF_YEAR);
                            int selectedIndex = 0;
                            int index1 = 0;
                            for (ScheduleDay scheduleDay : dayAdapter.days) {
                                Calendar dayCal = Calendar.getInstance(ScheduleDayAdapter.CHICAGO_ZONE);
                                dayCal.setTimeInMillis(scheduleDay.begin * 1000L);
                                int dayOfYear = dayCal.get(Calendar.DAY_OF_YEAR);
                                if (selectedDayOfYear <= dayOfYear) {
                                    selectedIndex = index1;
                                    break;
                                }
                                ++index1;
                            }
                            index = selectedIndex;
                            setSelectedDay(index, true);
                        }
                    });
                }
            }

            // Setting the time here makes a keystroke within 500 ms of loading take the delayed
            // search path.
            lastSearchTime = System.currentTimeMillis();
            // Search filters the list loaded for the current day, not the most recent results, so
            // clearing the query brings back every event of that list.
            final List<Event> events = ((EventData) child).events;
            searchEvents = events;
            SearchView sView = searchView;
            // The search view is made visible only when the load returned events; an empty load
            // shows the empty layout instead.
            if (events.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                sView.setVisibility(View.VISIBLE);
            }

            sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String s) {
                    // Debounce rule: if the previous keystroke (or the load) was under 500 ms ago,
                    // the search is delayed 750 ms; otherwise it runs at once. The posted runnable
                    // finds searchPending still true, and it searches only if 750 ms have passed
                    // since the last keystroke, by clearing the flag and reposting itself. For
                    // example, keys at t=0 and t=300 post runnables for 750 and 1050. At 750 only
                    // 450 ms have passed, so it does nothing; at 1050 it reposts and searches the
                    // latest text.
                    final Handler handler = new Handler();
                    // Runs the search once typing has paused long enough
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (searchPending == false) {
                                // The sponsor banner header is removed while a query is typed and
                                // added back when the query is cleared.
                                if(sponsorBannerView!=null && getListView().getHeaderViewsCount()>0 && !s.isEmpty()){
                                    getListView().removeHeaderView(sponsorBannerView);
                                }
                                if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && s.isEmpty()) {
                                    addSponsorBanner();
                                }
                                EventSearchTask est = new EventSearchTask(new EventSearchTask.ResultCallback() {
                                    @Override
                                    public void onResult(final EventData data) {
                                        // populateAdapters replaces the list adapter and
                                        // recomputes the headers and hasDaySpinner from the
                                        // filtered result.
                                        populateAdapters(data);
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                }, s, searchEvents);
                                est.execute();
                            }
                            else if(System.currentTimeMillis() - lastSearchTime >= 750){
                                searchPending = false;
                                handler.post(this);
                            }
                        }
                    };

                    searchPending = true;
                    if (System.currentTimeMillis() - lastSearchTime < 500) {
                        handler.postDelayed(runnable, 750);
                    } else {
                        if(sponsorBannerView!=null && getListView().getHeaderViewsCount()>0 && !s.isEmpty()){
                            getListView().removeHeaderView(sponsorBannerView);
                        }
                        if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && s.isEmpty()) {
                            addSponsorBanner();
                        }
                        EventSearchTask est = new EventSearchTask(new EventSearchTask.ResultCallback() {
                            @Override
                            public void onResult(EventData data) {
                                populateAdapters(data);
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }, s, searchEvents);
                        est.execute();
                    }


                    // Reset counters
                    lastSearchTime = System.currentTimeMillis();

                    return false;
                }
            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the events in a SectionedAdapter with day and time separators, then scans it for day
     * headers. When the sponsor banner is shown, position 0 is recorded as the first header, the
     * scan starts at 2, and each found index is shifted by 1 for the banner row; for example,
     * adapter index 5 is stored as list position 6. Does nothing for a null child.
     */
    final void populateAdapters(ModelNode child) {
        if (child != null) {
            EventListAdapter eventListAdapter = new EventListAdapter((EventData) child);
            eventListAdapter.listener = new EventListAdapter.EventClickListener() {
                @Override
                public void onEventClick(long event_id, long artist_id) {
                    Intent intent = ArtistDetailActivity.createSpecificEventIntentWithFilters(getActivity(),artist_id, event_id, filter.ids, filter.mode.name());
                    startActivity(intent);
                }
            };

            List separatorFactories = new ArrayList<>();
            separatorFactories.add(new EventDaySeparatorFactory(getActivity()));
            separatorFactories.add(new TimeSeparatorFactory(getActivity()));
            eventAdapter = new SectionedAdapter<>(eventListAdapter, separatorFactories);
            headerPositions.clear();

            int startIndex = 0;
            int offset = 0;
            if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
                headerPositions.add(0);
                startIndex = 2;
                offset = 1;
            }

            // Two consecutive null items mark the start of a day section
            for (int i = startIndex; i < eventAdapter.getCount(); i++) {
                if (eventAdapter.getItem(i) == null && eventAdapter.getItem(i + 1) == null) {
                    headerPositions.add(i + offset);
                }
            }

            hasDaySpinner = !headerPositions.isEmpty();

            // Invalidating the menu makes onCreateOptionsMenu rebuild, or drop, the spinner to
            // match the new hasDaySpinner.
            getActivity().supportInvalidateOptionsMenu();

            setListAdapter(eventAdapter);
        }


    }

    /**
     * In day-filter mode this loads the chosen day at once through getParent and makes that result
     * the base for searches. Otherwise it scrolls to the matching header, and ignores positions
     * with no header. In both cases the index is saved to prefs.
     */
    public void selectDay(final int position) {
        if (dayFilterEnabled) {
            dayAdapter.selectedPosition = position;
            ModelNode parent = getParent();
            searchEvents = ((EventData) parent).events;
            populateAdapters(parent);
        }
        else {
            if (position < headerPositions.size()) {
                getListView().setSelection(headerPositions.get(position));
            }
        }

        PrefsRegistry.getAccountPrefs().setSelectedDayIndex(position);
    }

    /**
     * With override=false the listener is detached during setSelection and re-attached on the next
     * post, so an update driven by scrolling does not call selectDay and scroll the list back.
     * With override=true the listener stays, so the selection loads or scrolls to the day.
     */
    public void setSelectedDay(final int position, boolean override) {
        if (!override) daySpinner.setOnItemSelectedListener(null);

        daySpinner.setSelection(position);

        if (!override) daySpinner.post(new Runnable() {
            @Override
            public void run() {
                daySpinner.setOnItemSelectedListener(spinnerListener);
            }
        });
        dayAdapter.selectedPosition = position;

        PrefsRegistry.getAccountPrefs().setSelectedDayIndex(position);
    }

    public boolean isSpinnerReady() {
        return daySpinner != null;
    }

    /**
     * Shared between detachChild and the query listener: the time of the last keystroke or load,
     * whether a delayed search is waiting, and the list that searches filter.
     */
    private long lastSearchTime;
    private boolean searchPending;
    private List<Event> searchEvents;

    /**
     * Keeps events whose title contains the query, ignoring case, on a background thread, then
     * builds EventData from them; an empty query matches every event. onPostExecute hands the
     * result to the callback on the UI thread.
     */
    public static final class EventSearchTask extends AsyncTask{
        private ResultCallback listener;
        private String query;
        private List<Event> events;

        public EventSearchTask(EventSearchTask.ResultCallback listener, String query, final List<Event> events) {
            this.listener = listener;
            this.query = query;
            this.events = events;
        }

        @Override
        protected EventData doInBackground(Object[] objects) {
            List<Event> filteredEvents = new ArrayList<>();
            for (Event event : events) {
                if (event.getEventTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredEvents.add(event);
                }
            }

            EventData eventData = EventData.fromEvents(filteredEvents, DatabaseManager.getActiveAppDatabase());

            return eventData;
        }

        @Override
        protected void onPostExecute(Object o) {
            EventData result = (EventData)o;

            if(listener != null) {
                listener.onResult(result);
            }
        }

        public static interface ResultCallback {
            void onResult(EventData result);
        }
    }
}
