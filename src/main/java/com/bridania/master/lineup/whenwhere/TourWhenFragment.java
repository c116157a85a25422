/*
 * A tour schedule list that reads an event-type filter from the arguments, works out the days that
 * have matching events, and builds the event data for the model loader using optional day and type
 * filters. onViewCreated sets up the filter before the base class starts the load. getParent
 * queries the matching event ids and loads them as EventData. detachChild takes the loaded node,
 * fills the list, shows either the empty layout or the search box, and subscribes to the search
 * text. Each debounced query runs EventFilterTask over the loaded events and rebinds the list
 * through showEvents. searchDisposable holds the one live search subscription, which is disposed
 * when the subscription is rebuilt and on destroy.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.TourEventListAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public class TourWhenFragment extends BaseWhenWhereFragment{

    private static final String TOUR_TAG = TourWhenFragment.class.getSimpleName();

    /**
     * Days with events matching the filter, computed in onViewCreated; getParent uses the first
     * one as its default day.
     */
    protected List<ScheduleDay> scheduleDays;

    protected EventTypeFilter filterOptions;

    /**
     * When non-null, getParent uses its selected day instead of the first schedule day.
     */
    protected ScheduleDayAdapter dayFilter;

    /**
     * Read from account prefs when the fragment is constructed; when false, getParent ignores days
     * and queries events across all time.
     */
    protected boolean dayFilterEnabled = PrefsRegistry.getAccountPrefs().isShowSelectedDayEvents();

    /**
     * Subscription to the search box's query text, replaced on each detachChild call.
     */
    private Disposable searchDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must still contain the views that the base onViewCreated looks up.
        return inflater.inflate(R.layout.tour_schedule_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created with arguments.
        Bundle args = getArguments();
        long[] eventIds = args.getLongArray("event_type_filter_ids");
        String filterMode = args.getString("event_filter_type");
        filterOptions = new EventTypeFilter(eventIds, filterMode);

        // With no ids the list covers every day that has events; otherwise the type ids are passed
        // as CSV to either include or exclude those types.
        if (!filterOptions.hasIds()) {
            scheduleDays = ScheduleDay.getDaysWithEvents2();
        }
        else {
            scheduleDays = filterOptions.isIncluding() ? ScheduleDay.getDaysWithEventTypes(filterOptions.toCsv()) : ScheduleDay.getDaysWithoutEventTypes(filterOptions.toCsv());
        }
        // Sharing the filter means the grid button opens the grid with the same type ids and mode.
        lineupOptions = filterOptions;

        // super.onViewCreated is called only after filterOptions is set, because it calls
        // getScreenName(), which reads filterOptions.
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays visible until detachChild hides it and sets dataLoaded.
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Disposing here stops debounced queries from touching the list after the fragment is
        // destroyed.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public final String getScreenName() {

        // Each filter combination gets its own load key: "TourWhen_" followed by the CSV of ids,
        // or plain "TourWhen" when unfiltered.
        return filterOptions.hasIds() ? "TourWhen_" + filterOptions.toCsv() : "TourWhen";
    }

    @Override
    public final ModelNode getParent() {

        Database db = DatabaseManager.getActiveAppDatabase();

        // In this code at most one day is added, so the range from the first day's begin to the
        // last day's end is that one day's span.
        List<ScheduleDay> selectedDays = new ArrayList<>();
        if (dayFilterEnabled) {
            if (dayFilter != null) {
                selectedDays.add(dayFilter.getSelectedDay());
                Log.d(TOUR_TAG, "Days size = " + selectedDays.size());
                Log.d(TOUR_TAG, "Selected schedule day = " + dayFilter.getSelectedDay().name);
            }
            else if (scheduleDays.size() > 0) {
                selectedDays.add(scheduleDays.get(0));
            }
        }

        List<Long> eventIds;
        // The query depends on whether a day was chosen and, when ids exist, whether the filter
        // includes or excludes the types, giving six possible queries in all.
        if (!filterOptions.hasIds()) {
            eventIds = selectedDays.size() > 0
                    ? DatabaseQueries.getEventIdsInTimeRange(db,
                            selectedDays.get(0).begin,
                            selectedDays.get(selectedDays.size() - 1).end)
                    : DatabaseQueries.getAllEventIds(db);
        }
        else {
            eventIds = selectedDays.size() > 0
                    ? filterOptions.isIncluding()
                        ? DatabaseQueries.getEventIdsInTimeRangeAndTypes(db,
                                selectedDays.get(0).begin,
                                selectedDays.get(selectedDays.size() - 1).end,
                                filterOptions.toCsv())
                        : DatabaseQueries.getEventIdsInTimeRangeNotInTypes(db,
                                selectedDays.get(0).begin,
                                selectedDays.get(selectedDays.size() - 1).end,
                                filterOptions.toCsv())
                    :
                    filterOptions.isIncluding()
                    ? DatabaseQueries.getEventIdsInTypes(db,
                            filterOptions.toCsv())
                    : DatabaseQueries.getEventIdsNotInTypes(db, filterOptions.toCsv());
        }
        EventData eventData = EventData.load(eventIds, db);
        return eventData;
    }

    @Override
    public final void detachChild(ModelNode child) {

        try {
            // A null activity means the fragment is detached, so all view work is skipped.
            if (getActivity() != null) {
                progressBar.setVisibility(View.GONE);
                dataLoaded = true;
                // The adapter is built only on the first delivery; later deliveries keep the
                // current list but rewire search to the new events.
                if (getListAdapter() == null) {
                    showEvents(child);
                    // Rebuilds the options menu now that data is present.
                    getActivity().supportInvalidateOptionsMenu();
                }

                // The cast relies on the node being the EventData that getParent returns.
                final List<Event> events = ((EventData)child).events;

                final SearchView searchView = this.searchView;

                // The search box is shown only when there are events to search.
                if (events.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else {
                    searchView.setVisibility(View.VISIBLE);
                }

                // Disposing the old subscription keeps a second delivery from leaving two streams
                // filtering the list.
                if (searchDisposable != null) {
                    searchDisposable.dispose();
                }
                // Keystrokes less than 300 ms apart collapse into one emission, so quickly typing
                // "rock" filters once; debounce emits on RxJava's computation scheduler, so
                // observeOn moves the work back to the main thread before views are touched.
                searchDisposable = com.jakewharton.rxbinding2.support.v7.widget.RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(CharSequence::toString)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(query -> {
                                // The sponsor header is shown only while no search text is entered.
                                if (sponsorBannerView != null) {
                                    // The header is removed only when one is present and text is
                                    // entered, and it is re-added only when no header is present
                                    // and the text is empty, so repeated queries never add it
                                    // twice.
                                    if (getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                                        getListView().removeHeaderView(sponsorBannerView);
                                    }
                                    if (getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                                        addSponsorBanner();
                                    }
                                }

                                // Each query filters the full event list captured from this
                                // delivery, not the results of the previous query.
                                new EventFilterTask(new EventFilterTask.FilterListener() {
                                    @Override
                                    public void onFiltered(EventData eventData) {
                                        showEvents(eventData);
                                        // The empty layout is hidden once filtered results are
                                        // shown.
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                }, query, events)
                                .execute();
                            });

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call; a tapped event opens artist detail with the same type
     * filter.
     */
    final void showEvents(ModelNode node) {
        if(node != null) {
            EventData eventData = (EventData)node;
            TourEventListAdapter adapter = new TourEventListAdapter(eventData, new TourEventListAdapter
                    .TourEventClickListener() {
                @Override
                public void onTourEventClick(long eventId, long artistId) {
                   Intent artistIntent = ArtistDetailActivity.createSpecificEventIntentWithFilters(getActivity(),
                            artistId, eventId, filterOptions.ids, filterOptions.mode.name());
                   startActivity(artistIntent);
                }
            });

            setListAdapter(adapter);
            List<Event> events = eventData.events;
            int begin = 0;
            // Today's day of the year, taken from the festival calendar.
            int today = TimeUtils.getFestivalCalendar().get(Calendar.DAY_OF_YEAR);

            // Scroll to the first event that is not on an earlier day than today.
            for(int e = 0; e < events.size(); e++){
                Event event = events.get(e);
                // Each start time is read in the America/Chicago zone and compared by day of year;
                // for example, with today on day 200 and events on days 198, 199 and 200, begin
                // becomes 2, and if every event is earlier begin stays 0.
                Calendar festivalCal = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
                festivalCal.setTimeInMillis(event.getStartTimeMillis());
                if (today <= festivalCal.get(Calendar.DAY_OF_YEAR)){
                    begin = e;
                    break;
                }
            }
            getListView().setSelection(begin);
        }
    }

    /**
     * Filters events by case-insensitive title substring on a background thread; empty text
     * matches every event, because contains("") is always true.
     */
    static final class EventFilterTask extends AsyncTask {

        public interface FilterListener {
           void onFiltered(EventData eventData);
        }

        private FilterListener listener;

        private String filterText;

        private List<Event> events;

        @Override
        protected final Object doInBackground(Object[] params) {
            List<Event> filteredEvents = new ArrayList<>();
            for (Event e : events) {
                if (e.getEventTitle().toLowerCase()
                        .contains(filterText.toLowerCase())) {
                    filteredEvents.add(e);
                }
            }
            // The filtered EventData is built on the background thread before being handed to the
            // main thread.
            return EventData.fromEvents(filteredEvents, DatabaseManager.getActiveAppDatabase());
        }

        @Override
        protected final void onPostExecute(Object o) {
            EventData eventData = (EventData) o;
            // onPostExecute runs on the main thread, so the listener can update views directly.
            if (listener != null) {
                listener.onFiltered(eventData);
            }
        }

        public EventFilterTask(FilterListener listener, String filterText, List<Event> events) {
            this.listener = listener;
            this.events = events;
            this.filterText = filterText;
        }
    }


}
