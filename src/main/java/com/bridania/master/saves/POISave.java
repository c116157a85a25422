/*
 * Represents one POI's saved state in the POISaves table of the user database, keyed by a MapPinId
 * column. Like MapPinSave, the constructor loads the dirty, tried and user-menu flags when a row
 * exists and leaves them false otherwise. This class has no write methods, so its flags change
 * only through its public fields. The key columns are used the other way round from MapPinSave:
 * hasKeyAdd and getKeyAdd1Int read KeyAdd1, while getKeyAdd2 returns the KeyAdd2 text.
 */
package com.bridania.master.saves;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;

public final class POISave extends UserItem implements com.bridania.master.saves.Savable {
    public static POISave.Lock LOCK = new POISave.Lock();
    public long mapPinId;
    public boolean isDirty;
    public boolean isUserMenu;
    public boolean isTried;
    /**
     * Never assigned in this class, so getTimestamp returns 0 unless a caller sets this public
     * field.
     */
    public long timestamp;

    public Database database;

    public POISave(long id) {
        this.database = DatabaseManager.getUserDatabase();
        this.mapPinId = id;
        // One query for every POI id, then a separate query for each flag, all against the same
        // table.
        if(getAllPoiIds(this.database).contains(this.mapPinId)) {
            this.isDirty = isDirtyInDb(this.mapPinId);
            this.isTried = isTriedInDb(this.mapPinId);
            this.isUserMenu = isUserMenuInDb(this.mapPinId);
        } else {
            // this poi was not found in the database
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

    @Override
    public boolean hasKeyAdd() {


        String[] whereArgs = {String.valueOf(this.mapPinId)};
        Cursor c = database.queryRows("POISaves", new String[]{"KeyAdd1"}, "MapPinId=?", whereArgs, null);
        try {
            if (c.moveToFirst()) {
                String keyAdd1 = c.getString(c.getColumnIndex("KeyAdd1"));
                if (keyAdd1 != null && !keyAdd1.isEmpty()) {
                    return true;
                }
            }
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Parses KeyAdd1 ("7" gives 7) and returns 0 for a missing row or empty value. Non-numeric
     * text makes parseInt throw NumberFormatException.
     */
    public int getKeyAdd1Int() {


        String[] whereArgs = {String.valueOf(this.mapPinId)};
        Cursor c = database.queryRows("POISaves", new String[]{"KeyAdd1"}, "MapPinId=?", whereArgs, null);
        try {
            if (c.moveToFirst()) {
                String keyAdd1 = c.getString(c.getColumnIndex("KeyAdd1"));
                if (keyAdd1 != null && !keyAdd1.isEmpty()) {
                    return Integer.parseInt(keyAdd1);
                }
            }
        } finally {
            c.close();
        }
        return 0;
    }

    /**
     * Gives null rather than an empty string, so a null check covers both absence and "".
     */
    public String getKeyAdd2() {


        String[] whereArgs = {String.valueOf(this.mapPinId)};
        Cursor c = database.queryRows("POISaves", new String[]{"KeyAdd2"}, "MapPinId=?", whereArgs, null);
        try {
            if (c.moveToFirst()) {
                String keyAdd2 = c.getString(c.getColumnIndex("KeyAdd2"));
                if (keyAdd2 != null && !keyAdd2.isEmpty()) {
                    return keyAdd2;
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



    private boolean isDirtyInDb(long id) {
        // Falls back to true only when no row matches; a present row yields true only for a stored
        // 1.
        boolean isDirty = true;
        String query = "SELECT IsDirty FROM POISaves WHERE MapPinId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int _isDirty = c.getInt(0);
                if(_isDirty != 1)
                    isDirty = false;
            }
        } finally {
            c.close();
        }

        return isDirty;
    }

    private boolean isTriedInDb(long id) {
        boolean isTried = true;
        String query = "SELECT IsTried FROM POISaves WHERE MapPinId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int _isTried = c.getInt(0);
                if(_isTried != 1)
                    isTried = false;
            }
        } finally {
            c.close();
        }

        return isTried;
    }

    /**
     * Check whether the poi with this id is on the user menu
     *
     * @param id - map pin id
     */
    private boolean isUserMenuInDb(long id) {
        boolean isUserMenu = true;
        String query = "SELECT IsUserMenu FROM POISaves WHERE MapPinId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int _isUserMenu = c.getInt(0);
                if(_isUserMenu != 1)
                    isUserMenu = false;
            }
        } finally {
            c.close();
        }

        return isUserMenu;
    }

    /**
     * Every stored id regardless of flags; the constructor uses it only to test membership.
     */
    public static ArrayList<Long> getAllPoiIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM POISaves"));
    }

    public static ArrayList<Long> getTriedPoiIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM POISaves WHERE IsTried=1"));
    }

    public static ArrayList<Long> getUserMenuPoiIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT MapPinId FROM POISaves WHERE IsUserMenu=1"));
    }

    public static final class Lock {
    }
}
