package com.bridania.master.discover;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.nowandnext.DatabaseEventSource;
import com.bridania.master.discover.nowandnext.FestNowAndNextFooterFragment;
import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Now & next: the events running now or starting or ending within the hour, by start time. */
@RunWith(RobolectricTestRunner.class)
public class NowAndNextTest {

    private Database db;
    private long now;

    @Before
    public void setUp() throws Exception {
        DiscoverJobsTest.start();
        db = DatabaseManager.getActiveAppDatabase();
        now = TimeUtils.getFestivalTime();
    }

    private void addEvent(long id, String title, long start, long end) {
        ContentValues row = new ContentValues();
        row.put("EventId", id);
        row.put("EventTitle", title);
        row.put("StartTime", start);
        row.put("EndTime", end);
        row.put("StageId", 1);
        row.put("ArtistId", 101);
        row.put("EventTypeId", 1);
        db.insertRow("Events", row);
    }


    @Test
    public void windowHoldsRunningAndComingEventsUntilOneEnds() {
        addEvent(1, "Later", now + 7200, now + 9000);
        addEvent(2, "Next", now + 1800, now + 5400);
        addEvent(3, "Now", now - 600, now + 600);
        addEvent(4, "Over", now - 3600, now - 60);

        DatabaseEventSource source = new DatabaseEventSource();
        List<Event> events = source.loadEvents();
        assertEquals(2, events.size());
        assertEquals("Now", events.get(0).getEventTitle());
        assertEquals("Next", events.get(1).getEventTitle());
        assertFalse(source.isExpired());

        // An empty window asks for a reload, so later events are found once they come near.
        db.deleteRows("Events", (String) null);
        assertTrue(new DatabaseEventSource().isExpired());
    }

    @Test
    public void footerPagerTurnsAPageOnEachTick() throws Exception {
        addEvent(1, "Now", now - 600, now + 600);
        addEvent(2, "Next", now + 600, now + 1800);
        addEvent(3, "Later", now + 1800, now + 3000);
        PrefsRegistry.getAccountPrefs().setLastViewedTime(TimeUtils.getUserTime() - 60);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FestNowAndNextFooterFragment()).commitNow();
        AutoScrollViewPager pager = (AutoScrollViewPager) host.findViewById(R.id.now_and_next_view_pager);
        pager.setPagingInterval(1500); // ticks at 0, 1.5 and 3 seconds show pages 0, 1 and 2
        Thread.sleep(3750);
        AppStart.idle(Duration.ofMillis(10));
        assertEquals(2, pager.getCurrentItem());
    }
}
