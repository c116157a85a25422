package com.bridania.master.lineup.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display a list of featured events.
 */
public class FeaturedEventsActivity extends BaseActivity {

    private ListView listView;
    private EventListAdapter adapter = null;

    // Activity.getParent() is final, so the load runs through this link.
    private final ModelNode.ModelNodeLink link = new ModelNode.ModelNodeLink() {
        @Override
        public ModelNode getParent() { return createNode(); }
        @Override
        public ModelNode attachChild(ModelNode node) { return FeaturedEventsActivity.this.attachChild(node); }
        @Override
        public void detachChild(ModelNode node) { FeaturedEventsActivity.this.detachChild(node); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.featured_events_activity);
        this.setDrawersEnabled(false);
        this.listView = (ListView) findViewById(R.id.featured_events_activity_list_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means featured events edited elsewhere show up when the user
        // returns; the result arrives later through detachChild.
        ModelCore.getInstance().loadAsync("FeaturedEvents", link);
    }

    @Override
	public void onClickTickets(View v) {
    	Intent in = WebActivity.createIntent(this, PrefsRegistry.getAccountPrefs().getTicketUrl(), getString(R.string.tickets_title));
        startActivity(in);
	}

    /**
     * Collects the ids of all featured events and loads them as <b>EventData</b>.
     *
     * @return A ModelNode of type {@link EventData}.
     */
    final public ModelNode createNode()
    {
        List<FeaturedEvent> featuredEvents = FeaturedEvent.getFeaturedEvents();

        List<Long> eventIds = new ArrayList<>();

        for(FeaturedEvent fe : featuredEvents){

            String sortString = "sort order";

            sortString = sortString + fe.sortOrder;
            try {
                // The model is fetched only to warm the cache, and its title is discarded. A
                // failed lookup is logged, but its id is still added below, so the list is not
                // trimmed here.
                Event myEvent = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, fe.eventId, true);
                String title = myEvent.getEventTitle();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            eventIds.add(fe.eventId);
        }

        // Ids keep the order returned by getFeaturedEvents; the sort string built above is never
        // used.
        return EventData.load(eventIds, DatabaseManager.getActiveAppDatabase(), false);
    }

    /**
     * Nothing needs to be done here, so the node that was passed in is returned as is.
     *
     * @param node Any child Node type.
     * @return The node that was passed in
     */
    final public ModelNode attachChild(ModelNode node)
    {
        // Returning the node unchanged means a cached EventData is reused as is, with no check
        // that the featured set has changed.
        return node;
    }

    /**
     * Creates the adapter for the loaded events and attaches it to the ListView.
     *
     * @param n The loaded {@link EventData}
     */
    final public void detachChild(ModelNode n)
    {
        EventData eventData = (EventData)n;

        // A new adapter is built on every load, so list state such as scroll position is not
        // carried over between resumes.
        adapter = new EventListAdapter(eventData);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                    final long id) {
                final Database db = DatabaseManager.getActiveAppDatabase();

                // The row id passed to the click listener is used as an event id, so this only
                // works while EventListAdapter returns event ids from getItemId.
                long artistId = DatabaseQueries.getArtistIdForEvent(db, id);

                Intent in = ArtistDetailActivity.createSpecificEventIntent(FeaturedEventsActivity.this, artistId, id);
                startActivity(in);

            }


        });

        listView.setAdapter(adapter);
    }

}
