package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.ArtistListAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import java.util.List;

/**
 * Lists the artists who play one multi-artist event; a tap opens the artist with the caller's type filter.
 */
public class ParticipantsActivity extends BaseActivity {

    public static Intent newIntent(Context context, long eventId, long[] filterIds, String filterMode) {
        Intent intent = new Intent(context, ParticipantsActivity.class);
        intent.putExtra("event_id", eventId);
        intent.putExtra("event_type_filter_ids", filterIds);
        intent.putExtra("event_filter_type", filterMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);
        setContentView(R.layout.participants_activity);

        final long[] filterIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        final String filterMode = getIntent().getStringExtra("event_filter_type");
        Event event;
        try {
            event = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, getIntent().getLongExtra("event_id", -1), true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        setTitle(event.getEventTitle());
        final List<Artist> artists = Event.EventTable.getArtistsForEvent(DatabaseManager.getActiveAppDatabase(), event);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new ArtistListAdapter(this, artists));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(ArtistDetailActivity.createIntentWithFilters(ParticipantsActivity.this, artists.get(position).getItemId(), filterIds, filterMode));
            }
        });
    }
}
