/*
 * Describes the SQLite table for tickets: seat location, sell and transfer flags, state, and the
 * details recorded when a ticket is forwarded, each row tied to a listing id. One shared instance
 * carries the table name, column keys, create statement and default ordering. Its BaseDBObject
 * methods report the table name, primary key column and ordering, and create or rebuild the table.
 * The key constants, create statement and PROJECTION_ALL list the same fifteen columns in the same
 * order, so a change has to be made in all three.
 */
package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

public class FlashSeatsTicketDB implements BaseDBObject {

    public final String TABLE_NAME = "flashseats_ticket";
    /**
     * ticket_id is INTEGER, so tickets sort numerically, newest-numbered first.
     */
    public final String SORT_ORDER_DEFAULT = KEY_TICKET_ID + " DESC";

    // Database Table
    private final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME +"("
            + KEY_TICKET_ID + " INTEGER PRIMARY KEY, "
            + KEY_LISTING_ID + " INTEGER,"
            + KEY_TICKET_CAN_SELL + " INTEGER,"
            + KEY_TICKET_CAN_TRANSFER + " INTEGER,"
            + KEY_TICKET_SEAT_ROW + " TEXT,"
            + KEY_TICKET_SEAT_SEAT + " TEXT,"
            + KEY_TICKET_SEAT_SECTION + " TEXT,"
            + KEY_TICKET_STATE + " INTEGER,"
            + KEY_TICKET_EXTERNAL_SEAT_INFO + " TEXT,"
            + KEY_TICKET_FORWAREDED_DATE + " TEXT,"
            + KEY_TICKET_FORWAREDED_EMAIL + " TEXT,"
            + KEY_TICKET_FORWAREDED_FIRSTNAME + " TEXT,"
            + KEY_TICKET_FORWAREDED_LASTNAME + " TEXT,"
            + KEY_TICKET_FORWARDED_MESSAGE + " TEXT,"
            + KEY_TICKET_FORWARDED_ACTION_ID + " INTEGER"
            +");";

    // Table Columns names
    public static final String KEY_TICKET_ID = "ticket_id";
    /**
     * Same column name as the listing table's key, but the create statement declares no foreign
     * key, so a ticket row can hold a listing_id with no matching listing row.
     */
    public static final String KEY_LISTING_ID = "listing_id";
    public static final String KEY_TICKET_CAN_SELL = "can_sell";
    public static final String KEY_TICKET_CAN_TRANSFER = "can_transfer";
    public static final String KEY_TICKET_SEAT_ROW = "seat_row";
    public static final String KEY_TICKET_SEAT_SEAT = "seat_seat";
    public static final String KEY_TICKET_SEAT_SECTION = "seat_section";
    /**
     * Stored as INTEGER; the meaning of each value is set by the code that writes it.
     */
    public static final String KEY_TICKET_STATE = "state";
    public static final String KEY_TICKET_EXTERNAL_SEAT_INFO = "external_seat_info";
    /**
     * This and the following forwarded columns are TEXT and stay NULL until a value is written, as
     * the create statement gives no defaults.
     */
    public static final String KEY_TICKET_FORWAREDED_DATE = "forwarded_date";
    public static final String KEY_TICKET_FORWAREDED_EMAIL = "forwarded_email";
    public static final String KEY_TICKET_FORWAREDED_FIRSTNAME = "forwarded_first_name";
    public static final String KEY_TICKET_FORWAREDED_LASTNAME = "forwarded_last_name";
    public static final String KEY_TICKET_FORWARDED_MESSAGE = "forwarded_message";
    public static final String KEY_TICKET_FORWARDED_ACTION_ID = "action_id";


    /**
     * Cursor indices follow this order: ticket_id is index 0, state index 7 and action_id index
     * 14.
     */
    public static final String[] PROJECTION_ALL = { KEY_TICKET_ID, KEY_LISTING_ID, KEY_TICKET_CAN_SELL, KEY_TICKET_CAN_TRANSFER, KEY_TICKET_SEAT_ROW, KEY_TICKET_SEAT_SEAT, KEY_TICKET_SEAT_SECTION, KEY_TICKET_STATE, KEY_TICKET_EXTERNAL_SEAT_INFO, KEY_TICKET_FORWAREDED_DATE, KEY_TICKET_FORWAREDED_EMAIL, KEY_TICKET_FORWAREDED_FIRSTNAME, KEY_TICKET_FORWAREDED_LASTNAME, KEY_TICKET_FORWARDED_MESSAGE, KEY_TICKET_FORWARDED_ACTION_ID };

    //singleton
    private static FlashSeatsTicketDB instance = new FlashSeatsTicketDB();
    /**
     * The single instance is made during class initialization, when the constant column keys it
     * uses are already set.
     */
    public static FlashSeatsTicketDB getInstance() {
        return instance;
    }
    private FlashSeatsTicketDB(){}

    @Override
    public String getPrimaryKey() {
        // The INTEGER PRIMARY KEY declaration makes ticket_id the rowid alias, so an insert
        // without it gets an id from SQLite.
        return this.KEY_TICKET_ID;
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
        // Fails with an exception if the table already exists, since the statement has no IF NOT
        // EXISTS.
        db.execSQL(this.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        // Every upgrade drops the table and recreates it, discarding all stored tickets; IF EXISTS
        // avoids an error when the table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME);
        onCreate(db);

    }
}
