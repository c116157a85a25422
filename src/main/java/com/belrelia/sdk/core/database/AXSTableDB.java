package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema descriptor shared by the AXS tables: each names its table, key, default order and create
 * statement; an upgrade drops and recreates the table.
 */
abstract class AXSTableDB implements BaseDBObject {

    private final String tableName;
    private final String primaryKey;
    private final String sortOrderDefault;
    private final String databaseCreate;

    AXSTableDB(String tableName, String primaryKey, String sortOrderDefault, String databaseCreate) {
        this.tableName = tableName;
        this.primaryKey = primaryKey;
        this.sortOrderDefault = sortOrderDefault;
        this.databaseCreate = databaseCreate;
    }

    @Override
    public String getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getSortOrderDefault() {
        return sortOrderDefault;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(databaseCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
