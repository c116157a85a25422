package com.bridania.master.retail;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.util.AppUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the reviews of one vendor (map pin id) into the VendorReviews table that
 * DatabaseQueries.getVendorReviews reads, then calls back on the UI thread, also after a failure.
 */
public class ReviewFetcher extends AsyncTask<Long, Void, Void> {

    private static final String TAG = ReviewFetcher.class.getSimpleName();

    public interface Callback {
        void onReviewsRetrieved();
    }

    private final Callback callback;

    public ReviewFetcher(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Long... params) {
        // The same route as the event reviews, on the map pin service.
        String url = PrefsRegistry.getConfig().getServerUrl() + "/api/MapPin.svc/reviews?vid=" + params[0] + "&count=999";
        InputStream stream = AppUtils.downloadStream(url);
        if (stream == null) {
            return null;
        }
        try {
            JSONArray reviews = new JSONObject(AppUtils.readText(AppUtils.maybeGunzip(stream))).getJSONArray("Reviews");
            Database db = DatabaseManager.getActiveAppDatabase();
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject review = reviews.getJSONObject(i);
                ContentValues row = new ContentValues();
                row.put("ReviewId", review.getLong("ReviewId"));
                row.put("VendorId", params[0]);
                row.put("MenuItemId", review.optLong("MenuItemID"));
                row.put("ReviewDateTime", review.optLong("ReviewDateTime"));
                row.put("Rating", review.optLong("Rating"));
                row.put("Title", review.optString("ReviewTitle"));
                row.put("ReviewText", review.optString("ReviewText"));
                row.put("IsDirty", false);
                db.insertOrReplace("VendorReviews", row);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to load the reviews of vendor " + params[0], e);
        } finally {
            AppUtils.closeQuietly(stream);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onReviewsRetrieved();
    }
}
