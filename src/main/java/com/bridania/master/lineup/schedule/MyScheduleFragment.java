package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.saves.ScheduledEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own schedule: the scheduled events of the types the filter lets through, grouped by day and time.
 */
public class MyScheduleFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    private EventTypeFilter filter;

    public static MyScheduleFragment newInstance() {
        return new MyScheduleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        filter = new EventTypeFilter(args.getLongArray("event_type_filter_ids"), args.getString("event_filter_type"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The schedule changes on other screens, so attachChild reads it afresh even on a cache hit.
        ModelCore.getInstance().loadAsync("MySchedule" + filter.toCsv(), this);
    }

    @Override
    public final ModelNode getParent() {
        Database appDb = DatabaseManager.getActiveAppDatabase();
        List<Long> ids = new ArrayList<>();
        // All event ids come by start time; keeping the scheduled ones keeps that order.
        List<Long> scheduled = DatabaseQueries.getAllEventIds(appDb);
        scheduled.retainAll(ScheduledEvent.getScheduledEventIds(DatabaseManager.getUserDatabase()));
        for (Event event : EventData.load(scheduled, appDb).events) {
            if (filter.contains(event.getEventTypeId())) {
                ids.add(event.getItemId());
            }
        }
        return EventData.load(ids, appDb);
    }

    @Override
    public final ModelNode attachChild(ModelNode child) {
        return getParent();
    }

    @Override
    public final void detachChild(ModelNode child) {
        if (getActivity() == null) {
            return;
        }
        EventData data = (EventData) child;
        EventListAdapter adapter = new EventListAdapter(data);
        adapter.listener = new EventListAdapter.EventClickListener() {
            @Override
            public void onEventClick(long eventId, long artistId) {
                Intent intent = ArtistDetailActivity.createSpecificEventIntentWithFilters(getActivity(), artistId, eventId, filter.ids, filter.mode.name());
                startActivity(intent);
            }
        };
        List factories = new ArrayList();
        factories.add(new EventDaySeparatorFactory(getActivity()));
        factories.add(new TimeSeparatorFactory(getActivity()));
        setListAdapter(new SectionedAdapter<Event>(adapter, factories));
        getView().findViewById(R.id.lineup_my_schedule_empty).setVisibility(data.events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
