package com.belrelia.sdk.core.database;

/**
 * Schema descriptor for the AXS event table, shared as one eagerly created instance.
 */
public class AXSEventDB extends AXSTableDB {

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

    private AXSEventDB() {
        super(TABLE_NAME, "event_id", "event_id DESC", DATABASE_CREATE);
    }
}
