package com.bridania.master.lineup;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.tagging.SecondaryTagActivity;
import com.bridania.master.lineup.ticket.TicketsActivity;
import com.bridania.master.model.Event;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.RetailRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag and day-tickets pages (named only by the manifest), the artist share, and the sponsor banner. */
@RunWith(RobolectricTestRunner.class)
public class LineupPagesTest {

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.setUp();
        // A second sponsor, its link without a scheme, so the banner has something to rotate to.
        ContentValues sponsor = new ContentValues();
        sponsor.put("SponsorId", 2);
        sponsor.put("SponsorName", "Pier Bikes");
        sponsor.put("SponsorUrl", "localhost:18080/sponsors/2");
        DatabaseManager.getActiveAppDatabase().insertRow("Sponsors", sponsor);
    }

    private static ArtistDetailActivity artist(long artistId) throws Exception {
        final ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), artistId)).setup().get();
        LineupTestSupport.await(() -> detail.findViewById(R.id.artist_detail_schedule_tag1) != null);
        return detail;
    }

    private static ListView loadedList(android.app.Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    @Test
    public void tagPageListsTheEventsWithThatTag() throws Exception {
        // Only the manifest names the tag page; it is opened as an intent for tag 1 would open it.
        SecondaryTagActivity page = Robolectric.buildActivity(SecondaryTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecondaryTagActivity.class).putExtra("tag_id", 1L)).setup().get();
        assertEquals("Family Friendly", page.getTitle().toString());

        ListView list = loadedList(page);
        int events = 0;
        View last = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Event) {
                events++;
                last = list.getAdapter().getView(i, null, list);
            }
        }
        assertEquals(2, events);
        last.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(103L, next.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(1003L, next.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    @Test
    public void daysTicketsAreSortedAndOpenTheirPage() throws Exception {
        // Only the manifest names the tickets list; it is opened as an intent for schedule day 1 would open it.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("ScheduleDayId", 1L);
        TicketsActivity day = Robolectric.buildActivity(TicketsActivity.class, next).setup().get();
        ListView list = loadedList(day);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Friday Pass", ((TextView) first.findViewById(R.id.tickets_description)).getText().toString());
        list.performItemClick(first, 1, list.getAdapter().getItemId(1));
        Intent page = shadowOf(day).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:18080/tickets/day/1/pass", page.getStringExtra("webview_url"));
    }

    @Test
    public void artistShareSendsTheShortenedArtistLink() throws Exception {
        RetailRoutes shortener = new RetailRoutes();
        StandInServer.addRoute(shortener);
        ArtistDetailActivity detail = artist(101);
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        LineupTestSupport.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(1, shortener.shortened.size());
        assertTrue(shortener.shortened.get(0).contains("$,$ArtistId:101$,$"));
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("The Harbour Lights"));
        StandInServer.removeRoute(shortener);
    }

    @Test
    public void lineupBannerRotatesSponsorsAndOpensTheirPage() throws Exception {
        ActivityController<LineupActivity> controller = Robolectric.buildActivity(LineupActivity.class,
                LineupTestSupport.clickMenu("onClickSingleLineup")).setup();
        LineupActivity lineup = controller.get();
        lineup.findViewById(R.id.sponsor_banner).performClick();
        Intent first = shadowOf(lineup).getNextStartedActivity();

        controller.pause().resume();
        lineup.findViewById(R.id.sponsor_banner).performClick();
        Intent second = shadowOf(lineup).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), second.getComponent().getClassName());
        assertNotEquals(first.getStringExtra("webview_url"), second.getStringExtra("webview_url"));
        assertTrue(Arrays.asList("http://localhost:18080/sponsors/1", "http://localhost:18080/sponsors/2")
                .containsAll(Arrays.asList(first.getStringExtra("webview_url"), second.getStringExtra("webview_url"))));
    }

    @Test
    public void lineupOpenedWithAnEventTypeExtraListsOnlyThatTypesArtists() throws Exception {
        // As a menu tag "2com...LineupActivity" opens it: type 2 (Talks) is Dr. Ada Reyes' only.
        ListView list = loadedList(Robolectric.buildActivity(LineupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LineupActivity.class).putExtra("default_extra", "2")).setup().get());
        List<Long> artists = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) != -1L) artists.add(list.getAdapter().getItemId(i));
        }
        assertEquals(Arrays.asList(103L), artists);
    }
}
