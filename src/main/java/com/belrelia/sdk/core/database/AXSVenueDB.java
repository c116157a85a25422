package com.belrelia.sdk.core.database;

/**
 * Schema descriptor for the AXS venue table, shared as one eagerly created instance.
 */
public class AXSVenueDB extends AXSTableDB {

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

    private AXSVenueDB() {
        super(TABLE_NAME, "venue_id", "venue_id DESC", DATABASE_CREATE);
    }
}
