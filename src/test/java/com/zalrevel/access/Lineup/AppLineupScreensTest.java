package com.zalrevel.access.Lineup;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.modelcore.ModelCore;
import com.zalrevel.access.AppStart;
import com.zalrevel.access.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app module's own lineup screens, started as the manifest declares them, on the seed package. */
@RunWith(RobolectricTestRunner.class)
public class AppLineupScreensTest {

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        PrefsRegistry.getConfig().setAppId(1001);
        ModelCore.getInstance().update(new FileInputStream("src/main/assets/pkgs/_en1001/package.json"),
                DatabaseManager.getAppDatabase(1001), false);
    }

    private static <T extends android.app.Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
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
    public void myScheduleShowsThePlainScheduleWithoutSharing() {
        MyScheduleActivity schedule = open(MyScheduleActivity.class);
        boolean found = false;
        for (android.support.v4.app.Fragment f : schedule.getSupportFragmentManager().getFragments()) {
            found |= f instanceof MyScheduleFragment;
        }
        assertTrue(found);
    }
}
