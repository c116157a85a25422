package com.zalrevel.access.Lineup;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;

import com.bridania.master.base.PagerActivity;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.zalrevel.access.AppStart;
import com.zalrevel.access.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The app module's own lineup screens, opened by their menu items (onClickClass with the screen's class name). */
@RunWith(RobolectricTestRunner.class)
public class AppLineupScreensTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        home = AppStart.toFirstScreen();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, AppStart.clickMenu(home, "onClickClass", type.getName())).setup().get();
    }

    /** The labels of the listed items (artists or events) once the one page's list has loaded. */
    private static List<String> listed(PagerActivity screen) throws Exception {
        ListFragment found = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment) found = (ListFragment) f;
        }
        final ListFragment page = found;
        LineupTestSupport.await(() -> page.getListAdapter() != null && page.getListAdapter().getCount() > 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < page.getListAdapter().getCount(); i++) {
            Object item = page.getListAdapter().getItem(i);
            if (item instanceof Artist) labels.add(((Artist) item).getLabel());
            if (item instanceof Event) labels.add(((Event) item).getEventTitle());
        }
        return labels;
    }

    @Test
    public void eventsAndEntriesLineupsShowOnlyTheirEventType() throws Exception {
        LineupEventActivity events = open(LineupEventActivity.class);
        assertEquals("Events", events.getTitle().toString());
        assertEquals(1, ((ViewPager) events.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(Arrays.asList("Mira Sol"), listed(events));

        LineupEntriesActivity entries = open(LineupEntriesActivity.class);
        ViewPager pager = (ViewPager) entries.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("ENTRIES", pager.getAdapter().getPageTitle(0).toString());
        assertEquals(Arrays.asList("Songwriting Workshop", "Open Mic"), listed(entries));
    }

    @Test
    public void myScheduleShowsTheScheduleWithSharingOnceAfterRecreation() {
        MyScheduleActivity schedule = Robolectric.buildActivity(MyScheduleActivity.class,
                AppStart.clickMenu(home, "onClickClass", MyScheduleActivity.class.getName())).setup().recreate().get();
        int found = 0;
        for (android.support.v4.app.Fragment f : schedule.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleSharingFragment) found++;
        }
        assertEquals(1, found);
    }
}
