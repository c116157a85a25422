package com.bridania.master.discover;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.valtetro.android.ValtetroTestSupport;
import com.zalrevel.access.AppStart;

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

import static com.bridania.master.discover.DiscoverJobsTest.override;
import static com.bridania.master.lineup.LineupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Discover V3: one grid tab per category, in their sort order; grid items open their detail screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DiscoverV3Test {

    private BaseActivity home;

    @Before
    public void setUp() throws Exception {
        home = DiscoverJobsTest.start();
    }

    private DiscoverMultiActivityV3 openDiscover() {
        return Robolectric.buildActivity(DiscoverMultiActivityV3.class, AppStart.clickMenu(home, "onClickDiscover", null)).setup().get();
    }

    private static List<String> tabTitles(DiscoverMultiActivityV3 discover) {
        TabLayout tabs = (TabLayout) discover.findViewById(R.id.discover_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    @Test
    public void discoverOpensCategoryTabsAndAFeaturedEventOpensItsArtistAtThatEvent() throws Exception {
        override(R.bool.GP_V3_DISCOVER_ENABLED, true, R.integer.GP_LAUNCH_MODE, 1);
        Intent launch = SplashAppActivity.resolveLaunchIntent(RuntimeEnvironment.getApplication(), new Intent());
        assertEquals(DiscoverMultiActivityV3.class.getName(), launch.getComponent().getClassName());

        DiscoverMultiActivityV3 discover = openDiscover();
        assertEquals(Arrays.asList("Featured", "Featured artists", "Lineup", "Most liked", "Most scheduled"), tabTitles(discover));
        ViewPager pager = (ViewPager) discover.findViewById(R.id.discover_view_pager);
        final RecyclerView grid = (RecyclerView) pager.getChildAt(0).findViewById(R.id.discover_grid);
        await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("The Harbour Lights", ((TextView) item.findViewById(R.id.discover_item_FestTextView)).getText().toString());

        // A touch on the card's name opens it.
        ValtetroTestSupport.tap(discover, item.findViewById(R.id.discover_item_FestTextView));
        Intent detail = shadowOf(discover).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("OPEN_ARTIST_BY_ID", 0));
        assertEquals(1001L, detail.getLongExtra("SHOW_SPECIFIC_EVENT", 0));
    }

    @Test
    public void tabsKeepTheirSortOrderAcrossGaps() {
        // Lineup (order 2) off and news (order 9) on: the orders left are 0, 1, 3, 4 and 9.
        override(R.bool.GP_V3_DISCOVER_ENABLED, true, R.bool.AP_DISCOVER_LINEUP_ENABLED, false,
                R.bool.AP_DISCOVER_FEATURED_NEWS_ENABLED, true);
        assertEquals(Arrays.asList("Featured", "Featured artists", "Most liked", "Most scheduled", "News"), tabTitles(openDiscover()));
    }
}
