/*
 * Describes the SQLite table for events: its name, column names, create statement and default
 * ordering, all held by one shared instance. The getters, onCreate and onUpgrade implement
 * BaseDBObject, so code working through that interface can create, rebuild and query the table
 * without naming its columns.
 */
package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

public class FlashSeatsEventDB implements BaseDBObject {

    public final String TABLE_NAME = "flashseats_event";
    /**
     * Because event_id is a TEXT column, descending order compares characters, not numbers, so "9"
     * comes before "10".
     */
    public final String SORT_ORDER_DEFAULT = KEY_EVENT_ID + " DESC";

    // Database Table
    private final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + KEY_EVENT_ID + " TEXT PRIMARY KEY,"
            + KEY_EVENT_NAME + " TEXT,"
            + KEY_EVENT_LOCAL_START_DATE + " TEXT,"
            + KEY_EVENT_START_DATE + " TEXT,"
            + KEY_EVENT_END_DATE + " TEXT,"
            + KEY_EVENT_TIMEZONE + " TEXT,"
            + KEY_EVENT_VENUE_NAME + " TEXT,"
            + KEY_EVENT_CITY + " TEXT,"
            + KEY_EVENT_OWNERID + " TEXT)";

    // Table Columns names
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_NAME = "name";
    public static final String KEY_EVENT_LOCAL_START_DATE = "local_start_date";
    public static final String KEY_EVENT_START_DATE = "start_date";
    public static final String KEY_EVENT_END_DATE = "end_date";
    public static final String KEY_EVENT_TIMEZONE = "timezone";
    public static final String KEY_EVENT_VENUE_NAME = "vanue_name";
    public static final String KEY_EVENT_CITY = "city";
    public static final String KEY_EVENT_OWNERID = "event_owner_id";

    /**
     * Lists the columns in the create statement's order, so a cursor built with this projection
     * has event_id at index 0 and event_owner_id at index 8.
     */
    public static final String[] PROJECTION_ALL = {KEY_EVENT_ID, KEY_EVENT_NAME, KEY_EVENT_LOCAL_START_DATE, KEY_EVENT_START_DATE, KEY_EVENT_END_DATE, KEY_EVENT_TIMEZONE, KEY_EVENT_VENUE_NAME, KEY_EVENT_CITY, KEY_EVENT_OWNERID};

    //singleton
    private static FlashSeatsEventDB instance = new FlashSeatsEventDB();
    /**
     * The instance is built eagerly when the class loads; the column keys it concatenates are
     * compile-time constants, so they are already set though declared further down.
     */
    public static FlashSeatsEventDB getInstance() {
        return instance;
    }
    private FlashSeatsEventDB(){}

    @Override
    public String getPrimaryKey() {
        // Returns the column name, not a key value.
        return this.KEY_EVENT_ID;
    }

    @Override
    public String getTableName() {
        return this.TABLE_NAME;
    }

    @Override
    public String getSortOrderDefault() {
        return this.SORT_ORDER_DEFAULT;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statement has no IF NOT EXISTS, so running it on a database that already has this
        // table makes execSQL throw.
        db.execSQL(this.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {

        // Every upgrade, whatever the two version numbers, drops the table and recreates it empty,
        // so all stored events are lost; IF EXISTS keeps the drop from failing when the table is
        // absent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);

    }
}
