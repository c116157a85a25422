package com.zalrevel.access.Lineup;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.zalrevel.access.AppStart;
import com.zalrevel.access.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void eventsAndEntriesLineupsShowTheirOnePage() {
        LineupEventActivity events = open(LineupEventActivity.class);
        assertEquals("Events", events.getTitle().toString());
        assertEquals(1, ((ViewPager) events.findViewById(R.id.pager)).getAdapter().getCount());

        LineupEntriesActivity entries = open(LineupEntriesActivity.class);
        ViewPager pager = (ViewPager) entries.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("ENTRIES", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void myScheduleShowsTheScheduleWithSharing() {
        MyScheduleActivity schedule = open(MyScheduleActivity.class);
        boolean found = false;
        for (android.support.v4.app.Fragment f : schedule.getSupportFragmentManager().getFragments()) {
            found |= f instanceof ScheduleSharingFragment;
        }
        assertTrue(found);
    }
}
