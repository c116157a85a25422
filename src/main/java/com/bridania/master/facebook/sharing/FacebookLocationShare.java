package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A location shared by a Facebook user, kept in the LocationShares table of the app database.
 */
public class FacebookLocationShare extends FacebookShare {

    public double latitude;
    public double longitude;

    @Override
    public String getTableName() {
        return "LocationShares";
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS LocationShares(ShareId TEXT PRIMARY KEY,Name TEXT,Cover TEXT,Latitude DOUBLE,Longitude DOUBLE,Timestamp INTEGER)";
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        return values;
    }

    @Override
    protected void readFrom(Cursor cursor) {
        super.readFrom(cursor);
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
    }
}
