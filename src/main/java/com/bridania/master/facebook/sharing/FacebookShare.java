package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * What a Facebook friend shares, as kept in a share table of the app database: the friend's id
 * (ShareId), name and cover, and when it was stored.
 */
public abstract class FacebookShare {

    public String shareId;
    public String name;
    public String cover;
    public long timestamp;

    public abstract String getTableName();

    public abstract String getCreateTableSql();

    public FacebookFriend toFacebookFriend() {
        return new FacebookFriend(shareId, name, cover);
    }

    protected ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ShareId", shareId);
        values.put("Name", name);
        values.put("Cover", cover);
        values.put("Timestamp", timestamp);
        return values;
    }

    protected void readFrom(Cursor cursor) {
        shareId = cursor.getString(cursor.getColumnIndexOrThrow("ShareId"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        cover = cursor.getString(cursor.getColumnIndexOrThrow("Cover"));
        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp"));
    }
}
