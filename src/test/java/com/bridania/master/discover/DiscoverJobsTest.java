package com.bridania.master.discover;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover: the menu opens the section list; a section's "view all" lists its items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoverJobsTest {

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.setUp();
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void discoverMenuShowsSectionsAndViewAllSortsTheLineupIgnoringThe() throws Exception {
        WeatherActivity host = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        host.onClickDiscover(new View(host));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DiscoverMultiActivity.class.getName(), next.getComponent().getClassName());

        DiscoverMultiActivity discover = Robolectric.buildActivity(DiscoverMultiActivity.class, next).setup().get();
        final ListView sections = (ListView) discover.findViewById(android.R.id.list);
        LineupTestSupport.await(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 0);
        assertTrue(texts(sections, R.id.discover_title_FestTextView).contains("Lineup"));

        discover.onViewAllSelected(DiscoverViewAllFragment.DiscoverType.LINEUP, "Lineup");
        DiscoverViewAllActivity all = Robolectric.buildActivity(DiscoverViewAllActivity.class,
                shadowOf(discover).getNextStartedActivity()).setup().get();
        ListView artists = (ListView) all.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Dr. Ada Reyes", "The Harbour Lights", "Mira Sol"), texts(artists, R.id.lineup_list_item_name));
    }
}
