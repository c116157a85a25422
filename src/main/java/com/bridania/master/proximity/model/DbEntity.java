/*
 * Base for proximity model rows kept in the proximity database. Subclasses supply the table name,
 * the primary-key column and two ContentValues views, and the static helpers here write them. save
 * stores the full values and saveSynced stores the reduced set used for imports. Both go through
 * upsert, which picks insert, update or delete from the row's key and its isRemoved flag. Also
 * holds the comma-separated id encoding used for list columns and a seconds-to-milliseconds JSON
 * reader.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class DbEntity {
    private static final String tag = DbEntity.class.getSimpleName();

    protected abstract String getTableName();
    protected abstract String getPrimaryKey();
    protected abstract ContentValues toContentValues();
    protected abstract ContentValues toSyncValues();
    public abstract JSONObject toReport(Location currentLocation);

    /**
     * Encodes ids as comma-separated text with no spaces, e.g. [3, 5, 8] becomes "3,5,8" and an
     * empty list becomes ""; splitIds reverses it.
     */
    protected static String joinIds(List<Long> arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.size(); i++ ) {
            sb.append(arr.get(i));
            if (i + 1 < arr.size()) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Null or empty text gives an empty list. Each token goes through Long.valueOf, so "3,5" gives
     * [3, 5] and a non-numeric token throws NumberFormatException.
     */
    protected static List<Long> splitIds(String csvIds) {
        List<Long> ids = new ArrayList<>();
        if (csvIds != null && !"".equalsIgnoreCase(csvIds)) {
            String[] strIds = csvIds.split(",");
            for (String val : strIds) {
                ids.add(Long.valueOf(val));
            }
        }
        return ids;
    }

    public static void save(DbEntity e) {
        Database db = DatabaseManager.getProximityDatabase();
        DbEntity.upsert(db, e.getTableName(), e.getPrimaryKey(), e.toContentValues());
    }

    public static void saveSynced(DbEntity e) {
        Database db = DatabaseManager.getProximityDatabase();
        DbEntity.upsert(db, e.getTableName(), e.getPrimaryKey(), e.toSyncValues());
    }

    public static void delete(DbEntity e) {
        Database db = DatabaseManager.getProximityDatabase();
        // The null where clause deletes every row of the subclass table, not just the row of this
        // entity.
        db.deleteRows(e.getTableName(), null);
    }

    private static void upsert(Database db, String table, String pk, ContentValues values) {
        // The values must carry an isRemoved entry. It steers the choice below and is stripped
        // before writing, since the tables shown have no such column.
        boolean rowAreRemoved = values.getAsBoolean("isRemoved");
        boolean delete = rowAreRemoved && rowAreRemoved;
        values.remove("isRemoved");
        long id = 0;
        try {
            // A missing or non-numeric key is logged and the lookup carries on with id 0.
            id = values.getAsLong(pk);
        } catch (Exception e) {
            Log.e(tag, table + " " + pk + " caused an error");
            e.printStackTrace();
        }

        String where = pk + "= ?";

        String query = "SELECT * FROM " + table + " WHERE " + where;
        Cursor rows = db.rawQueryWithArgs(query, new String[]{String.valueOf(id)});

        boolean isExisting = false;
        try {
            if (rows.moveToFirst()) {
                isExisting = true;
            }
        } catch (SQLiteException e) {
            isExisting = false;
        } finally {
            rows.close();
        }

        // Example: id 7 with isRemoved true deletes row 7 if present and does nothing otherwise;
        // with isRemoved false it updates row 7 or inserts it.
        if (isExisting) {
            if (delete) {
                db.deleteRowsWithArgs(table, where, new String[]{String.valueOf(id)});
            } else {
                db.updateRows(table, values, pk + "=" + id);
            }
        } else {
            if (delete) {
                // no item in DB, no need to delete it
            } else {
                db.insertRow(table, values);
            }
        }
    }

    /**
     * Reads a value given in seconds and returns milliseconds, e.g. 30 becomes 30000. A missing
     * key yields defaultVal unscaled, and so does a stored value equal to defaultVal.
     */
    public static long optMillis(JSONObject data, String key, long defaultVal) {
        long sec = data.optLong(key, defaultVal);
        if (sec == defaultVal) {
            return sec;
        } else {
            return sec * 1000;
        }
    }
}
