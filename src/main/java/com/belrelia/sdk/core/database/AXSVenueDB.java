package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema descriptor for the AXS venue table, shared as one eagerly created instance.
 */
public class AXSVenueDB implements BaseDBObject {

    public static final String TABLE_NAME = "venue";
    public static final String[] PROJECTION_ALL = { "venue_id", "title", "address", "city", "country", "latitude", "longitude", "state", "timezone_name", "venue_image_url", "postalcode" };

    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "venue_id TEXT PRIMARY KEY,"
            + "title TEXT,"
            + "address TEXT,"
            + "city TEXT,"
            + "country TEXT,"
            + "latitude REAL,"
            + "longitude REAL,"
            + "state TEXT,"
            + "timezone_name TEXT,"
            + "venue_image_url TEXT,"
            + "postalcode TEXT"
            + ");";

    private static final AXSVenueDB instance = new AXSVenueDB();

    public static AXSVenueDB getInstance() {
        return instance;
    }

    private AXSVenueDB() {}

    @Override
    public String getPrimaryKey() {
        return "venue_id";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getSortOrderDefault() {
        return "venue_id DESC";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
