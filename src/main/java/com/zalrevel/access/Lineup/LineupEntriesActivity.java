/*
 * Single-tab pager screen for entries: it hosts one WhenFragment whose arguments filter it to a
 * single event type id, and it hides the tab strip. Flags from the launch intent are read in
 * onCreate, and schedule sharing is registered on resume and unregistered on pause. A search
 * intent arriving through onNewIntent opens the artist detail screen for a numeric id. Choosing an
 * event type in a hosted EventTypesFragment opens that type's list.
 */
package com.zalrevel.access.Lineup;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SwipeViewPager;
import com.zalrevel.access.R;

import java.util.ArrayList;
import java.util.List;

public class LineupEntriesActivity extends PagerActivity implements EventTypesFragment.OnEventTypeSelectedListener {
    private AppPreferences config = PrefsRegistry.getAccountPrefs();

    protected static SwipeViewPager pager3;
    protected static TabLayout tabLayout2;
    protected TabPagerAdapter adapter;
    protected boolean excludeMySchedule;
    protected boolean hideFilterSpinner;


    /**
     * Reads "lineup_filter_id" from the intent extras, or returns -3 when it is missing.
     */
    private long getLineupFilterId() {
        Bundle extras = getIntent().getExtras();

        return BundleUtils.getOrDefault(
                "lineup_filter_id",
                -3L,
                extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Entries");
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getLineupFilterId());

        final Bundle extras = getIntent().getExtras();

        excludeMySchedule = BundleUtils.getOrDefault("exclude_my_schedule", false, extras);
        hideFilterSpinner = BundleUtils.getOrDefault("hide_filter_spinner", false, extras);

        List<TabPagerAdapter.TabInfo> adapterTabData = new ArrayList<>();

        Class<WhenFragment> fragmentClass;
        Bundle fragmentBundle;

        fragmentClass = WhenFragment.class;
        fragmentBundle = new Bundle();

        // The fragment reads its filter from this key, and the array holds exactly one event type
        // id.
        fragmentBundle.putLongArray("event_type_filter_ids", new long[]{2878L});
        adapterTabData.add(new TabPagerAdapter.TabInfo(
                fragmentClass,
                "ENTRIES",
                "ENTRIES",
                fragmentBundle
        ));

        adapter = new TabPagerAdapter(this, adapterTabData);
        setPagerAdapter(adapter);

        pager3 = (SwipeViewPager) findViewById(R.id.pager);

        // The views are looked up only after the adapter is set, and the tab strip is hidden
        // because the adapter holds a single tab.
        tabLayout2 = (TabLayout) findViewById(R.id.tabs);
        tabLayout2.setVisibility(View.GONE);
        PrefsRegistry.getAccountPrefs().resetSessionCount();
        BundleUtils.getOrDefault("LineupOpenTabRequest", null, new Bundle[]{getIntent().getExtras()});
    }


    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.handleNotificationIntent(getIntent(), this);
        AppUtils.handleSpecialLaunch(getIntent(), this);

        // Removing the extra before opening the left drawer makes the drawer open once per intent
        // rather than on every later resume.
        if (getIntent().getBooleanExtra("show_slide_menu", false)) {
            getIntent().removeExtra("show_slide_menu");
            openDrawer(BaseActivity.DrawerSide.LEFT);
        }

        ScheduleSharing.register();
    }


    @Override
    protected void onPause() {
        super.onPause();

        ScheduleSharing.unregister();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search delivers the artist id as the data string; a non-numeric string is ignored.
        // Ids of zero or less start nothing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Long artistId;
            try {
                // Long.valueOf also throws NumberFormatException for a null data string, so a
                // search with no data falls to 0 and opens nothing; for example, "42" opens artist
                // 42.
                artistId = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException e) {
                artistId = 0L;
            }

            if (artistId > 0) {

                // Before opening the artist, the action bar moves to the navigation index that
                // preferences store for the LINEUP sort.
                getSupportActionBar().setSelectedNavigationItem(config.getLineupSortValue(AppPreferences.LineupSort.LINEUP));

                startActivity(ArtistDetailActivity.createIntent(this, artistId));
            }
        }

        // The superclass call runs for every intent, search or not.
        super.onNewIntent(intent);
    }

    @Override
    public final void onEventTypeSelected(long eventId) {
        // The event id passes unchanged into the list screen's intent.
        startActivity(EventTypeListActivity.newIntent(this, eventId));
    }
}
