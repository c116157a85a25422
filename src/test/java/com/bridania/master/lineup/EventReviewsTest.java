package com.bridania.master.lineup;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.DownloadReviewsTask;
import com.bridania.master.model.DatabaseQueries;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LineupRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Event reviews: the reviews screen downloads them from the reviews endpoint into the app database. */
@RunWith(RobolectricTestRunner.class)
public class EventReviewsTest {

    private LineupRoutes routes;
    private final List<Boolean> done = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        routes = LineupTestSupport.setUp();
    }

    private void download(long eventId) throws Exception {
        done.clear();
        new DownloadReviewsTask(() -> done.add(true)).execute(eventId);
        LineupTestSupport.await(() -> !done.isEmpty());
    }

    @Test
    public void downloadedReviewsReplaceThisEventsReviewsOnly() throws Exception {
        routes.reviews.put(1001L, Arrays.asList(
                new JSONObject().put("EventId", 1001).put("Rating", 5).put("ReviewTitle", "Wow").put("ReviewText", "Great set").put("ReviewDateTime", 1814023000),
                new JSONObject().put("EventId", 1001).put("Rating", 3).put("ReviewTitle", "Ok").put("ReviewText", "null")));
        routes.reviews.put(1002L, Arrays.asList(
                new JSONObject().put("EventId", 1002).put("Rating", 4).put("ReviewTitle", "Nice").put("ReviewText", "Lovely voice")));
        download(1002);
        download(1001);

        assertEquals(1, DatabaseQueries.getEventReviews(DatabaseManager.getActiveAppDatabase(), 1001).size());
        assertEquals(1, DatabaseQueries.getEventReviews(DatabaseManager.getActiveAppDatabase(), 1002).size());
    }

    @Test
    public void eventKeepsTheCountAndAverageOfItsDownloadedRatings() throws Exception {
        routes.reviews.put(1002L, Arrays.asList(
                new JSONObject().put("EventId", 1002).put("Rating", 5).put("ReviewText", "Great"),
                new JSONObject().put("EventId", 1002).put("Rating", 2).put("ReviewText", "Too loud")));
        download(1002);
        download(1002);
        Cursor stats = DatabaseManager.getActiveAppDatabase().queryRows("Events", new String[] {"NumberOfReviews", "AverageRating"},
                "EventId=?", new String[] {"1002"}, null);
        stats.moveToFirst();
        assertEquals(2, stats.getLong(0));
        assertEquals(3.5, stats.getDouble(1), 0.001);
        stats.close();
    }

    @Test
    public void unreachableServerKeepsTheStoredReviews() throws Exception {
        routes.reviews.put(1003L, Arrays.asList(
                new JSONObject().put("EventId", 1003).put("Rating", 4).put("ReviewTitle", "Smart").put("ReviewText", "Good talk")));
        download(1003);
        StandInServer.removeRoute(routes);
        download(1003);
        assertEquals(1, DatabaseQueries.getEventReviews(DatabaseManager.getActiveAppDatabase(), 1003).size());
    }
}
