package com.bridania.master.lineup;

import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.TimeSeparatorFactory;
import com.bridania.master.lineup.lineup.EventTypeFilter;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the lineup lists rest on: the event-type filter and the day and time separators. */
@RunWith(RobolectricTestRunner.class)
public class LineupRulesTest {

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.setUp();
    }

    private static Event event(long id) throws Exception {
        return (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, id, true);
    }

    @Test
    public void typeFilterIncludesOrExcludesTheListedTypes() {
        EventTypeFilter include = new EventTypeFilter(new long[]{1, 3}, "include");
        assertTrue(include.contains(1));
        assertFalse(include.contains(2));
        assertEquals("1,3", include.toCsv());

        EventTypeFilter exclude = new EventTypeFilter(new long[]{1}, "EXCLUDE");
        assertFalse(exclude.contains(1));
        assertTrue(exclude.contains(2));

        // No ids, or an unknown mode, let every type through as an include filter.
        EventTypeFilter none = new EventTypeFilter(null, "sideways");
        assertTrue(none.isIncluding());
        assertTrue(none.contains(42));
        assertFalse(none.hasIds());
    }

    @Test
    public void daySeparatorStartsEachScheduleDayAndTimeSeparatorEachStartTime() throws Exception {
        EventDaySeparatorFactory days = new EventDaySeparatorFactory(RuntimeEnvironment.getApplication());
        Event friday1 = event(1001), friday2 = event(1002), saturday = event(1003);

        assertTrue(days.isSectionStart(null, friday1));
        assertFalse(days.isSectionStart(friday1, friday2));
        assertTrue(days.isSectionStart(friday2, saturday));
        assertEquals("Day Two", ((android.widget.TextView) days.createView(saturday, null)
                .findViewById(com.bridania.master.R.id.text)).getText().toString());

        assertTrue(TimeSeparatorFactory.isSectionStart(friday2, friday1));
        assertFalse(TimeSeparatorFactory.isSectionStart(friday1, friday1));
    }
}
