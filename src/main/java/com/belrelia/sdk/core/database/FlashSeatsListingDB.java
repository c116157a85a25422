/*
 * Describes the SQLite table for listings: the table name, column keys, create statement and
 * default sort order, reached through a single shared instance. The BaseDBObject methods hand out
 * the table name, primary key column and sort order, and build or rebuild the table.
 * PROJECTION_ALL, the key constants and the create statement list the same fifteen columns in the
 * same order, so a new column has to be added to all three.
 */
package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

public class FlashSeatsListingDB implements BaseDBObject {
    /**
     * listing_id is an INTEGER column, so this ordering is numeric: 10 comes before 9.
     */
    public final String SORT_ORDER_DEFAULT = KEY_LISTING_ID + " DESC";
    public final String TABLE_NAME = "flashseats_listing";

    // Database Table
    private final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME +"("
            + KEY_LISTING_ID + " INTEGER PRIMARY KEY,"
            + KEY_ADMISSION_TAX + " FLOAT,"
            + KEY_CONNECTION_FEE + " TEXT,"
            + KEY_EXPIRATION_DATE + " TEXT,"
            + KEY_ALERTS_FOR_NEW_BID + " INTEGER,"
            + KEY_IS_FEE_WAVIED + " INTEGER,"
            + KEY_PRICE_PER_TICKET + " FLOAT,"
            + KEY_QUANTITY + " FLOAT,"
            + KEY_SALES_TAX_ON_FEE + " FLOAT,"
            + KEY_SELLER_NOTES + " TEXT,"
            + KEY_EXPIRATION_FORMAT + " INTEGER,"
            + KEY_SPLIT_FORMAT + " INTEGER,"
            + KEY_PURCHASE_PRICE + " FLOAT,"
            + KEY_TOTAL_PRICE + " FLOAT,"
            + KEY_CREATED_DATE + " TEXT"
            +");";

    // Table Columns names
    public static final String KEY_LISTING_ID = "listing_id";
    /**
     * In the create statement the tax, price, quantity and total columns are FLOAT, connection_fee
     * and the two dates are TEXT, and the alert, fee and two format columns are INTEGER; SQLite
     * uses these as type affinities, so a numeric string written to a FLOAT column is stored as a
     * real number.
     */
    public static final String KEY_ADMISSION_TAX = "admission_tax";
    public static final String KEY_CONNECTION_FEE = "connection_fee";
    public static final String KEY_EXPIRATION_DATE = "expiration_date";
    public static final String KEY_ALERTS_FOR_NEW_BID = "alerts_for_new_bid";
    public static final String KEY_IS_FEE_WAVIED = "fee_Wavied";
    public static final String KEY_PRICE_PER_TICKET = "price_per_ticket";
    public static final String KEY_QUANTITY = "quantity";
    public static final String KEY_SALES_TAX_ON_FEE = "sales_tax_on_fee";
    public static final String KEY_SELLER_NOTES = "seller_notes";
    public static final String KEY_EXPIRATION_FORMAT = "expiration_format";
    public static final String KEY_SPLIT_FORMAT = "split_foramt";
    public static final String KEY_PURCHASE_PRICE = "purchase_price";
    public static final String KEY_TOTAL_PRICE = "total_price";
    public static final String KEY_CREATED_DATE = "created_date";

    /**
     * Cursor indices follow this order: listing_id is index 0 and created_date is index 14.
     */
    public static final String[] PROJECTION_ALL = { KEY_LISTING_ID, KEY_ADMISSION_TAX, KEY_CONNECTION_FEE, KEY_EXPIRATION_DATE,KEY_ALERTS_FOR_NEW_BID, KEY_IS_FEE_WAVIED, KEY_PRICE_PER_TICKET, KEY_QUANTITY, KEY_SALES_TAX_ON_FEE, KEY_SELLER_NOTES, KEY_EXPIRATION_FORMAT, KEY_SPLIT_FORMAT, KEY_PURCHASE_PRICE, KEY_TOTAL_PRICE, KEY_CREATED_DATE };

    //singleton
    private static FlashSeatsListingDB instance = new FlashSeatsListingDB();
    /**
     * Created once during class initialization; the private constructor keeps this the only
     * instance.
     */
    public static FlashSeatsListingDB getInstance() {
        return instance;
    }
    private FlashSeatsListingDB(){}

    @Override
    public String getPrimaryKey() {
        // Declared INTEGER PRIMARY KEY, so listing_id is SQLite's rowid alias and a row inserted
        // without it gets an id assigned by SQLite.
        return this.KEY_LISTING_ID;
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
        // Throws if the table already exists, because the statement lacks IF NOT EXISTS.
        db.execSQL(this.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        // Any upgrade discards every stored listing by dropping and recreating the table, without
        // comparing oldVersion to newVersion.
        db.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME);
        onCreate(db);

    }
}
