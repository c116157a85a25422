/*
 * Runs the app's main tabbed lineup screen, a pager whose tabs (lineup, when, where, what's hot,
 * my schedule, partners and event types) are switched on by account and global configuration flags
 * and ordered by their configured positions. The static factory methods build intents that carry a
 * title, an event-type filter or a tab to open. onCreate reads those extras, builds the adapter,
 * and then selects any requested tab by its tag. A static pager reference lets selectTab switch
 * tabs from outside the activity, and schedule sharing stays registered only between onResume and
 * onPause.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.schedule.LineupClickable;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SwipeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main Tabbed navigation for App.
 */
public class LineupTabActivity extends PagerActivity implements EventTypesFragment.OnEventTypeSelectedListener, LineupClickable {

    public static final String logTag = LineupTabActivity.class.getSimpleName();

    /**
     * Built once in onCreate. Tab lookups go through it by tag, because page indexes depend on
     * which tabs were switched on.
     */
    protected TabPagerAdapter tabAdapter;

    /**
     * Static, so it holds the pager of the instance whose onCreate ran last. selectTab reads it
     * without an activity reference.
     */
    protected static SwipeViewPager pager2;

    /**
     * Account preferences that supply each sort's configured tab position and title.
     */
    private AppPreferences tabs = PrefsRegistry.getAccountPrefs();

    protected boolean excludeMySchedule;
    protected boolean hideFilterSpinner;

    public static Intent createLineupIntent(Context ctx, String title) {
        Intent intent = new Intent(ctx, ActivityLauncher.getLineupTabActivity(ctx));
        intent.putExtra("lineup_title", title);

        return intent;
    }

    public static Intent createFilteredLineupIntent(Context ctx, long[] eventTypeIds, String title) {
        Intent intent = new Intent(ctx, ActivityLauncher.getLineupTabActivity(ctx));
        intent.putExtra("event_type_filter_ids", eventTypeIds);
        intent.putExtra("lineup_title", title);

        return intent;
    }

    /**
     * No title extra is set here, so onCreate falls back to R.string.lineup_title.
     */
    public static Intent createTabIntent(Context ctx, AppPreferences.LineupSort sort) {
        Intent intent = new Intent(ctx, ActivityLauncher.getLineupTabActivity(ctx));
        intent.putExtra("LineupOpenTabRequest", sort.name());
        return intent;
    }

    /**
     * If specified in intent,
     * LineupFragment will filter its content by the event types
     * @return array of event types to filter by or null
     */
    public final long[] getEventTypeFilterIds() {
        // Returns null for intents from createLineupIntent or createTabIntent, which set no
        // filter.
        return getIntent().getExtras().getLongArray("event_type_filter_ids");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A missing "lineup_title" key falls back to the default lineup title resource.
        setTitle(getIntent().getExtras().getString("lineup_title", getString(R.string.lineup_title)));

        Bundle extras = getIntent().getExtras();
        // These flags must be read before createTabAdapter, which uses them to drop the my
        // schedule tab and to fill the shared fragment bundle.
        excludeMySchedule = BundleUtils.getOrDefault("exclude_my_schedule", false, extras);
        hideFilterSpinner = BundleUtils.getOrDefault("hide_filter_spinner", false, extras);

        tabAdapter = createTabAdapter();
        setPagerAdapter(tabAdapter);
        pager2 = findViewById(R.id.pager);
        setOffscreenLimit();

        PrefsRegistry.getAccountPrefs().resetSessionCount();

        // Set by createTabIntent. Names that match none of the branches below leave tabPosition at
        // 0, so the first page is selected. TIMES and STAGES are such names, because their tabs
        // are tagged WHEN and WHERE.
        String openTabNotification = BundleUtils.getOrDefault("LineupOpenTabRequest", null, getIntent().getExtras());
        if (null != openTabNotification) {
            int tabPosition = 0;
            // These positions are looked up by tag in the adapter, so skipped tabs do not shift
            // the page index.
            if (openTabNotification.equals(AppPreferences.LineupSort.LINEUP.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.LINEUP.name());
            } else if (openTabNotification.equals(AppPreferences.LineupSort.MY_SCHEDULE.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.MY_SCHEDULE.name());
            } else if (openTabNotification.equals(AppPreferences.LineupSort.WHEN.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.WHEN.name());
            } else if (openTabNotification.equals(AppPreferences.LineupSort.WHERE.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.WHERE.name());
            } else if (openTabNotification.equals(AppPreferences.LineupSort.WHATS_HOT.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.WHATS_HOT.name());
            } else if (openTabNotification.equals(AppPreferences.LineupSort.PARTNERS.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.PARTNERS.name());
            } else if (openTabNotification.equals(AppPreferences.LineupSort.TYPES.name())) {
                tabPosition = tabAdapter.findTabPosition(AppPreferences.LineupSort.TYPES.name());
            }

            selectPage(tabPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.handleNotificationIntent(getIntent(), this);
        AppUtils.handleSpecialLaunch(getIntent(), this);

        // The extra is removed before the drawer opens, so later resumes of the same intent do not
        // open the drawer again.
        if (getIntent().getBooleanExtra("show_slide_menu", false)) {
            getIntent().removeExtra("show_slide_menu");
            openDrawer(BaseActivity.DrawerSide.LEFT);
        }
        // Paired with unregister in onPause, so sharing is registered only while the activity is
        // in the foreground.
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
            String link = intent.getDataString();
            // The search data string must parse as a long. A null or non-numeric value is
            // ignored.
            Long artistId;
            try {
                artistId = Long.valueOf(link);
            } catch (NumberFormatException e) {
                artistId = 0L;
            }

            // Zero and negative ids are skipped. For example, the data string "42" opens the
            // detail screen for artist 42, while "abc" becomes 0 and does nothing.
            if (artistId > 0) {
                getSupportActionBar().setSelectedNavigationItem(getTabPosition(AppPreferences.LineupSort.LINEUP));
                Intent goToArtistDetailIntent = ArtistDetailActivity.createIntent(this, artistId);
                startActivity(goToArtistDetailIntent);
            }
        }
        // Runs for every new intent, whether or not it was a search.
        super.onNewIntent(intent);
    }

    private TabPagerAdapter createTabAdapter() {

        List<TabPagerAdapter.TabInfo> tabsToDisplay = new ArrayList<>();
        // Only used below to decide whether the partners tab is shown.
        List<Long> sponsorsIds = DatabaseQueries.getPartnerIds(DatabaseManager.getActiveAppDatabase());

        Bundle eventTypeBundle = new Bundle();
        // An empty filter array is stored as null, so fragments treat an empty filter the same as
        // no filter.
        if (getEventTypeFilterIds() != null && getEventTypeFilterIds().length > 0) {
            eventTypeBundle.putLongArray("event_type_filter_ids", getEventTypeFilterIds());
        } else {
            eventTypeBundle.putLongArray("event_type_filter_ids", null);
        }
        // Shared by every tab except my schedule, which gets its own bundle below.
        eventTypeBundle.putBoolean("hide_filter_spinner", hideFilterSpinner);
        // Keys are the configured tab positions from getTabPosition, kept in order. Two sorts
        // sharing a position overwrite each other, and the one put later wins.
        Map<Integer, TabPagerAdapter.TabInfo> tabMap = new java.util.TreeMap<>();

        // The adapter tag is the sort name. findTabPosition and selectTab look tabs up by these
        // tags.
        if (!PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_REMOVE_LINEUP)) {
            tabMap.put(getTabPosition(AppPreferences.LineupSort.LINEUP),
                    new TabPagerAdapter.TabInfo(LineupFragment.class, getTabTitle(AppPreferences.LineupSort.LINEUP), AppPreferences.LineupSort.LINEUP.name(), eventTypeBundle));
        }

        // Both branches use the TIMES position and title but the WHEN tag. A WHEN open request
        // therefore finds this tab in either mode.
        if (PrefsRegistry.getConfig().getAppMode() == GlobalPrefs.AppMode.FEST_TOUR) {
            tabMap.put(getTabPosition(AppPreferences.LineupSort.TIMES),
                    new TabPagerAdapter.TabInfo(TourWhenFragment.class, getTabTitle(AppPreferences.LineupSort.TIMES), AppPreferences.LineupSort.WHEN.name(), eventTypeBundle));
        } else{
            tabMap.put(getTabPosition(AppPreferences.LineupSort.TIMES),
                    new TabPagerAdapter.TabInfo(WhenFragment.class, getTabTitle(AppPreferences.LineupSort.TIMES), AppPreferences.LineupSort.WHEN.name(), eventTypeBundle));
        }

        // Shown unless the AP_REMOVE_WHERE flag is set. The tab is tagged WHERE although it is
        // positioned and titled as STAGES.
        if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_REMOVE_WHERE)) {} else {
            tabMap.put(getTabPosition(AppPreferences.LineupSort.STAGES),
                    new TabPagerAdapter.TabInfo(WhereFragment.class, getTabTitle(AppPreferences.LineupSort.STAGES), AppPreferences.LineupSort.WHERE.name(), eventTypeBundle));
        }

        if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_REMOVE_WHATS_HOT)) {} else {
            tabMap.put(getTabPosition(AppPreferences.LineupSort.WHATS_HOT),
                    new TabPagerAdapter.TabInfo(WhatsHotFragment.class, getTabTitle(AppPreferences.LineupSort.WHATS_HOT), AppPreferences.LineupSort.WHATS_HOT.name(), eventTypeBundle));
        }

        // The tab is left out if either the intent extra or the account flag excludes it.
        if (!excludeMySchedule && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP)) {
            Bundle myScheduleBundle = new Bundle();
            // Unlike the shared bundle, this one has no hide_filter_spinner key, and it passes the
            // raw filter array without turning an empty array into null.
            if(PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOULD_FILTER_MY_SCHEDULE)) {
                myScheduleBundle.putLongArray("event_type_filter_ids", getEventTypeFilterIds());
            } else {
                myScheduleBundle.putLongArray("event_type_filter_ids", null);
            }

            Class myScheduleFragment = MyScheduleFragment.class;

            // The sharing-enabled variant replaces the plain schedule fragment but keeps the same
            // position, title and tag.
            if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED)) {
                myScheduleFragment = ScheduleSharingFragment.class;
            }

            tabMap.put(getTabPosition(AppPreferences.LineupSort.MY_SCHEDULE),
                       new TabPagerAdapter.TabInfo(myScheduleFragment, getTabTitle(AppPreferences.LineupSort.MY_SCHEDULE), AppPreferences.LineupSort.MY_SCHEDULE.name(), myScheduleBundle));
        }

        // Requires at least one partner in the active database and the sponsors tab flag.
        if (!DatabaseQueries.getPartnerIds(DatabaseManager.getActiveAppDatabase()).isEmpty() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SPONSORS_TAB_ENABLED) && !sponsorsIds.isEmpty()) {
            tabMap.put(getTabPosition(AppPreferences.LineupSort.PARTNERS),
                    new TabPagerAdapter.TabInfo(PartnersFragment.class, getTabTitle(AppPreferences.LineupSort.PARTNERS), AppPreferences.LineupSort.PARTNERS.name(), eventTypeBundle));
        }

        // Only shown when the AP_SHOW_TYPES flag is set, unlike the other optional tabs, which are
        // shown unless a remove flag is set.
        if (PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOW_TYPES)) {
            tabMap.put(getTabPosition(AppPreferences.LineupSort.TYPES),
                    new TabPagerAdapter.TabInfo(EventTypesFragment.class, getTabTitle(AppPreferences.LineupSort.TYPES), AppPreferences.LineupSort.TYPES.name(), eventTypeBundle));
        }

        // The tabs follow the configured positions, gaps between them left out.
        tabsToDisplay.addAll(tabMap.values());

        // With a single tab the tab strip is hidden, and only the page itself shows.
        if (tabsToDisplay.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // Page indexes come from this list. For example, with TIMES configured at 0, LINEUP at 2
        // and STAGES at 5, the pages are 0 when, 1 lineup and 2 where.
        return new TabPagerAdapter(this, tabsToDisplay);
    }

    private int getTabPosition(AppPreferences.LineupSort sort){
        // The configured value serves as a sort key in createTabAdapter, not as the final page
        // index.
        return tabs.getLineupSortValue(sort);
    }

    private String getTabTitle(AppPreferences.LineupSort sort) {
        String result = "";
        // Sorts without a case here, such as WHEN or WHERE, get the empty string as their title.
        switch (sort) {
            case MY_SCHEDULE:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_MY_SCHEDULE);
                break;
            case LINEUP:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_LINEUP);
                break;
            case TIMES:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_TIMES);
                break;
            case STAGES:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_STAGES);
                break;
            case WHATS_HOT:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_WHATS_HOT);
                break;
            case PARTNERS:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_PARTNERS);
                break;
            case TYPES:
                result = tabs.getResString(R.string.AP_LINEUP_TITLE_TYPES);
        }

        return result;
    }

    @Override
    public void onClickLineup() {
        // Called through LineupClickable. It looks the lineup tab up by its tag, so it lands on
        // the right page even when earlier tabs were left out.
        selectPage(tabAdapter.findTabPosition(AppPreferences.LineupSort.LINEUP.name()));
    }

    /**
     * Looks the tab up by its tag in the pager's adapter, so this works when other tabs are
     * missing. It requires onCreate to have set pager2 first.
     */
    public static void selectTab(AppPreferences.LineupSort tabName)
    {
        pager2.setCurrentItem(((TabPagerAdapter) pager2.getAdapter()).findTabPosition(tabName.name()));
    }

    @Override
    public final void onEventTypeSelected(long eventTypeId) {
        // Called by EventTypesFragment. Choosing a type opens a separate list screen for it
        // instead of filtering the tabs here.
        Intent intent = EventTypeListActivity.newIntent(this, eventTypeId);
        startActivity(intent);
    }
}
