package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule shared by a Facebook user: the user's id and the ids of the events on the schedule,
 * kept in the ScheduleShares table of the app database.
 */
public class ScheduleShare extends FacebookShare {

    public List<Long> eventIds = new ArrayList<>();

    @Override
    public String getTableName() {
        return "ScheduleShares";
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS ScheduleShares(ShareId TEXT PRIMARY KEY,Name TEXT,Cover TEXT,EventIds TEXT,Timestamp INTEGER)";
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("EventIds", TextUtils.join(",", eventIds));
        return values;
    }

    @Override
    protected void readFrom(Cursor cursor) {
        super.readFrom(cursor);
        eventIds = new ArrayList<>();
        String ids = cursor.getString(cursor.getColumnIndexOrThrow("EventIds"));
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                eventIds.add(Long.valueOf(id));
            }
        }
    }
}
