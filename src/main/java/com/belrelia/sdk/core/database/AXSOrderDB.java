package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema descriptor for the AXS order table, shared as one eagerly created instance.
 */
public class AXSOrderDB implements BaseDBObject {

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

    private AXSOrderDB() {}

    @Override
    public String getPrimaryKey() {
        return "order_id";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getSortOrderDefault() {
        return "order_date DESC";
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
