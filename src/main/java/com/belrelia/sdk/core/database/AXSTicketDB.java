package com.belrelia.sdk.core.database;

/**
 * Schema descriptor for the AXS ticket table, shared as one eagerly created instance.
 */
public class AXSTicketDB extends AXSTableDB {

    public static final String TABLE_NAME = "ticket";
    public static final String[] PROJECTION_ALL = { "ticket_id", "barcode_is_valid", "item_number", "name", "seat_section", "seat_row", "seat_number", "forward_allowed", "seat_state", "fulfillment_id", "barcode_status_id", "barcode_original_customer_name", "barcode_status", "barcode_image_data", "barcode_forwarded_email", "barcode_forwarded_first_name", "barcode_forwarded_last_name" };

    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "ticket_id TEXT PRIMARY KEY,"
            + "barcode_is_valid INTEGER,"
            + "item_number INTEGER,"
            + "name TEXT,"
            + "seat_section TEXT,"
            + "seat_row TEXT,"
            + "seat_number TEXT,"
            + "forward_allowed INTEGER,"
            + "seat_state TEXT,"
            + "fulfillment_id TEXT,"
            + "barcode_status_id INTEGER,"
            + "barcode_original_customer_name TEXT,"
            + "barcode_status TEXT,"
            + "barcode_image_data TEXT,"
            + "barcode_forwarded_email TEXT,"
            + "barcode_forwarded_first_name TEXT,"
            + "barcode_forwarded_last_name TEXT"
            + ");";

    private static final AXSTicketDB instance = new AXSTicketDB();

    public static AXSTicketDB getInstance() {
        return instance;
    }

    private AXSTicketDB() {
        super(TABLE_NAME, "ticket_id", "ticket_id DESC", DATABASE_CREATE);
    }
}
