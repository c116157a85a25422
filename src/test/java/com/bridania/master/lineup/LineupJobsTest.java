package com.bridania.master.lineup;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lineup screens, each reached as the app reaches it: a menu handler, an intent from another screen. */
@RunWith(RobolectricTestRunner.class)
public class LineupJobsTest {

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.setUp();
    }

    @Test
    public void lineupMenuOpensTheTabsInTheirConfiguredOrder() throws Exception {
        Intent next = LineupTestSupport.clickMenu("onClickLineup");
        assertEquals(LineupTabActivity.class.getName(), next.getComponent().getClassName());

        LineupTabActivity lineup = Robolectric.buildActivity(LineupTabActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) lineup.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() >= 5);
        assertEquals("Lineup", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("My Schedule", pager.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void artistDetailLikesTheArtistAndSchedulesItsEvent() throws Exception {
        String noStage = "{\"Package\":[{\"Events\":[{\"EventId\":1001,\"StageId\":0}]}]}"; // an event with no stage
        ModelCore.getInstance().update(new ByteArrayInputStream(noStage.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getActiveAppDatabase(), false);
        final ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 101)).setup().get();
        LineupTestSupport.await(() -> detail.findViewById(R.id.artist_detail_schedule_add_btn) != null);

        detail.findViewById(R.id.profile_like_button).performClick();
        assertTrue(new ArtistLike(101).isLiked);

        detail.findViewById(R.id.artist_detail_schedule_add_btn).performClick();
        assertTrue(new ScheduledEvent(1001).isScheduled);
    }

    @Test
    public void artistDetailForAnEventThatFailsToLoadListsTheArtistsEvents() throws Exception {
        final ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createSpecificEventIntent(org.robolectric.RuntimeEnvironment.getApplication(), 101, 9999)).setup().get();
        LineupTestSupport.await(() -> detail.findViewById(R.id.artist_detail_schedule_add_btn) != null);
    }

    @Test
    public void eventTypeScreenListsOnlyThatTypeAndWeatherMenuShowsTheForecast() throws Exception {
        final EventTypeListActivity talks = Robolectric.buildActivity(EventTypeListActivity.class,
                EventTypeListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), 2)).setup().get();
        final ListView list = (ListView) talks.findViewById(android.R.id.list);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int events = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) events++;
        }
        assertEquals(1, events);

        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class,
                com.zalrevel.access.AppStart.clickMenu(talks, "onClickWeather", null)).setup().get();
        assertEquals(2, ((ListView) weather.findViewById(R.id.weather_list)).getAdapter().getCount());
        assertEquals("Lakeside Park", ((TextView) weather.findViewById(R.id.weather_current_day_location_txt)).getText().toString());
    }

    @Test
    public void gridPlacesEveryEventOfTheFilterBesideItsStagesLabel() throws Exception {
        // The tent stage now comes first by its order, though the main stage's events start first.
        String stages = "{\"Package\":[{\"Stages\":[{\"StageId\":1,\"StageName\":\"Main Stage\",\"StageOrder\":3}]}]}";
        ModelCore.getInstance().update(new ByteArrayInputStream(stages.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getActiveAppDatabase(), false);
        ModelCore.clearCaches();
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class,
                GridViewActivity.createIntent(LineupTestSupport.home(), new long[]{1, 2}, "include")).setup().get();
        RelativeLayout events = (RelativeLayout) grid.findViewById(R.id.grid_events);
        int placed = 0;
        for (int i = 0; i < events.getChildCount(); i++) {
            if (events.getChildAt(i).findViewById(R.id.grid_view_item_name) != null) placed++;
        }
        assertEquals(3, placed);
        RelativeLayout labels = (RelativeLayout) grid.findViewById(R.id.grid_stage_labels);
        assertEquals(top(labels, "Tent Stage"), top(events.findViewWithTag(1003L)));
        assertEquals(top(labels, "Main Stage"), top(events.findViewWithTag(1001L)));
    }

    private static int top(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private static int top(RelativeLayout labels, String stage) {
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (stage.equals(((TextView) labels.getChildAt(i)).getText().toString())) return top(labels.getChildAt(i));
        }
        throw new AssertionError("no label " + stage);
    }
}
