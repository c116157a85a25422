/*
 * Describes the SQLite table that stores offers as three columns, an offer id, a site skin id and
 * an event id, behind one shared instance. Through BaseDBObject it reports its table name, key and
 * sort order, and creates or rebuilds the table.
 */
package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

public class FlashSeatsOfferDB implements BaseDBObject {
    /**
     * offer_id is TEXT, so descending order is by characters: "9" sorts ahead of "10".
     */
    public final String SORT_ORDER_DEFAULT = KEY_OFFER_ID + " DESC";

    public final String TABLE_NAME = "flashseats_offer";

    // Database Table
    private final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME +"("
            + KEY_OFFER_ID + " TEXT PRIMARY KEY,"
            + KEY_SITE_SKIN_ID + " INTEGER,"
            + KEY_EVENT_ID +" INTEGER"
            +");";

    // Table Columns names
    public static final String KEY_OFFER_ID = "offer_id";
    public static final String KEY_SITE_SKIN_ID = "site_skin_id";
    /**
     * Given INTEGER affinity in the create statement, so a numeric string written here is stored
     * as an integer.
     */
    public static final String KEY_EVENT_ID = "event_id";

    /**
     * A cursor built with this projection has offer_id at index 0 and event_id at index 2.
     */
    public static final String[] PROJECTION_ALL = { KEY_OFFER_ID, KEY_SITE_SKIN_ID, KEY_EVENT_ID};

    //singleton
    private static FlashSeatsOfferDB instance = new FlashSeatsOfferDB();
    public static FlashSeatsOfferDB getInstance() {
        return instance;
    }
    private FlashSeatsOfferDB(){}

    @Override
    public String getPrimaryKey() {
        return this.KEY_OFFER_ID;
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

        // Every upgrade drops and recreates the table, leaving it empty.
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME);
        onCreate(db);

    }
}
