/*
 * Downloads the reviews of one event from the server in the background and stores them in the
 * EventReviews table. It also keeps the review count and average rating on the event's Events row
 * up to date, then tells a listener on the main thread. doInBackground passes its ids to
 * downloadReviews, which fetches a gzip-compressed JSON response, parses it and hands the Reviews
 * array to saveReviews. Every path returns null, so onPostExecute calls the listener whatever the
 * outcome. The listener learns nothing about success and has to read the database again itself.
 */
package com.bridania.master.lineup.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReviewsTask extends AsyncTask<Long, Integer, JSONObject> {

    private List<Long> ids = null;

    private static final String TAG = DownloadReviewsTask.class.getSimpleName();

    public interface OnReviewsDownloadedListener {
        void onReviewsDownloaded();
    }

    /**
     * Required: onPostExecute calls it without a null check, so the constructor must get a
     * non-null listener.
     */
    private OnReviewsDownloadedListener listener;

    public DownloadReviewsTask(OnReviewsDownloadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Long... params) {
        return downloadReviews(params);
    }

    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);
        listener.onReviewsDownloaded();
    }

    /**
     * Only params[0] is used, both as the vid query value and as the event id for loading the
     * model; any further values are ignored. Any exception from the decompression, the parse or
     * the model lookup is logged and ends the call with nothing saved.
     */
    private static JSONObject downloadReviews(Long... params) {

        String url = PrefsRegistry.getConfig().getServerUrl() + "/api/Event.svc/reviews?vid=" + params[0] + "&count=999";
        InputStream stream = AppUtils.downloadStream(url);
        String content = null;

        JSONObject json = null;

        // A failed download gives no stream and returns before any database change.
        if (stream == null) {
            return null;
        } else {
            try {
                content = AppUtils.readText(new GZIPInputStream(stream));
                AppUtils.closeQuietly(stream);

                ModelCore modelCore = ModelCore.getInstance();
                Event event = (Event) modelCore.getModel(Model.ModelType.EVENT, params[0], true);

                json = new JSONObject(content);

                // fails early when the response has no review list
                json.getJSONArray("Reviews");

                // Rows are keyed by the loaded event's item id, not by params[0] directly.
                saveReviews(event.getItemId(), json);

            } catch (Exception e) {
                Log.e(TAG, "Error", e);
            }
        }

        return null;
    }

    /**
     * Rewrites this event's reviews from the Reviews array, one insert per review. After each
     * insert it updates the event's NumberOfReviews and AverageRating. The running values are read
     * back from the Events row on each pass, so that row carries the state from one pass to the
     * next. A JSONException stops the loop and is printed; the delete and any inserts and updates
     * already done stay in place.
     */
    private static void saveReviews(long eventId, JSONObject json) {
        JSONArray reviews;

        long numReviews = 0;
        double averageRating = 0;

        try {
            reviews = json.getJSONArray("Reviews");

            // clear stored reviews before saving the downloaded ones
            Database db = DatabaseManager.getActiveAppDatabase();
            // This event's earlier rows are replaced by the downloaded ones.
            db.deleteRowsWithArgs("EventReviews", "EventId=?", new String[] {String.valueOf(eventId)});

            for (int x = 0; x < reviews.length(); x++) {
                JSONObject review = reviews.getJSONObject(x);

                ContentValues row = new ContentValues();
                row.put("EventId", eventId);
                // optLong and optString fall back to 0 and an empty string when a key is missing,
                // so a review with no Rating still counts, with rating 0.
                row.put("Rating", review.optLong("Rating"));
                row.put("ReviewTitle", review.optString("ReviewTitle"));
                row.put("ReviewText", review.optString("ReviewText"));
                // The server's ReviewDateTime value is stored in the CreatedOn column.
                row.put("CreatedOn", review.optLong("ReviewDateTime"));
                row.put("IsDirty", false);

                db = DatabaseManager.getActiveAppDatabase();

                db.insertRow("EventReviews", row);

                Cursor cursor = db.queryRows("Events", new String[] {"NumberOfReviews", "AverageRating"}, "EventId=?", new String[] {String.valueOf(eventId)}, null);
                try {
                    cursor.moveToFirst();

                    // The first downloaded review, or a missing Events row, restarts the counts from zero.
                    if (x > 0 && !cursor.isAfterLast()) {
                        numReviews = cursor.getLong(cursor.getColumnIndex("NumberOfReviews"));
                        averageRating = cursor.getDouble(cursor.getColumnIndex("AverageRating"));
                    } else {
                        averageRating = 0;
                        numReviews = 0;
                    }
                } finally {
                    cursor.close();
                }

                row.clear();
                // Adds one to the review count and folds the review's rating into the running average.
                row.put("NumberOfReviews", ++numReviews);
                // Worked example with ratings 4 then 2: the first pass makes numReviews 1 and the
                // average 0 + (4 - 0) / 1 = 4. The second pass reads 1 and 4 back, makes
                // numReviews 2 and the average 4 + (2 - 4) / 2 = 3. The subtraction yields a
                // double, so this is not integer division.
                row.put("AverageRating", averageRating += (review.optLong("Rating") - averageRating) / numReviews);

                db = DatabaseManager.getActiveAppDatabase();
                db.updateRowsWithArgs("Events", row, "EventId=?", new String[] {String.valueOf(eventId)});
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
