package com.belrelia.sdk.core.database;

/**
 * Schema descriptor for the AXS order table, shared as one eagerly created instance.
 */
public class AXSOrderDB extends AXSTableDB {

    public static final String TABLE_NAME = "'order'"; // "order" is an SQL keyword, so the name is quoted
    public static final String[] PROJECTION_ALL = { "order_id", "user_id", "product_ids", "order_date", "order_number", "ticketing_system", "order_status", "is_multi_day" };

    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "order_id TEXT PRIMARY KEY,"
            + "user_id TEXT,"
            + "product_ids TEXT,"
            + "order_date TEXT,"
            + "order_number TEXT,"
            + "ticketing_system TEXT,"
            + "order_status TEXT,"
            + "is_multi_day INTEGER"
            + ");";

    private static final AXSOrderDB instance = new AXSOrderDB();

    public static AXSOrderDB getInstance() {
        return instance;
    }

    private AXSOrderDB() {
        super(TABLE_NAME, "order_id", "order_date DESC", DATABASE_CREATE);
    }
}
