package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema descriptor for the AXS event table, shared as one eagerly created instance.
 */
public class AXSEventDB implements BaseDBObject {

    public static final String TABLE_NAME = "event";
    public static final String[] PROJECTION_ALL = { "event_id", "event_venue_id", "title", "start_date", "image_url", "additional_dates" };

    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "event_id TEXT PRIMARY KEY,"
            + "event_venue_id TEXT,"
            + "title TEXT,"
            + "start_date TEXT,"
            + "image_url TEXT,"
            + "additional_dates TEXT"
            + ");";

    private static final AXSEventDB instance = new AXSEventDB();

    public static AXSEventDB getInstance() {
        return instance;
    }

    private AXSEventDB() {}

    @Override
    public String getPrimaryKey() {
        return "event_id";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getSortOrderDefault() {
        return "event_id DESC";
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
