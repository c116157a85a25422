/*
 * Single-tab pager screen showing a LineupFragment filtered to one event type id, with the tab
 * strip hidden. onCreate reads intent flags and installs the adapter. If the intent names a tab
 * through "LineupOpenTabRequest", it maps that name onto a LineupSort constant and selects the
 * page index stored in preferences for that sort. Schedule sharing is registered only between
 * resume and pause. A numeric search id opens an artist's details, and a chosen event type opens
 * its list.
 */
package com.zalrevel.access.Lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.zalrevel.access.R;

import java.util.ArrayList;
import java.util.List;

public class LineupEventActivity extends PagerActivity implements EventTypesFragment.OnEventTypeSelectedListener {
    private AppPreferences config = PrefsRegistry.getAccountPrefs();

    protected TabPagerAdapter adapter;
    protected boolean excludeMySchedule;
    protected boolean hideFilterSpinner;

    /**
     * The target class comes from ActivityLauncher.getLineupTabActivity, so the screen started is
     * whatever class that call returns for the context.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ActivityLauncher.getLineupTabActivity(context));
    }

    /**
     * Reads "lineup_filter_id" from the extras, or returns -3 when it is absent.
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

        setTitle(getString(R.string.events_title));
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getLineupFilterId());

        final Bundle extras = getIntent().getExtras();

        excludeMySchedule = BundleUtils.getOrDefault("exclude_my_schedule", false, extras);
        hideFilterSpinner = BundleUtils.getOrDefault("hide_filter_spinner", false, extras);

        List<TabPagerAdapter.TabInfo> adapterTabData = new ArrayList<>();

        Class<LineupFragment> fragmentClass;
        Bundle fragmentBundle;

        fragmentClass = LineupFragment.class;
        fragmentBundle = new Bundle();

        // A single event type id goes under the key from which the fragment reads its filter.
        fragmentBundle.putLongArray("event_type_filter_ids", new long[]{2878L});
        adapterTabData.add(new TabPagerAdapter.TabInfo(
                fragmentClass,
                "Events",
                "Events",
                fragmentBundle
        ));

        adapter = new TabPagerAdapter(this, adapterTabData);
        setPagerAdapter(adapter);
        // The inherited tab strip is hidden because the adapter holds only one tab.
        tabLayout.setVisibility(View.GONE);
        PrefsRegistry.getAccountPrefs().resetSessionCount();
        // When the extra is absent this is null, no page is selected, and the pager keeps its
        // default page.
        String destination = BundleUtils.getOrDefault(
                "LineupOpenTabRequest",
                null,
                new Bundle[]{getIntent().getExtras()});

        if (destination != null) {

            // Each LineupSort name is compared in turn, and the first match selects that sort's
            // stored index. Any string that matches none, such as "OTHER", selects page 0. The
            // comparison is exact and case-sensitive, so "when" falls to 0 while "WHEN" uses
            // getTabIndex(WHEN).
            selectPage(
                    destination.equals(AppPreferences.LineupSort.LINEUP.name()) ? getTabIndex(AppPreferences.LineupSort.LINEUP)
                            : destination.equals(AppPreferences.LineupSort.MY_SCHEDULE.name()) ? getTabIndex(AppPreferences.LineupSort.MY_SCHEDULE)
                            : destination.equals(AppPreferences.LineupSort.WHEN.name()) ? getTabIndex(AppPreferences.LineupSort.WHEN)
                            : destination.equals(AppPreferences.LineupSort.WHERE.name()) ? getTabIndex(AppPreferences.LineupSort.WHERE)
                            : destination.equals(AppPreferences.LineupSort.WHATS_HOT.name()) ? getTabIndex(AppPreferences.LineupSort.WHATS_HOT)
                            : destination.equals(AppPreferences.LineupSort.PARTNERS.name()) ? getTabIndex(AppPreferences.LineupSort.PARTNERS)
                            : 0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.handleNotificationIntent(getIntent(), this);
        AppUtils.handleSpecialLaunch(getIntent(), this);

        // Removing the extra before opening the drawer keeps later resumes of the same intent from
        // reopening it.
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
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A search delivers the artist id as the data string; a non-numeric string is ignored.
            // Ids of zero or less start nothing.
            Long artistId;
            try {
                // A null data string also throws NumberFormatException, so it becomes 0 and
                // nothing starts; "42" opens artist 42.
                artistId = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException e) {
                artistId = 0L;
            }

            if (artistId > 0) {

                // The action bar moves to the index stored for the LINEUP sort before the artist
                // screen starts.
                getSupportActionBar().setSelectedNavigationItem(getTabIndex(AppPreferences.LineupSort.LINEUP));

                startActivity(ArtistDetailActivity.createIntent(this, artistId));
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Indices come from account preferences per sort, so which page a sort selects depends on the
     * stored values, not on the order of the adapter's tabs.
     */
    private int getTabIndex(AppPreferences.LineupSort lineupSort) {
        return config.getLineupSortValue(lineupSort);
    }

    @Override
    public final void onEventTypeSelected(long eventId) {
        startActivity(EventTypeListActivity.newIntent(this, eventId));
    }
}
