package com.bridania.master.lineup;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ValuedArrayAdapter;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistBioActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.saves.ScheduledEvent;
import com.zalrevel.access.ThisApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lineup tabs, each reached through one of the menu's lineup entries: the artist list and its search, the "when"
 * list with a separator per festival day (and its tour form), the event types, the stages and what's hot.
 */
@RunWith(RobolectricTestRunner.class)
public class LineupTabsTest {

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.setUp();
    }

    /** An app built in tour mode: GP_APP_MODE 2 (FEST_TOUR), everything else as built. */
    public static final class TourApplication extends ThisApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == R.integer.GP_APP_MODE ? 2 : super.getInteger(id);
                    }
                };
            }
            return resources;
        }
    }

    /** Starts the lineup from a menu entry of the first screen and turns to the tab with the given title. */
    private static LineupTabActivity lineupFromMenu(String handler, String title) {
        LineupTabActivity activity = Robolectric.buildActivity(LineupTabActivity.class,
                LineupTestSupport.clickMenu(handler)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i).toString())) pager.setCurrentItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(ListFragment fragment, int position) {
        return fragment.getListAdapter().getView(position, null, fragment.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Spinner spinnerOf(View view) {
        if (view instanceof Spinner && ((Spinner) view).getAdapter() instanceof ValuedArrayAdapter) return (Spinner) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = spinnerOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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
        LineupTabActivity activity = lineupFromMenu("onClickLineup", "Lineup");
        final ListFragment lineup = tab(activity, LineupFragment.class);
        LineupTestSupport.await(() -> lineup.getListAdapter() != null && items(lineup.getListAdapter()) == 3);

        ((SearchView) lineup.getView().findViewById(R.id.search_view)).setQuery("mira", false);
        assertEquals(1, items(lineup.getListAdapter()));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final ListFragment when = tab(activity, WhenFragment.class);
        LineupTestSupport.await(() -> when.getListAdapter() != null && items(when.getListAdapter()) == 5);
        List<String> days = new ArrayList<>();
        ListAdapter adapter = when.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, when.getListView()).findViewById(R.id.text);
            if (text != null && text.getText().toString().startsWith("Day")) days.add(text.getText().toString());
        }
        assertEquals(Arrays.asList("Day One", "Day Two"), days);
    }

    @Test
    public void musicTimesTabListsItsEventsInTimeOrderWhateverTheirStoredOrder() throws Exception {
        String early = "{\"Package\":[{\"Events\":[{\"EventId\":1009,\"EventTypeId\":1,\"StageId\":1,\"ArtistId\":101,"
                + "\"Title\":\"Brass Foxes\",\"StartTime\":1814014800,\"EndTime\":1814018400}]}]}";
        ModelCore.getInstance().update(new ByteArrayInputStream(early.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getActiveAppDatabase(), false);
        ModelCore.clearCaches();
        final ListFragment when = tab(lineupFromMenu("onClickLineupNoFilter", "Times"), WhenFragment.class);
        LineupTestSupport.await(() -> when.getListAdapter() != null && items(when.getListAdapter()) == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < when.getListAdapter().getCount(); i++) {
            Object item = when.getListAdapter().getItem(i);
            if (item != null) titles.add(((Event) item).getEventTitle());
        }
        assertEquals(Arrays.asList("Brass Foxes", "The Harbour Lights", "Mira Sol"), titles);
    }

    @Test
    public void timesTabGridItemOpensTheGrid() throws Exception {
        LineupTabActivity activity = lineupFromMenu("onClickLineup", "Times");
        activity.findViewById(R.id.menu_gridview).performClick();
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup events = (ViewGroup) grid.findViewById(R.id.grid_events);
        assertTrue(events.findViewWithTag(1001L) != null && events.findViewWithTag(1005L) != null);
    }

    @Test
    public void typesTabListsTheTypesByNameAndOpensTheChosenOne() throws Exception {
        LineupTabActivity activity = lineupFromMenu("onClickLineupNoFilter", "Types");
        final ListFragment types = tab(activity, EventTypesFragment.class);
        LineupTestSupport.await(() -> types.getListView().getAdapter() != null && types.getListView().getAdapter().getCount() == 3);
        ListView list = types.getListView();
        assertEquals("Music", text(list.getAdapter().getView(0, null, list), R.id.event_type_list_item_name));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventTypeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("extra_event_type_id", -1));
    }

    @Test
    @Config(application = TourApplication.class)
    public void tourTimesTabSearchesEventTitlesAndOpensTheEvent() throws Exception {
        LineupTabActivity activity = lineupFromMenu("onClickLineup", "Times");
        final ListFragment when = tab(activity, TourWhenFragment.class);
        LineupTestSupport.await(() -> when.getListAdapter() != null && when.getListAdapter().getCount() == 5);
        ViewGroup tickets = (ViewGroup) row(when, 0).findViewById(R.id.event_list_item_get_tickets);
        assertEquals(View.VISIBLE, tickets.getVisibility());
        assertEquals("Get tickets", ((TextView) tickets.getChildAt(0)).getText().toString());

        ((SearchView) when.getView().findViewById(R.id.search_view)).setQuery("SOUND", false);
        LineupTestSupport.await(() -> when.getListAdapter().getCount() == 1);
        View event = row(when, 0);
        assertEquals("Sound and the City", text(event, R.id.event_list_item_name));
        event.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(103L, next.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(1003L, next.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    @Test
    public void stagesTabSearchesStageNamesAndOpensTheStage() throws Exception {
        LineupTabActivity activity = lineupFromMenu("onClickMyScheduleTab", "Stages");
        final ListFragment where = tab(activity, WhereFragment.class);
        LineupTestSupport.await(() -> where.getListAdapter() != null && where.getListAdapter().getCount() == 2);
        SearchView search = (SearchView) where.getView().findViewById(R.id.search_view);

        search.setQuery("TENT", false);
        assertEquals(1, where.getListAdapter().getCount());
        View stage = row(where, 0);
        assertEquals("Tent Stage", text(stage, R.id.times_and_stages_stage_name));
        stage.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("StageId", -1));

        search.setQuery("", false);
        assertEquals(2, where.getListAdapter().getCount());
    }

    @Test
    public void whatsHotRanksByLikesThenBySchedulesAndOpensTheArtist() throws Exception {
        new ScheduledEvent(1003).toggleSchedule();
        LineupTabActivity activity = lineupFromMenu("onClickLineupTab", "What's Hot");
        final ListFragment hot = tab(activity, WhatsHotFragment.class);
        LineupTestSupport.await(() -> hot.getListAdapter() != null && hot.getListAdapter().getCount() == 3);
        assertEquals("1. The Harbour Lights", text(row(hot, 0), R.id.lineup_list_item_name));
        assertEquals("3. Dr. Ada Reyes", text(row(hot, 2), R.id.lineup_list_item_name));

        Spinner spinner = spinnerOf(activity.getWindow().getDecorView());
        spinner.setSelection(1);
        LineupTestSupport.await(() -> text(row(hot, 0), R.id.lineup_list_item_name).equals("1. Dr. Ada Reyes"));
        assertEquals("1 scheduled", text(row(hot, 0), R.id.lineup_list_item_likes));

        ListView list = hot.getListView();
        list.performItemClick(row(hot, 0), list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(103L, next.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(1003L, next.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    @Test
    public void musicWhatsHotKeepsAnArtistWhoseLastEventIsOfAnotherType() throws Exception {
        LineupTabActivity activity = lineupFromMenu("onClickLineupNoFilter", "What's Hot");
        final ListFragment hot = tab(activity, WhatsHotFragment.class);
        LineupTestSupport.await(() -> hot.getListAdapter() != null && hot.getListAdapter().getCount() > 0);
        assertEquals(2, hot.getListAdapter().getCount());
        assertEquals("2. Mira Sol", text(row(hot, 1), R.id.lineup_list_item_name));
    }

    @Test
    public void artistBioPageShowsTheArtistOfAnArtistIntent() {
        // Nothing in Java starts the bio page: it is the artist screen of an app whose launch_artist_detail_activity
        // names it, so it takes the intent that every artist row builds.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = ArtistDetailActivity.createIntent(app, 102).setClassName(app, ArtistBioActivity.class.getName());
        ArtistBioActivity bio = Robolectric.buildActivity(ArtistBioActivity.class, intent).setup().get();
        String page = shadowOf((WebView) bio.findViewById(R.id.artist_bio_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(">Mira Sol<") && page.contains("Songwriter from the coast."));

        assertTrue(Robolectric.buildActivity(ArtistBioActivity.class).setup().get().isFinishing());
    }

    @Test
    public void tabRequestOpensThatTabWhenAnEarlierOneIsLeftOutAndTypedSearchIsIgnored() {
        Intent hot = LineupTabActivity.createTabIntent(RuntimeEnvironment.getApplication(), AppPreferences.LineupSort.WHATS_HOT)
                .putExtra("exclude_my_schedule", true);
        ActivityController<LineupTabActivity> controller = Robolectric.buildActivity(LineupTabActivity.class, hot).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals("What's Hot", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mira"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void artistNamedOnlyTheAndEventWithoutItsArtistStillList() throws Exception {
        String odd = "{\"Package\":[{\"Artists\":[{\"ArtistId\":104,\"ArtistName\":\"The \",\"IsLineupArtist\":true}]},"
                + "{\"Events\":[{\"EventId\":1010,\"EventTypeId\":1,\"StageId\":1,\"ArtistId\":199,\"Title\":\"Open Mic\","
                + "\"StartTime\":1814014800,\"EndTime\":1814018400},{\"EventId\":1011,\"EventTypeId\":1,\"StageId\":1,"
                + "\"ArtistId\":104,\"Title\":\"Late Set\",\"StartTime\":1814036400,\"EndTime\":1814040000}]}]}";
        ModelCore.getInstance().update(new ByteArrayInputStream(odd.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getActiveAppDatabase(), false);
        ModelCore.clearCaches();
        LineupTabActivity activity = lineupFromMenu("onClickLineupNoFilter", "Lineup");
        final ListFragment lineup = tab(activity, LineupFragment.class);
        LineupTestSupport.await(() -> lineup.getListAdapter() != null && items(lineup.getListAdapter()) == 3);
        for (int i = 0; i < lineup.getListAdapter().getCount(); i++) row(lineup, i);

        final ListFragment when = tab(lineupFromMenu("onClickLineupNoFilter", "Times"), WhenFragment.class);
        LineupTestSupport.await(() -> when.getListAdapter() != null && items(when.getListAdapter()) == 4);
        for (int i = 0; i < when.getListAdapter().getCount(); i++) row(when, i);

        when.getActivity().findViewById(R.id.menu_gridview).performClick();
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class,
                shadowOf(when.getActivity()).getNextStartedActivity()).setup().get();
        View openMic = ((ViewGroup) grid.findViewById(R.id.grid_events)).findViewWithTag(1010L);
        assertEquals("Open Mic", text(openMic, R.id.grid_view_item_name));
    }
}
