package com.belrelia.sdk.core.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Descriptor of one table of the SDK's database.
 */
public interface BaseDBObject {
    String getPrimaryKey();

    String getTableName();

    String getSortOrderDefault();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
