/*
 * Represents one map pin's saved state (dirty, tried and user-menu flags) kept in the MapPinSaves
 * table of the user database. The constructor loads the flags when a row exists. toggle and
 * toggleUserMenu flip flags in memory and then write all three back, updating the row for MapPinId
 * or inserting one if none exists yet. The key getters query the KeyAdd1 and KeyAdd2 text columns
 * on every call rather than caching them. Implementing Savable lets callers read map pins and POIs
 * through one interface.
 */
package com.bridania.master.saves;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;

/**
 * Class that represents a map pin save
 * *
 * @see com.bridania.master.saves.UserItem
 */
public class MapPinSave extends UserItem implements Savable {

    private static final String TAG = MapPinSave.class.getSimpleName();
    public static MapPinSave.Lock LOCK = new MapPinSave.Lock();

    public long mapPinId;
    public boolean isDirty;
    public boolean isUserMenu;
    public boolean isTried;
    /**
     * Held only in memory. It is 0 on a fresh instance and set in seconds by toggle.
     */
    public long timestamp;

    public Database database;

    public MapPinSave(long id) {
        this.database = DatabaseManager.getUserDatabase();
        this.mapPinId = id;
        // A pin with no row starts with all three flags false.
        if (getAllMapPinIds(this.database).contains(this.mapPinId)) {
            this.isDirty = isDirtyInDb(this.mapPinId);
            this.isTried = isTriedInDb(this.mapPinId);
            this.isUserMenu = isUserMenuInDb(this.mapPinId);
        } else {
            // this map pin was not found in the database
            this.isDirty = false;
            this.isTried = false;
            this.isUserMenu = false;
        }
    }

    @Override
    public long getTimestamp() {

        return this.timestamp;
    }

    @Override
    public boolean isDirty() {

        return this.isDirty;
    }

    @Override
    public boolean isTried() {

        return this.isTried;
    }

    public void toggle() {
        // All three flags flip together: a stored all-false pin becomes all true after one toggle
        // and returns to all false after the next.
        this.isUserMenu = !this.isUserMenu;
        this.isTried = !this.isTried;
        this.isDirty = !this.isDirty;
        // Epoch seconds, such as 1000000000 for the millisecond value 1000000000123.
        this.timestamp = System.currentTimeMillis() / 1000L;

        ContentValues cv = new ContentValues();
        cv.put("IsDirty", this.isDirty ? 1 : 0);
        cv.put("IsUserMenu", this.isUserMenu ? 1 : 0);
        cv.put("IsTried", this.isTried ? 1 : 0);

        // Re-reads the ids instead of trusting construction-time state, so a row inserted since
        // then is updated rather than duplicated.
        if (getAllMapPinIds(this.database).contains(this.mapPinId)) {
            // there is already a row stored for this id
            this.database.updateRows("MapPinSaves", cv, "MapPinId=" + this.mapPinId);
        } else {
            // MapPinId is added only for inserts; an update already selects the row through its
            // where clause.
            cv.put("MapPinId", this.mapPinId);
            this.database.insertRow("MapPinSaves", cv);
        }
    }

    @Override
    public boolean hasKeyAdd() {


        String[] whereArgs = {String.valueOf(this.mapPinId)};
        Cursor c = database.queryRows("MapPinSaves", new String[]{"KeyAdd2"}, "MapPinId=?", whereArgs, null);
        try {
            if (c.moveToFirst()) {
                String keyAdd2 = c.getString(c.getColumnIndex("KeyAdd2"));
                if (keyAdd2 != null && !keyAdd2.isEmpty()) {
                    return true;
                }
            }
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Parses KeyAdd2 as an int ("12" gives 12) and returns 0 when there is no row or the value is
     * null or empty. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public int getKeyAdd2Int() {


        String[] whereArgs = {String.valueOf(this.mapPinId)};
        Cursor c = database.queryRows("MapPinSaves", new String[]{"KeyAdd2"}, "MapPinId=?", whereArgs, null);
        try {
            if (c.moveToFirst()) {
                String keyAdd2 = c.getString(c.getColumnIndex("KeyAdd2"));
                if (keyAdd2 != null && !keyAdd2.isEmpty()) {
                    return Integer.parseInt(keyAdd2);
                }
            }
        } finally {
            c.close();
        }
        return 0;
    }

    /**
     * Returns null instead of "" for an empty KeyAdd1, so callers only need to check for null.
     */
    public String getKeyAdd1() {


        String[] whereArgs = {String.valueOf(this.mapPinId)};
        Cursor c = database.queryRows("MapPinSaves", new String[]{"KeyAdd1"}, "MapPinId=?", whereArgs, null);
        try {
            if (c.moveToFirst()) {
                String keyAdd1 = c.getString(c.getColumnIndex("KeyAdd1"));
                if (keyAdd1 != null && !keyAdd1.isEmpty()) {
                    return keyAdd1;
                }
            }
        } finally {
            c.close();
        }
        return null;
    }


    @Override
    public boolean isUserMenu() {

        return isUserMenu;
    }

    /**
     * Flips only isUserMenu and leaves the timestamp unchanged. The other two columns are written
     * with their current in-memory values.
     */
    public void toggleUserMenu() {
        this.isUserMenu = !this.isUserMenu;

        ContentValues cv = new ContentValues();
        cv.put("IsDirty", this.isDirty ? 1 : 0);
        cv.put("IsUserMenu", this.isUserMenu ? 1 : 0);
        cv.put("IsTried", this.isTried ? 1 : 0);

        if (getAllMapPinIds(this.database).contains(this.mapPinId)) {
            // there is already a row stored for this id
            this.database.updateRows("MapPinSaves", cv, "MapPinId=" + this.mapPinId);
        } else {
            cv.put("MapPinId", this.mapPinId);
            this.database.insertRow("MapPinSaves", cv);
        }
    }

    private boolean isDirtyInDb(long id) {
        // Same lookup rule as the other flag readers: only a stored 1 counts as true, and true is
        // returned only when no row matches.
        boolean isDirty = true;
        String query = "SELECT IsDirty FROM MapPinSaves WHERE MapPinId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isDirty = c.getInt(0);
                if (_isDirty != 1)
                    isDirty = false;
            }
        } finally {
            c.close();
        }

        return isDirty;
    }

    private boolean isTriedInDb(long id) {
        boolean isTried = true;
        String query = "SELECT IsTried FROM MapPinSaves WHERE MapPinId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isTried = c.getInt(0);
                if (_isTried != 1)
                    isTried = false;
            }
        } finally {
            c.close();
        }

        return isTried;
    }

    /**
     * Check whether the map pin with this id is on the user menu
     *
     * @param id - map pin id
     */
    private boolean isUserMenuInDb(long id) {
        boolean isUserMenu = true;
        String query = "SELECT IsUserMenu FROM MapPinSaves WHERE MapPinId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isUserMenu = c.getInt(0);
                if (_isUserMenu != 1)
                    isUserMenu = false;
            }
        } finally {
            c.close();
        }

        return isUserMenu;
    }

    /**
     * Every stored id regardless of flags, used for the existence checks before insert or update.
     */
    public static ArrayList<Long> getAllMapPinIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM MapPinSaves"));
    }

    public static ArrayList<Long> getDirtyMapPinIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM MapPinSaves WHERE IsDirty=1"));
    }

    public static ArrayList<Long> getTriedMapPinIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM MapPinSaves WHERE IsTried=1"));
    }

    public static ArrayList<Long> getUserMenuMapPinIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM MapPinSaves WHERE IsUserMenu=1"));
    }

    public static final class Lock {
    }
}
