/*
 * Stores the display windows of a reaction in the timeWindows table. fromJson builds one from
 * server JSON under a given reaction id, and toContentValues and toSyncValues feed the DbEntity
 * write path. findActive loads the windows of a reaction that contain a given instant. shownCount
 * is local state: fromJson never sets it, it is stored in the count column, findActive reads it
 * back, and it is left out of the sync values.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.bridania.master.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimeWindow extends DbEntity{

    @SuppressWarnings("unused")
	private static final String TAG = TimeWindow.class.getSimpleName();

    public static int instanceCount;

    public long timeWindowId;
    public long reactionId;
    public long startTime;
    public long endTime;
    public int shownCount;
    public int maxDisplays;
    public boolean isRemoved;

    /**
     * Fills and returns the passed window, taking reactionId from the caller rather than from the
     * JSON; null json returns null. maxDisplays defaults to 0 when absent.
     */
    public static TimeWindow fromJson(TimeWindow window, JSONObject json, long reactionId) {
    	
        if (json == null) {
            return null;
        }

        window.timeWindowId = json.optLong("id", -1L);
        window.reactionId = reactionId;
        // The fallbacks -1 and Long.MAX_VALUE lie before and after any real time. A window that
        // optMillis gives these values therefore passes findActive's bound on that side.
        window.startTime = optMillis(json, "startTime", -1l);
        window.endTime = optMillis(json, "endTime", Long.MAX_VALUE);
        window.maxDisplays = json.optInt("maxDisplays");
        window.isRemoved = json.optBoolean("isRemoved", false);

        return window;
    }

    @Override
    protected final String getTableName() {
        return "timeWindows";
    }

    @Override
    protected final String getPrimaryKey() {
        return "id";
    }

    /**
     * Returns null, not an empty object as ReactionsGroup does, so time windows produce no report
     * content.
     */
    @Override
    public final JSONObject toReport(Location location) {
        return null;
    }
    
    @Override
    protected final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", timeWindowId);
        values.put("reactionId", reactionId);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("count", shownCount);
        values.put("maxDisplays", maxDisplays);
        values.put("isRemoved", isRemoved);
        return values;
    }

    @Override
    protected final ContentValues toSyncValues() {
        // Removing count keeps the locally tracked shown count out of the values used for sync.
        ContentValues values = toContentValues();
        values.remove("count");
        return values;
    }

    public static String createTableSql() {
        StringBuilder timeWindowSql = new StringBuilder();

        timeWindowSql.append("CREATE TABLE IF NOT EXISTS ").append("timeWindows").append("(");
        timeWindowSql.append("id INTEGER PRIMARY KEY,");
        timeWindowSql.append("reactionId INTEGER,");
        timeWindowSql.append("startTime INTEGER,");
        timeWindowSql.append("endTime INTEGER,");
        timeWindowSql.append("count INTEGER,");
        timeWindowSql.append("maxDisplays INTEGER");
        timeWindowSql.append(")");

        return timeWindowSql.toString();
    }

    /**
     * Both bounds are strict: with startTime 1000 and endTime 2000, a currentTime of 1500 matches,
     * but 1000 or 2000 does not. The ids and times are longs concatenated into the SQL.
     */
    public static List<TimeWindow> findActive(long reactionId, long currentTime) {

        List<TimeWindow> timeWindows = new ArrayList<>();

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT * FROM timeWindows WHERE reactionId=").append(reactionId);
        queryBuilder.append(" AND startTime<").append(currentTime);
        queryBuilder.append(" AND endTime>").append(currentTime);

        Cursor cursor = DatabaseManager.getProximityDatabase().rawQuery(queryBuilder.toString());

        try {
            // An empty result gives an empty list. An SQLiteException is swallowed, so the windows
            // read so far are returned, and the cursor is closed either way.
            if(cursor.moveToFirst()) {
                do {
                    TimeWindow window = null;
                    if (cursor != null) {
                        window = new TimeWindow();

                        window.timeWindowId = cursor.getLong(cursor.getColumnIndex("id"));
                        window.reactionId = cursor.getLong(cursor.getColumnIndex("reactionId"));
                        window.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                        window.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                        window.shownCount = cursor.getInt(cursor.getColumnIndex("count"));
                        window.maxDisplays = cursor.getInt(cursor.getColumnIndex("maxDisplays"));
                    }
                    timeWindows.add(window);
                } while (cursor.moveToNext());
            }
        }
        catch(SQLiteException sqlE){

        }
        finally {
            cursor.close();
        }

        return timeWindows;
    }
    
    public TimeWindow() {
    	instanceCount++;
    }
}
