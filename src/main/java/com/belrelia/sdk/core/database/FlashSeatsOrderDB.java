/*
 * Describes the SQLite table for orders, keyed by an integer order id and holding a member id, an
 * event id and a ticket_ids text value, all through one shared instance. The BaseDBObject methods
 * supply its name, key column and default ordering, and create or rebuild it.
 */
package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

public class FlashSeatsOrderDB implements BaseDBObject {
    /**
     * order_id is INTEGER, so rows sort numerically with the highest id first.
     */
    public final String SORT_ORDER_DEFAULT = KEY_ORDER_ID + " DESC";

    public final String TABLE_NAME = "flashseats_order";

    // Database Table
    private final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME +"("
            + KEY_ORDER_ID + " INTEGER PRIMARY KEY,"
            + KEY_MEMBER_ID + " INTEGER,"
            + KEY_EVENT_ID +" INTEGER,"
            + KEY_TICKET_IDS + " TEXT"
            +");";

    // Table Columns names
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_EVENT_ID = "event_id";
    /**
     * Stored as a single TEXT value per order, so any structure within it is kept only by the code
     * that writes and reads it.
     */
    public static final String KEY_TICKET_IDS = "ticket_ids";

    /**
     * Matches the create order: order_id at cursor index 0, ticket_ids at index 3.
     */
    public static final String[] PROJECTION_ALL = { KEY_ORDER_ID, KEY_MEMBER_ID, KEY_EVENT_ID, KEY_TICKET_IDS };

    //singleton
    private static FlashSeatsOrderDB instance = new FlashSeatsOrderDB();
    public static FlashSeatsOrderDB getInstance() {
        return instance;
    }
    private FlashSeatsOrderDB(){}

    @Override
    public String getPrimaryKey() {
        // As an INTEGER PRIMARY KEY this column is the rowid alias, so SQLite assigns it when an
        // insert leaves it out.
        return this.KEY_ORDER_ID;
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
        db.execSQL(this.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        // No migration by version: the table is dropped and recreated, so all stored orders are
        // lost on any upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME);
        onCreate(db);

    }
}
