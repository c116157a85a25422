/*
 * Shows the events in one shared schedule that was passed in the launching intent. Along with it
 * come a FacebookAccount and the event-type filter extras. onCreate reads the extras and builds
 * the EventTypeFilter. onResume builds a header with the account's profile picture, its cover
 * photo fetched asynchronously and its name. It then keeps the schedule's event ids that pass the
 * filter, loads those events and sorts them by start time. Next it runs LoadScheduleTask, whose
 * completion callback wraps an EventListAdapter in a SectionedAdapter with day and time
 * separators. Tapping an event opens the artist detail screen for that event with the same filter.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookGraphHelper;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity{

    // ==========================================================================
    // | INNER CLASS
    // ==========================================================================

    public final class LoadScheduleTask extends AsyncTask<Object, EventData, List<Long>> {
        /**
         * Invoked from onPostExecute once the background load finishes.
         */
        private LoadCallback callback;

        public LoadScheduleTask(LoadCallback callback_) {
            callback = callback_;
        }

        @Override
        protected final List<Long> doInBackground(Object... params) {
            // Runs ScheduleSharing.loadSchedules on the AsyncTask's background thread.
            return ScheduleSharing.loadSchedules();
        }

        @Override
        protected final void onPostExecute(List<Long> result){
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the callback can touch views. The loaded
            // list is not passed to it.
            callback.onLoaded();
        }

    }

    // ==========================================================================
    // | STATIC
    // ==========================================================================

    public static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();

    protected Schedule                  schedule;
    protected FacebookAccount           account;
    protected LayoutInflater            layoutInflater;
    protected ListView                  eventsListView;
    private ImageView meProfileImage;
    EventTypeFilter filter;

    protected EventListAdapter lineupController = null;

    // ==========================================================================
    // | OVERRIDES
    // ==========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The launching intent must carry extras, since params is used without a null check.
        Bundle params = getIntent().getExtras();
        schedule = params.getParcelable("Schedule");
        account = (FacebookAccount) params.getParcelable("FacebookAccount");
        long[] eventTypeIds = params.getLongArray("event_type_filter_ids");
        String filterTypeString = params.getString("event_filter_type");
        // The filter ids and mode name are kept so the detail screen opened from a tap gets the
        // same filter.
        this.filter = new EventTypeFilter(eventTypeIds, filterTypeString);

        setContentView(R.layout.my_schedule_share_friend_activity);

        // Navigation drawers are turned off on this screen.
        setDrawersEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Everything from here runs on every resume: a new header is inflated, the cover is
        // fetched again and the events are filtered, loaded and sorted again.
        layoutInflater = LayoutInflater.from(this);

        // Get the list view that will contain all the items...
        eventsListView = (ListView) findViewById(R.id.my_schedule_share_friend_events_list);

        FacebookAccount fbAccount = account;

        final ListView list = eventsListView;
        final LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.my_schedule_share_me_header, null);
        final LinearLayout btnHolder = (LinearLayout) layout.findViewById(R.id.my_schedule_friends_btn_holder);
        // The button row in the shared header layout is hidden on this screen.
        btnHolder.setVisibility(View.GONE);

        String profileUrl = fbAccount.getProfileImageUrl(172, 172);


        meProfileImage = (ImageView) layout.findViewById(R.id.my_schedule_me_profile_img);
        ImageLoader.loadImage(this, profileUrl, meProfileImage);

        // The cover arrives asynchronously and is loaded into the cover view of the header
        // inflated during this resume.
        FacebookGraphHelper.fetchCoverPhoto(fbAccount.userId, new FacebookGraphHelper.CoverCallback() {
            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "error getting cover image\n" + ex.getMessage());
            }

            @Override
            public void onCoverReceived(String coverUrl) {
                ImageView coverTarget = (ImageView) layout.findViewById(R.id.my_schedule_me_cover_img);
                ImageLoader.loadImage(MyScheduleSharingFriendActivity.this, coverUrl, coverTarget);
            }
        });

        TextView name = (TextView) layout.findViewById(R.id.my_schedule_me_name);
        name.setText(fbAccount.name);

        // The list gets only one header across resumes, so the header from the first resume stays
        // attached.
        if (list.getHeaderViewsCount() == 0) {
            // The false flag makes the header row non-selectable, and the null argument gives it
            // no associated data.
            list.addHeaderView(layout, null, false);
        }



                // Load the entire schedule...
                Database db = DatabaseManager.getActiveAppDatabase();
                Schedule schedule = MyScheduleSharingFriendActivity.this.schedule;
                // Capacity is preset to the schedule's size, the most ids the filter can keep.
                List<Long> scheduledEvents = new ArrayList<Long>(schedule.eventIds.size());

                ModelCore modelCore = ModelCore.getInstance();

                for(Long eventId : schedule.eventIds) {

                    // With no filter ids, every event is kept. Otherwise each event is loaded from
                    // ModelCore and kept only if its type is in the filter. For example, ids [1,
                    // 2, 3] keep [1, 3] when only events 1 and 3 have a listed type.
                    if (filter.hasIds()) {
                        try {
                            Event event = (Event) modelCore.getModel(Model.ModelType.EVENT, eventId, true);

                            if (filter.contains(event.getEventTypeId())) {
                                scheduledEvents.add(eventId);
                            }
                        } catch (Exception e) {
                            // An event whose load throws is logged and left out instead of
                            // stopping the loop.
                            e.printStackTrace();
                        }
                    } else {
                        scheduledEvents.add(eventId);
                    }

                }

                // Events are loaded on the main thread before the task starts, and this list is
                // what the adapter shows later.
                final EventData eventData = EventData.load(scheduledEvents, db);

                //noinspection unchecked
                Collections.sort(eventData.events, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Event event1 = (Event) lhs;
                        Event event2 = (Event) rhs;
                        // Orders events by ascending start time; the long difference is narrowed
                        // to int for the comparator result.
                        return (int)(event1.getStartTime() - event2.getStartTime());
                    }
                });


                // The adapter is set only once the background schedule load completes.
                AppUtils.executeAsyncTask(new LoadScheduleTask(new LoadCallback() {
                    @Override
                    public void onLoaded() {

                        // A fresh adapter is built from the eventData captured above on each
                        // resume.
                        lineupController = new EventListAdapter(eventData);
                        lineupController.listener = new EventListAdapter.EventClickListener() {
                            @Override
                            public void onEventClick(long eventId, long artistId) {
                                // The tapped artist and event are passed on with the filter's ids
                                // and mode name.
                                Intent intent = ArtistDetailActivity.createSpecificEventIntentWithFilters(getApplicationContext(), artistId, eventId, filter.ids, filter.mode.name());
                                startActivity(intent);
                            }
                        };
                        setLineupAdapter(lineupController);
                    }
                }));

        AnalyticsTracker.trackScreenByClass(MyScheduleSharingFriendActivity.this, getClass());
    }

    /**
     * Wraps the event adapter in a SectionedAdapter that inserts day and time separators, with the
     * day factory added before the time factory.
     */
    public final void setLineupAdapter(EventListAdapter adapter) {

        //Get a new list of section factories for the events
        List sectionFactories = new ArrayList<>();

        //Create a DaySeparatorFactory & TimeSeparator for the section enumerator
        EventDaySeparatorFactory dayFactory = new EventDaySeparatorFactory(this);
        TimeSeparatorFactory timeFactory = new TimeSeparatorFactory(this);

        //Add them both
        sectionFactories.add(dayFactory);
        sectionFactories.add(timeFactory);

        //Create a new sectioned adapter with them...
        SectionedAdapter sectioned = new SectionedAdapter(adapter, sectionFactories);

        //And set the adapter on the events list view
        eventsListView.setAdapter(sectioned);

    }

    /**
     * Completion hook for LoadScheduleTask, called on the main thread.
     */
    public interface LoadCallback {
        void onLoaded();
    }
}
