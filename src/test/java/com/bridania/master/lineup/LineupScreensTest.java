package com.bridania.master.lineup;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.nowandnext.NowAndNextActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.feature.FeaturedEventsActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.tagging.SecondaryTagActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.saves.ScheduledEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LineupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens reached from the artist screen and the menu: stage, reviews, my schedule, featured events. */
@RunWith(RobolectricTestRunner.class)
public class LineupScreensTest {

    private LineupRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = LineupTestSupport.setUp();
    }

    private static int rows(ViewGroup group, int nameId) {
        int rows = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).findViewById(nameId) != null) rows++;
        }
        return rows;
    }

    @Test
    public void artistScreenOpensTheStageWithItsEventsAndTheReviews() throws Exception {
        routes.reviews.put(1001L, Arrays.asList(new JSONObject().put("EventId", 1001).put("Rating", 5)
                .put("ReviewTitle", "Wow").put("ReviewText", "Great set").put("ReviewDateTime", 1814023000)));
        final ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101)).setup().get();
        LineupTestSupport.await(() -> artist.findViewById(R.id.artist_detail_schedule_stage_container) != null);

        artist.findViewById(R.id.artist_detail_schedule_stage_container).performClick();
        Intent stageIntent = shadowOf(artist).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), stageIntent.getComponent().getClassName());
        StageActivity stage = Robolectric.buildActivity(StageActivity.class, stageIntent).setup().get();
        final ViewGroup events = (ViewGroup) stage.findViewById(R.id.profile_schedule_container);
        LineupTestSupport.await(() -> rows(events, R.id.event_list_item_name) > 0);
        assertEquals(2, rows(events, R.id.event_list_item_name));

        // The package turns event reviews on, so each event row offers its reviews.
        View reviewsRow = artist.findViewById(R.id.artist_detail_schedule_reviews_container);
        assertEquals(View.VISIBLE, reviewsRow.getVisibility());
        reviewsRow.performClick();
        EventReviewActivity reviews = Robolectric.buildActivity(EventReviewActivity.class,
                shadowOf(artist).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) reviews.findViewById(R.id.event_review_list_view);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void alertDialogAndItsAlarmReadTheLeadTimeAndTheTimeToTheShow() throws Exception {
        final ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101)).setup().get();
        LineupTestSupport.await(() -> artist.findViewById(R.id.artist_detail_schedule_alert_container) != null);

        artist.findViewById(R.id.artist_detail_schedule_alert_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(1);
        picker.setMinute(30);
        assertEquals("Remind me 1 h 30 min before", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        dialog.findViewById(R.id.ok).performClick();
        AlarmManager alarms = (AlarmManager) artist.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) artist.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = shadowOf(notifications).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.matches("The Harbour Lights starts in \\d+ days \\d+ hours? \\d+ minutes? @ Main Stage"));
    }

    @Test
    public void playedRatedEventShowsItsStarsTicketsAndRegisterButtonsAndNoAlert() throws Exception {
        // The opening set has played and has a rating.
        String played = "{\"Package\":[{\"Events\":[{\"EventId\":1001,\"EventTypeId\":1,\"StageId\":1,\"ArtistId\":101,"
                + "\"Title\":\"The Harbour Lights\",\"StartTime\":1700000000,\"EndTime\":1700003600,\"AverageRating\":4,"
                + "\"NumberOfReviews\":2,\"TicketingUrl\":\"http://localhost:18080/tickets/1001\","
                + "\"RegistrationUrl\":\"http://localhost:18080/register/1001\",\"IsFeatured\":true}]}]}";
        ModelCore.getInstance().update(new ByteArrayInputStream(played.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getActiveAppDatabase(), false);
        ModelCore.clearCaches();
        final ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101)).setup().get();
        LineupTestSupport.await(() -> artist.findViewById(R.id.artist_detail_schedule_alert_container) != null);
        assertEquals("2 reviews", ((TextView) artist.findViewById(R.id.artist_detail_reviews)).getText().toString());
        ViewGroup tickets = (ViewGroup) artist.findViewById(R.id.artist_detail_schedule_tickets_container);
        assertEquals("Get tickets", ((TextView) tickets.getChildAt(0)).getText().toString());
        ViewGroup register = (ViewGroup) artist.findViewById(R.id.artist_detail_schedule_register_container);
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals("Register", ((TextView) register.getChildAt(0)).getText().toString());

        artist.findViewById(R.id.artist_detail_schedule_alert_container).performClick();
        assertEquals("The Harbour Lights has already played.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        FeaturedEventsActivity featured = Robolectric.buildActivity(FeaturedEventsActivity.class).setup().get();
        final ListView list = (ListView) featured.findViewById(R.id.featured_events_activity_list_view);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        TextView registerRow = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.event_list_item_register_txt);
        assertEquals("Register", registerRow.getText().toString());
    }

    @Test
    public void myScheduleMenuListsTheScheduledEventsByStartTime() throws Exception {
        // The opening set moves to the evening, after the event with the next id.
        String moved = "{\"Package\":[{\"Events\":[{\"EventId\":1001,\"EventTypeId\":1,\"StageId\":1,\"ArtistId\":101,"
                + "\"Title\":\"The Harbour Lights\",\"StartTime\":1814032800,\"EndTime\":1814036400}]}]}";
        ModelCore.getInstance().update(new ByteArrayInputStream(moved.getBytes(StandardCharsets.UTF_8)),
                DatabaseManager.getActiveAppDatabase(), false);
        ModelCore.clearCaches();
        new ScheduledEvent(1001).markScheduled();
        new ScheduledEvent(1002).markScheduled();
        MyScheduleActivity schedule = Robolectric.buildActivity(MyScheduleActivity.class,
                LineupTestSupport.clickMenu("onClickMySchedule")).setup().get();
        final ListView list = (ListView) schedule.findViewById(android.R.id.list);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) shown.add(((Event) list.getAdapter().getItem(i)).getItemId());
        }
        assertEquals(Arrays.asList(1002L, 1001L), shown);
    }

    @Test
    public void featuredEventRowOpensThatEventOfTheArtist() throws Exception {
        FeaturedEventsActivity featured = Robolectric.buildActivity(FeaturedEventsActivity.class).setup().get();
        final ListView list = (ListView) featured.findViewById(R.id.featured_events_activity_list_view);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.event_list_item_get_tickets).getVisibility());
        assertEquals("Get tickets", ((TextView) row.findViewById(R.id.event_list_item_get_tickets_txt)).getText().toString());

        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent next = shadowOf(featured).getNextStartedActivity();
        assertEquals(101L, next.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(1001L, next.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }
    @Test
    public void partnersMenuListsThePartnersAndOpensTheirPage() throws Exception {
        PartnersActivity partners = Robolectric.buildActivity(PartnersActivity.class,
                LineupTestSupport.clickMenu("onClickPartners")).setup().get();
        final ListView list = (ListView) partners.findViewById(android.R.id.list);
        LineupTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent page = shadowOf(partners).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:18080/partners/1", page.getDataString());
    }

    @Test
    public void recreatedScreensKeepOneFragment() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> screens = Arrays.asList(
                new Intent(app, EventReviewActivity.class).putExtra("event_id", 1001L),
                LineupTestSupport.clickMenu("onClickPartners"),
                MyScheduleActivity.newIntent(app),
                LineupTestSupport.clickMenu("onClickSingleLineup"),
                EventTypeListActivity.newIntent(app, 2),
                new Intent(app, SecondaryTagActivity.class).putExtra("tag_id", 1L),
                new Intent(app, NowAndNextActivity.class));
        for (Intent screen : screens) {
            Class<? extends BaseActivity> type = Class.forName(screen.getComponent().getClassName()).asSubclass(BaseActivity.class);
            BaseActivity activity = Robolectric.buildActivity(type, screen).setup().recreate().get();
            int shown = 0;
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.content_frame) shown++;
            }
            assertEquals(type.getSimpleName(), 1, shown);
        }
    }
}
