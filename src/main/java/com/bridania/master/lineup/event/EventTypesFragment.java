/*
 * Lists the event types that have at least one event, sorted by name, and reports a tapped type to
 * the host activity. onViewCreated asks ModelCore to load asynchronously under this class's simple
 * name, with the fragment as ModelNodeLink. getParent builds the list into the eventTypes field
 * and returns null; attachChild builds it only while the field is still null; detachChild binds
 * the field to a new EventTypeAdapter. A row click passes the adapter's row id, which is the event
 * type id, to the listener.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EventTypesFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    private static final String TAG = EventTypesFragment.class.getSimpleName();

    private OnEventTypeSelectedListener listener;

    private ArrayList<EventType> eventTypes;

    public interface OnEventTypeSelectedListener {
        public void onEventTypeSelected(long eventTypeId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement OnEventTypeSelectedListener, since onListItemClick calls it
        // without a null check.
        this.listener = getActivityAs(OnEventTypeSelectedListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModelCore modelCore = ModelCore.getInstance();
        modelCore.loadAsync(EventTypesFragment.class.getSimpleName(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onListItemClick(ListView lv, View view, int pos, long id) {
        super.onListItemClick(lv, view, pos, id);

        // id comes from EventTypeAdapter.getItemId, so it is the event type's item id, or -1 for a
        // position past the end.
        this.listener.onEventTypeSelected(id);

    }

    @Override
    public final ModelNode getParent() {
        Database database = DatabaseManager.getActiveAppDatabase();
        // Each id costs one more query for its events, so the work grows with the number of event
        // types.
        List<Long> etids = DatabaseQueries.getEventTypeIds(database);

        ModelCore modelCore = ModelCore.getInstance();
        ArrayList<EventType> eventTypes = new ArrayList<>();

        // only event types that have events
        for (long etid : etids) {
            if (DatabaseQueries.getEventIdsByType(database, etid).size() > 0) {
                try {
                    // A type whose model fails to load is skipped, and the rest of the list is
                    // still built.
                    eventTypes.add((EventType) modelCore.getModel(Model.ModelType.EVENT_TYPE, etid, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The field gets the list before sorting, but it is the same object, so it ends up sorted
        // too.
        this.eventTypes = eventTypes;

        Collections.sort(eventTypes, new Comparator<EventType>() {
            public int compare(EventType lhs, EventType rhs) {
                // Names are compared lower-cased with Locale.US, so "rock" and "Rock" sort as
                // equal and the order does not depend on the device locale.
                String et1 = lhs.eventTypeName.toLowerCase(Locale.US);
                String et2 = rhs.eventTypeName.toLowerCase(Locale.US);

                return et1.compareTo(et2);
            }
        });

        return null;
    }

    @Override
    public final ModelNode attachChild(final ModelNode child) {
        if (this.eventTypes == null) getParent();
        return null;
    }

    @Override
    public final void detachChild(final ModelNode child) {

        try {
            EventTypeAdapter adapter = new EventTypeAdapter(eventTypes);
            // An IllegalStateException from getting the list view is printed and leaves the list
            // unbound.
            getListView().setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
