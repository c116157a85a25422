package com.belrelia.sdk.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database and creates or upgrades each of its tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "axs_sdk_db";
    private static final int DATABASE_VERSION = 1;

    private static final BaseDBObject[] TABLES = {
            AXSOrderDB.getInstance(), AXSProductDB.getInstance(), AXSTicketDB.getInstance(), AXSEventDB.getInstance(),
            AXSVenueDB.getInstance(), FlashSeatsOrderDB.getInstance(), FlashSeatsTicketDB.getInstance(),
            FlashSeatsEventDB.getInstance(), FlashSeatsListingDB.getInstance(), FlashSeatsOfferDB.getInstance()};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseDBObject table : TABLES) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseDBObject table : TABLES) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
