/*
 * Maps a reactions group between server JSON and a row of the reactions_groups table, and can load
 * one back by id. It overrides the DbEntity methods for table name, primary key and row values.
 * fromJson fills only the server fields: id, name, interval and max_displays. intervalStart and
 * firedCount are local counters that reach the table through toContentValues and come back through
 * findById.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.DatabaseManager;

import org.json.JSONObject;

public class ReactionsGroup extends DbEntity {

    @SuppressWarnings("unused")
	private static final String TAG = ReactionsGroup.class.getSimpleName();

    public static int instanceCount;

    public long id;
    public String name;
    public long interval;
    public long intervalStart;
    public int maxDisplays;
    public int firedCount;

    /**
     * Writes into the caller's object and returns it, so intervalStart and firedCount keep
     * whatever that object already held. A null json returns null and leaves the object unchanged.
     * Missing keys fall back to -1 for id, interval and max_displays, and to "Unknown" for name.
     */
    public static ReactionsGroup fromJson(ReactionsGroup group, JSONObject json) {

        if (json == null) {
            return null;
        }

        group.id = json.optLong("id", -1L);
        group.name = json.optString("name", "Unknown");
        group.interval = json.optLong("interval", -1L);
        group.maxDisplays = json.optInt("max_displays", -1);

        return group;
    }

    @Override
    protected final String getTableName() {
        return "reactions_groups";
    }

    @Override
    protected final String getPrimaryKey() {
        return "id";
    }

    @Override
    protected final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("name", this.name);
        values.put("interval", this.interval);
        values.put("interval_start", this.intervalStart);
        values.put("max_displays", this.maxDisplays);
        values.put("fired_count", this.firedCount);
        values.put("isRemoved", false);
        return values;
    }

    /**
     * Sync values equal the full row, so a sync write carries interval_start and fired_count too.
     * Rule and TimeWindow each drop one local column instead.
     */
    @Override
    protected final ContentValues toSyncValues() {
        return toContentValues();
    }

    @Override
    public final JSONObject toReport(Location location) {
        return new JSONObject();
    }

    public static String createTableSql() {
        StringBuilder reactionGroupSql = new StringBuilder();

        reactionGroupSql.append("CREATE TABLE IF NOT EXISTS ").append("reactions_groups").append("(");
        reactionGroupSql.append("id INTEGER PRIMARY KEY,");
        reactionGroupSql.append("name STRING,");
        reactionGroupSql.append("interval INTEGER,");
        reactionGroupSql.append("interval_start INTEGER,");
        reactionGroupSql.append("max_displays INTEGER,");
        reactionGroupSql.append("fired_count INTEGER");
        reactionGroupSql.append(")");

        return reactionGroupSql.toString();
    }

    public ReactionsGroup() {
    	// Each construction adds one to the shared static counter; nothing in this class lowers
    	// it.
    	instanceCount++;
    }

    public static ReactionsGroup findById(long id){
        // The long id is concatenated into the SQL, and because id is the primary key, at most one
        // row matches.
        Cursor cursor = DatabaseManager.getProximityDatabase().rawQuery("SELECT * FROM reactions_groups WHERE id = " + id);

        ReactionsGroup reactionsGroup = null;

        try{
            // With no matching row the result stays null. If a column read throws, the exception
            // is printed and whatever was built so far is returned, after the cursor is closed.
            if(cursor.moveToFirst()){
                while(cursor != null){
                    reactionsGroup = new ReactionsGroup();
                    reactionsGroup.id = cursor.getLong(cursor.getColumnIndex("id"));
                    reactionsGroup.name = cursor.getString(cursor.getColumnIndex("name"));
                    reactionsGroup.interval = cursor.getLong(cursor.getColumnIndex("interval"));
                    reactionsGroup.intervalStart = cursor.getLong(cursor.getColumnIndex("interval_start"));
                    reactionsGroup.maxDisplays = cursor.getInt(cursor.getColumnIndex("max_displays"));
                    reactionsGroup.firedCount = cursor.getInt(cursor.getColumnIndex("fired_count"));

                    if(cursor.moveToNext() == false){break;}
                }
            }

            return reactionsGroup;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            cursor.close();
        }

        return reactionsGroup;
    }
}
