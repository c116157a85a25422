package com.bridania.master.facebook.sharing;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule shared by a Facebook user: the user's id and the ids of the events on the schedule,
 * kept in the ScheduleShares table of the app database.
 */
public class ScheduleShare {

    public String shareId;
    public List<Long> eventIds = new ArrayList<>();

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS ScheduleShares(ShareId TEXT PRIMARY KEY,EventIds TEXT,Timestamp INTEGER)";
    }
}
