/*
 * Shows the signed-in user's Facebook friends' shared schedules and lets the user switch their own
 * schedule sharing on or off. On each resume, the Facebook login state decides whether the login
 * prompt or the empty/share views are shown. When the user is logged in, the fragment passes
 * itself to ModelCore.loadAsync under the FriendSchedule key. attachChild then builds a
 * ScheduleData node from the cached friend list, and detachChild takes that node, filters event
 * ids by the event type filter, and sets up the list. The filter comes from the fragment arguments
 * and is passed on to the per-friend screen when a row is tapped.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class FriendsScheduleSharingFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    /**
     * Model key given to ModelCore.loadAsync each time the friends' schedules are reloaded.
     */
    public static final String SCHEDULE_ADAPTER_FACEBOOK_MODEL = "FriendSchedule";

    /**
     * Built from the fragment arguments in onViewCreated; detachChild uses it to filter events and
     * to fill the extras of the friend screen intent.
     */
    EventTypeFilter eventFilter;

    /**
     * Friends are fetched only while this is null, so a non-null result, even an empty one, is
     * reused on every later load.
     */
    private List<FacebookFriend> friends;

    private FestToggle shareToggle;
    private View shareToggleContainer;

    /**
     * Replaced on every detachChild; the row click listener reads this field at click time, so it
     * always uses the newest adapter.
     */
    protected FriendsScheduleAdapter scheduleAdapter;
    private View emptyView;
    private TextView emptyTitleText;
    private TextView emptyText;
    private View loginView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_friend_schedule_sharing_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginView = view.findViewById(R.id.my_friend_schedule_sharing_me_login_new);
        emptyView = view.findViewById(R.id.my_friend_schedule_sharing_me_empty_new);
        emptyTitleText = (TextView) emptyView.findViewById(R.id.my_schedule_friends_text);
        emptyText = (TextView) emptyView.findViewById(R.id.my_schedule_friends_empty_text);

        // The fragment arguments must be present; these two keys are the same ones the row click
        // copies into the intent, so the friend screen gets an identical filter.
        long[] filterIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        eventFilter = new EventTypeFilter(filterIds, filterType);

        shareToggle = (FestToggle) view.findViewById(R.id.share_schedule_toggle);
        shareToggleContainer = (LinearLayout) view.findViewById(R.id.schedule_share_friends_share_toggle);

        // Both ids are handled by the branches in onClick.
        int[] clickListenerIds = {
                R.id.my_schedule_fb_button,
                R.id.share_schedule_toggle,
        };

        setClickListeners(clickListenerIds);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Checked on every resume, so returning from the login screen switches from the login
        // prompt to the share views without recreating the fragment.
        if (PrefsRegistry
                .getSocialPrefs()
                .isFacebookLoggedIn()) {

            loginView.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);
            shareToggleContainer.setVisibility(View.VISIBLE);

        } else {

            loginView.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);
            shareToggleContainer.setVisibility(View.GONE);

        }

        // Runs in both branches so the toggle always shows the current sharing flag.
        refreshShareViews();

        if (PrefsRegistry
                .getSocialPrefs()
                .isFacebookLoggedIn()) {

            // Only logged-in users trigger a load; when logged out, the list keeps whatever
            // adapter it had before.
            ModelCore.getInstance().loadAsync(SCHEDULE_ADAPTER_FACEBOOK_MODEL, this);
        }
        AnalyticsTracker.trackScreenByClass(getContext(), getClass());
    }

    private void refreshShareViews() {

        shareToggle.setChecked(ScheduleSharing.isSharing());
        // When sharing is off, the title asks the user to turn it on and the explanatory text is
        // hidden.
        emptyTitleText.setText(ScheduleSharing.isSharing() ? R.string.schedule_friends_empty_title : R.string.schedule_friends_turn_on);
        emptyText.setVisibility(ScheduleSharing.isSharing() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.my_schedule_fb_button) {

            startActivity(SettingsActivity.createFacebookLoginIntent(getActivity()));

        } else if (id == R.id.share_schedule_toggle) {

            if (PrefsRegistry
                    .getSocialPrefs()
                    .isFacebookLoggedIn()) {

                // The flag is flipped and persisted before the views are refreshed and the data
                // reloaded, so detachChild sees the new value when it sets or clears the adapter.
                ScheduleSharing.setSharing(!ScheduleSharing.isSharing());
                ScheduleSharing.persist();

                refreshShareViews();

                ModelCore.getInstance().loadAsync(SCHEDULE_ADAPTER_FACEBOOK_MODEL, this);

            } else {

                // Tapping the toggle while logged out opens the Facebook login instead of changing
                // the sharing flag.
                startActivity(SettingsActivity.createFacebookLoginIntent(getActivity()));
            }

        } else {

            super.onClick(v);
        }
    }

    @Override
    public final ModelNode getParent() {
        // Delegates to attachChild with no caller, so it returns a newly built ScheduleData each
        // time.
        return attachChild(null);
    }

    @Override
    public final ModelNode attachChild(ModelNode caller) {

        if (friends == null) {
            friends = FacebookShareRepository.fetchFriends();
        }

        // Both lists start empty, so a null or empty friend list still yields a node with non-null
        // lists.
        ScheduleData data = new ScheduleData();
        data.friends = new ArrayList<>();
        data.schedules = new ArrayList<>();

        if (friends != null && friends.size() > 0) {
            data.friends = friends;
            data.schedules = ScheduleSharing.buildSchedules(friends);
        }

        return data;
    }

    @Override
    public final void detachChild(ModelNode child) {

        // Expects the ScheduleData produced by attachChild.
        ScheduleData data = (ScheduleData) child;

        List<Long> eventIds = DatabaseQueries.getAllEventIds(DatabaseManager.getActiveAppDatabase());

        List<Long> filteredEventIds = new ArrayList<>();

        EventTypeFilter eventTypeFilter = eventFilter;
        // With no filter ids, every event id is kept. With ids {3}, event 10 of type 3 is kept and
        // event 11 of type 5 is dropped, giving [10].
        if (eventTypeFilter.hasIds()) {

            ModelCore modelCore = ModelCore.getInstance();

            for (Long eventId : eventIds) {

                Event event;
                try {

                    // Each event is loaded on its own, so an exception from one event skips only
                    // that event.
                    event = (Event) modelCore.getModel(Model.ModelType.EVENT, eventId, true);
                    if (eventTypeFilter.contains(event.getEventTypeId())) {
                        filteredEventIds.add(eventId);
                    }

                } catch (Exception caught) {
                    // Events that fail to load are skipped.
                }
            }

            eventIds = filteredEventIds;
        }

        scheduleAdapter = new FriendsScheduleAdapter(data, eventIds);
        // The adapter is built even when the fragment has no activity, but the list is set up only
        // when an activity is present.
        if (getActivity() != null) {

            try {
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id) {

                        final Intent intent = new Intent(getActivity(), MyScheduleSharingFriendActivity.class);

                        intent.putExtra("event_type_filter_ids", eventFilter.ids);
                        intent.putExtra("event_filter_type", eventFilter.mode.name());
                        intent.putExtra("Schedule", scheduleAdapter.getSchedule(position));
                        // The tapped position selects the adapter's schedule, and its friendId is
                        // used to look up the matching friend account for the intent.
                        intent.putExtra("FacebookAccount", scheduleAdapter.findFriend(scheduleAdapter.getSchedule(position).friendId));

                        FriendsScheduleSharingFragment.this.startActivityForResult(intent, 0);
                    }
                });
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Turning sharing off clears the list even though a new adapter was just built.
            if (ScheduleSharing.isSharing()) {

                setListAdapter(scheduleAdapter);

            } else {

                setListAdapter(null);
            }
        }
    }

    /**
     * Carries the friend list and the schedules built from it from attachChild to detachChild.
     */
    public static final class ScheduleData implements ModelNode {

        public List<Schedule> schedules;
        public List<FacebookFriend> friends;
    }
}
