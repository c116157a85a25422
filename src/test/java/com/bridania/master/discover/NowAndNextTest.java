package com.bridania.master.discover;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.nowandnext.DatabaseEventSource;
import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
