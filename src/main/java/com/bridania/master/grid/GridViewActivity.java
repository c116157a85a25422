package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventData;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The timetable grid: one row per stage, events placed by time, the stage column and the hour row scrolling in step
 * with the grid.
 */
public class GridViewActivity extends BaseActivity implements ScrollViewListener, EventGridAdapter.EventClickListener {

    private HorizExtScrollView timeScroll;
    private HorizExtScrollView eventScroll;
    private VertExtScrollView stageScroll;
    private VertExtScrollView rowScroll;

    public static Intent createIntent(Activity activity, int displayMode) {
        Intent intent = new Intent(activity, GridViewActivity.class);
        intent.putExtra("display_mode", displayMode);
        return intent;
    }

    public static Intent createIntent(Activity activity, long[] ids, String filterMode) {
        Intent intent = createIntent(activity, -1);
        intent.putExtra("event_type_filter_ids", ids);
        intent.putExtra("event_filter_type", filterMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);
        setContentView(R.layout.grid_view_activity);
        timeScroll = (HorizExtScrollView) findViewById(R.id.grid_time_scroll);
        eventScroll = (HorizExtScrollView) findViewById(R.id.grid_event_scroll);
        stageScroll = (VertExtScrollView) findViewById(R.id.grid_stage_scroll);
        rowScroll = (VertExtScrollView) findViewById(R.id.grid_row_scroll);
        eventScroll.setScrollViewListener(this);
        rowScroll.setScrollViewListener(this);

        EventTypeFilter filter = new EventTypeFilter(getIntent().getLongArrayExtra("event_type_filter_ids"), getIntent().getStringExtra("event_filter_type"));
        Database db = DatabaseManager.getActiveAppDatabase();
        List<Long> ids = !filter.hasIds() ? DatabaseQueries.getAllEventIds(db)
                : filter.isIncluding() ? DatabaseQueries.getEventIdsInTypes(db, filter.toCsv())
                : DatabaseQueries.getEventIdsNotInTypes(db, filter.toCsv());
        EventData data = EventData.load(ids, db);

        long first = Long.MAX_VALUE, last = 0;
        for (Event event : data.events) {
            first = Math.min(first, event.getStartTime());
            last = Math.max(last, event.getEndTime());
        }
        EventGridAdapter adapter = new EventGridAdapter(this, data, first, last, getIntent().getIntExtra("display_mode", -1), this);
        adapter.addEventViews((RelativeLayout) findViewById(R.id.grid_events));
        adapter.addDividers((RelativeLayout) findViewById(R.id.grid_events));
        adapter.addStageLabels((RelativeLayout) findViewById(R.id.grid_stage_labels));

        // One label per hour from the hour the grid starts at, each as wide as an hour of grid.
        LinearLayout timeRow = (LinearLayout) findViewById(R.id.grid_time_labels);
        int hourWidth = 60 * getResources().getInteger(R.integer.grid_view_minute_scale);
        List<TextView> labels = new ArrayList<>();
        for (long t = first - first % 3600; !data.events.isEmpty() && t < last; t += 3600) {
            TextView label = new TextView(this);
            timeRow.addView(label, new LinearLayout.LayoutParams(hourWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            labels.add(label);
        }
        adapter.updateTimeLabels(labels);
    }

    @Override
    public void onScrolled(HorizExtScrollView view, int l, int t) {
        timeScroll.scrollTo(l, 0);
    }

    @Override
    public void onScrolled(VertExtScrollView view, int l, int t) {
        stageScroll.scrollTo(0, t);
    }

    @Override
    public void onEventClick(long eventId) {
        startActivity(ArtistDetailActivity.createSpecificEventIntent(this,
                DatabaseQueries.getArtistIdForEvent(DatabaseManager.getActiveAppDatabase(), eventId), eventId));
    }

    @Override
    public void onStageClick(long stageId) {
        startActivity(new Intent(this, StageActivity.class).putExtra("StageId", stageId));
    }
}
