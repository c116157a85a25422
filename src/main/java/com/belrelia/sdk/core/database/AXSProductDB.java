package com.belrelia.sdk.core.database;

/**
 * Schema descriptor for the AXS product table, shared as one eagerly created instance.
 */
public class AXSProductDB extends AXSTableDB {

    public static final String TABLE_NAME = "product";
    public static final String[] PROJECTION_ALL = { "product_id", "product_code", "mobile_tickets_enabled", "mobile_tickets_enabled_message", "ticket_ids", "event_ids" };

    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "product_id TEXT PRIMARY KEY,"
            + "product_code TEXT,"
            + "mobile_tickets_enabled INTEGER,"
            + "mobile_tickets_enabled_message TEXT,"
            + "ticket_ids TEXT,"
            + "event_ids TEXT"
            + ");";

    private static final AXSProductDB instance = new AXSProductDB();

    public static AXSProductDB getInstance() {
        return instance;
    }

    private AXSProductDB() {
        super(TABLE_NAME, "product_id", "product_id DESC", DATABASE_CREATE);
    }
}
