package com.bridania.master.discover;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.countdown.CountdownFragment;
import com.bridania.master.discover.view.DiscoverItemRow;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.feature.FeaturedEventsActivity;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover: the menu opens the section list; a section's items open their screens and its "view all" lists them.
 * The list's footer holds the countdown flipper before the footer time and the featured events pager after it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    private BaseActivity home;

    @Before
    public void setUp() throws Exception {
        home = start();
    }

    /** The app from its launcher (the splash imports the package) to the screen it lands on. */
    static BaseActivity start() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        return (BaseActivity) AppStart.toFirstScreen();
    }

    /**
     * Gives the settings holders, through which the app reads its bool and integer resources, resources with the
     * given (id, value) pairs changed.
     */
    static void override(Object... idsAndValues) {
        final Map<Object, Object> values = new HashMap<>();
        for (int i = 0; i < idsAndValues.length; i += 2) values.put(idsAndValues[i], idsAndValues[i + 1]);
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return values.containsKey(id) ? (Boolean) values.get(id) : super.getBoolean(id);
            }

            @Override
            public int getInteger(int id) {
                return values.containsKey(id) ? (Integer) values.get(id) : super.getInteger(id);
            }
        };
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        PrefsRegistry.getConfig().context = context;
        PrefsRegistry.getAccountPrefs().context = context;
    }

    /** The classic discover screen as the menu opens it, with the footer time the given seconds from now. */
    private DiscoverMultiActivity openDiscover(long secondsToFooterTime) {
        PrefsRegistry.getAccountPrefs().setLastViewedTime(TimeUtils.getUserTime() + secondsToFooterTime);
        return Robolectric.buildActivity(DiscoverMultiActivity.class, AppStart.clickMenu(home, "onClickDiscover", null)).setup().get();
    }

    /** The screen's section list once its sections, which load in the background, are in. */
    private static ListView sections(DiscoverMultiActivity discover) throws Exception {
        final ListView list = (ListView) discover.findViewById(android.R.id.list);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The countdown flipper alone, with the footer time the given seconds from now. */
    private static ViewFlipper countdown(long secondsToFooterTime) {
        PrefsRegistry.getAccountPrefs().setLastViewedTime(TimeUtils.getUserTime() + secondsToFooterTime);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CountdownFragment()).commitNow();
        return (ViewFlipper) host.findViewById(R.id.countdown_view_flipper);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The laid-out section row with the given title, scrolling the list to it. */
    private static View section(ListView list, String title) {
        list.setSelection(texts(list, R.id.discover_title_FestTextView).indexOf(title) + list.getHeaderViewsCount());
        AppStart.idle(Duration.ofMillis(10));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.discover_title_FestTextView);
            if (titleView != null && title.equals(titleView.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void discoverMenuShowsSectionsWhoseItemsAndViewAllOpenTheirScreens() throws Exception {
        Intent next = AppStart.clickMenu(home, "onClickDiscover", null);
        assertEquals(DiscoverMultiActivity.class.getName(), next.getComponent().getClassName());

        DiscoverMultiActivity discover = Robolectric.buildActivity(DiscoverMultiActivity.class, next).setup().get();
        ListView sections = sections(discover);
        ViewPager featured = (ViewPager) section(sections, "Featured").findViewById(R.id.discover_viewPager);
        ((DiscoverItemRow) featured.getChildAt(0)).items.get(0).performClick();
        Intent detail = shadowOf(discover).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001L, detail.getLongExtra("SHOW_SPECIFIC_EVENT", 0));

        section(sections, "Lineup").findViewById(R.id.discover_viewAll_FestTextView).performClick();
        DiscoverViewAllActivity all = Robolectric.buildActivity(DiscoverViewAllActivity.class,
                shadowOf(discover).getNextStartedActivity()).setup().get();
        ListView artists = (ListView) all.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Dr. Ada Reyes", "The Harbour Lights", "Mira Sol"), texts(artists, R.id.lineup_list_item_name));
    }

    @Test
    public void aSectionInAReusedRowShowsAndListsItsOwnItems() throws Exception {
        DiscoverMultiActivity discover = openDiscover(60);
        ListView sections = sections(discover);
        for (int i = 0; i < sections.getCount(); i++) { // scrolled down a row at a time
            sections.setSelection(i);
            AppStart.idle(Duration.ofMillis(10));
        }
        View liked = section(sections, "Most liked"); // in a row another section left
        ((DiscoverItemRow) ((ViewPager) liked.findViewById(R.id.discover_viewPager)).getChildAt(0)).items.get(0).performClick();
        Intent artist = shadowOf(discover).getNextStartedActivity();
        assertEquals(101L, artist.getLongExtra("OPEN_ARTIST_BY_ID", 0));
        assertEquals(0L, artist.getLongExtra("SHOW_SPECIFIC_EVENT", 0)); // an artist, not a featured event
        liked.findViewById(R.id.discover_viewAll_FestTextView).performClick();
        assertEquals(DiscoverViewAllFragment.DiscoverType.MOST_LIKED_ARTISTS,
                shadowOf(discover).getNextStartedActivity().getExtras().get("DiscoverViewAllActivity_discover_type"));
    }

    @Test
    public void featuredFooterShowsOnceTheFooterTimeHasPassedAndOpensTheFeaturedEvents() throws Exception {
        DiscoverMultiActivity discover = openDiscover(-60);
        ListView list = sections(discover); // the footer is laid out (and its pager paged) only in the loaded list
        list.setSelection(list.getCount() - 1);
        AppStart.idle(Duration.ofMillis(10));
        ViewPager pager = (ViewPager) discover.findViewById(R.id.featured_footer_fragment_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, discover.findViewById(R.id.countdown_view_flipper).getVisibility());
        View page = pager.getChildAt(0);
        assertEquals("The Harbour Lights", text(page, R.id.featured_event_item_title));
        assertEquals("Main Stage", text(page, R.id.featured_event_item_stage));

        page.performClick();
        assertEquals(FeaturedEventsActivity.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void featuredFooterStopsEveryPagingTimerWhenPaused() throws Exception {
        PrefsRegistry.getAccountPrefs().setLastViewedTime(TimeUtils.getUserTime() - 60);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeaturedFooterFragment()).commitNow();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) timers.add(thread);
        }
        host.pause();
        for (Thread timer : timers) {
            timer.join(1000);
            assertFalse(timer.getName(), timer.isAlive());
        }
    }

    @Test
    public void countdownFlipperCountsDownToTheFooterTimeAndBuyTicketsOpensTheTicketPage() {
        // One day, one hour, one minute and 30 seconds, the time the screen takes to open.
        DiscoverMultiActivity discover = openDiscover(90090);
        assertEquals(View.GONE, discover.findViewById(R.id.featured_footer_fragment_view_pager).getVisibility());
        ViewFlipper flipper = (ViewFlipper) discover.findViewById(R.id.countdown_view_flipper);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        AppStart.idle(Duration.ofMillis(10));
        assertEquals("01:01:01", text(flipper, R.id.countdown_days_text_view) + ":" + text(flipper, R.id.countdown_hours_text_view)
                + ":" + text(flipper, R.id.countdown_min_text_view));

        ((View) flipper.findViewById(R.id.lineup_buy_tickets).getParent()).performClick();
        Intent web = shadowOf(discover).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18080/tickets", web.getStringExtra("webview_url"));
    }

    @Test
    public void flipperShowsThePagesItsSettingsTurnOnAndHidesWhenTheCountRunsOut() {
        override(R.bool.AP_SHOW_TWITTER_HASH_IN_COUNTDOWN, true, R.bool.AP_SHOULD_SHOW_CUSTOM_TEXT_IN_MARQUEE, true,
                R.bool.AP_HIDE_TICKETS_IN_COUNTDOWN, true);
        ViewFlipper flipper = countdown(60);
        // The countdown, the package's hashtag (stored without its '#') and the custom text; the tickets are hidden.
        assertEquals(3, flipper.getChildCount());
        assertEquals("#lakeside", text(flipper, R.id.landing_twitter_hash));
        assertNull(flipper.findViewById(R.id.lineup_buy_tickets));
        assertTrue(flipper.isFlipping());
        assertEquals(View.VISIBLE, flipper.getVisibility());
        AppStart.idle(Duration.ofSeconds(61));
        assertEquals(View.GONE, flipper.getVisibility());

        // No countdown and no ticket URL: nothing to show.
        override(R.bool.AP_SHOULD_SHOW_COUNTDOWN, false);
        PrefsRegistry.getAccountPrefs().setTicketUrl("");
        flipper = countdown(3600);
        assertEquals(0, flipper.getChildCount());
        assertEquals(View.GONE, flipper.getVisibility());
    }
}
