package com.bridania.master.lineup;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lineup tabs: the artist list and its search, the "when" list with a separator per festival day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LineupTabsTest {

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.setUp();
    }

    private static <T extends Fragment> T tab(LineupTabActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int items(ListAdapter adapter) {
        int items = 0;
        for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i) != null) items++;
        return items;
    }

    @Test
    public void lineupTabSearchesArtistsAndTimesTabSeparatesTheDays() throws Exception {
        LineupTabActivity activity = Robolectric.buildActivity(LineupTabActivity.class,
                LineupTabActivity.createLineupIntent(RuntimeEnvironment.getApplication(), "Lineup")).setup().get();
        final ListFragment lineup = tab(activity, LineupFragment.class);
        LineupTestSupport.await(() -> lineup.getListAdapter() != null && items(lineup.getListAdapter()) == 3);

        ((SearchView) lineup.getView().findViewById(R.id.search_view)).setQuery("mira", false);
        assertEquals(1, items(lineup.getListAdapter()));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ListFragment when = tab(activity, WhenFragment.class);
        LineupTestSupport.await(() -> when.getListAdapter() != null && items(when.getListAdapter()) == 3);
        List<String> days = new ArrayList<>();
        ListAdapter adapter = when.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, when.getListView()).findViewById(R.id.text);
            if (text != null && text.getText().toString().startsWith("Day")) days.add(text.getText().toString());
        }
        assertEquals(Arrays.asList("Day One", "Day Two"), days);
    }
}
