/*
 * Lists the events carrying one tag under day and time separators, with an optional sponsor banner
 * above them. onViewCreated adds the banner header and starts an async ModelCore load keyed by the
 * class name plus tag id, passing the fragment itself as the ModelNodeLink. For that load,
 * getParent builds EventData from the tag's events, and attachChild returns the node it is given
 * or builds one when it is null. detachChild wraps the data in a sectioned adapter and sets it as
 * the list adapter.
 */
package com.bridania.master.lineup.tagging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.lineup.sponsor.SponsorBanner;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.modelcore.cache.ModelNode.ModelNodeLink;

import java.util.ArrayList;
import java.util.List;

public class SecondaryTagFragment extends BaseListFragment implements ModelNodeLink {
    private static final String TAG = SecondaryTagFragment.class.getSimpleName();

    private long tagId;

    public static SecondaryTagFragment newInstance() {
        return new SecondaryTagFragment();
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        Bundle extras = getArguments();
        // getArguments must be non-null here; SecondaryTagActivity sets them when it creates the
        // fragment.
        tagId = extras.getLong("tag_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sponsors header.
        if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View header = inflater.inflate(R.layout.sponsor_banner, null);

            header.setTag("sponsor_header");

            // Any adapter already set is taken off before the header is added and put back after,
            // because older Android ListViews reject addHeaderView once an adapter is set.
            ListAdapter temp = null;

            if (getListAdapter() != null) {
                temp = getListAdapter();
                setListAdapter((ListAdapter)null);
            }

            // Passing false makes the banner non-selectable, so taps on it are not item clicks.
            getListView().addHeaderView(header, null, false);

            if (temp != null) {
                setListAdapter(temp);
            }
        }
        // The key includes the tag id, so each tag's events load under their own name, for example
        // "SecondaryTagFragment42" for tag 42.
        ModelCore.getInstance().loadAsync(SecondaryTagFragment.class.getSimpleName() + tagId, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rotate banner if necessary.
        if (SponsorBanner.hasSponsors() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_BANNER_ENABLED)) {
            // The banner view exists only when onViewCreated added the header, hence the null
            // check before binding the next sponsor.
            ImageView sponsorbanner = (ImageView) getView().findViewById(R.id.sponsor_banner);
            if (sponsorbanner != null) {
                sponsorbanner.setVisibility(View.VISIBLE);
                SponsorBanner.bindNextSponsor((ImageView) getView().findViewById(R.id.sponsor_banner), getActivity());
            }
        }
    }

    @Override
    public final ModelNode getParent() {
        EventData data = new EventData();
        // Collects the id of every event for the tag, then loads them as EventData from the active
        // app database; the empty EventData made above is replaced by that load.
        List<Event> events = DatabaseQueries.getEventsForTag(tagId);

        List<Long> eventIds = new ArrayList<Long>();
        for (Event event: events) {
            eventIds.add(event.getItemId());
        }

        Database db = DatabaseManager.getActiveAppDatabase();
        data = EventData.load(eventIds, db);
        return data;
    }

    @Override
    public final ModelNode attachChild(ModelNode child) {
        // A null child means nothing was cached, so the data is built fresh; otherwise the given
        // node is reused.
        return (child == null) ? getParent() : child;
    }

    @Override
    public final void detachChild(ModelNode child) {
        // The node is expected to be EventData, as getParent builds it.
        EventData eventData = ((EventData) child);
        EventListAdapter adapter = new EventListAdapter(eventData);

        // Build our sections.
        List factories = new ArrayList();
        factories.add(new EventDaySeparatorFactory(getActivity()));
        factories.add(new TimeSeparatorFactory(getActivity()));
        SectionedAdapter<Event> sectionedAdapter = new SectionedAdapter<Event>(adapter, factories);

        ArrayList<Integer> positions = new ArrayList<Integer>();

        int startPos = 0;

        // Take into account headers.
        int headers = 0;
        if (getListView().getHeaderViewsCount() > 0) {
            // With the banner header present, position 0 is recorded for it and the scan starts at
            // adapter index 2; each index found is shifted by one header to its ListView position,
            // so index 5 becomes position 6.
            headers = 1;

            positions.add(Integer.valueOf(0));
            startPos = 2;
        }

        for (int i = startPos; i < sectionedAdapter.getCount(); i++) {
            if (sectionedAdapter.getItem(i) == null && sectionedAdapter.getItem(i+1) == null) {
                positions.add(i + headers);
            }
        }

        setListAdapter(sectionedAdapter);
    }
}
