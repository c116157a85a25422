/*
 * Holds one event's schedule state (scheduled flag, dirty flag, ScheduledTime) in the
 * ScheduledEvents table of the user database, loaded at construction when a row exists.
 * markScheduled and toggleSchedule change the flags, stamp the current time in seconds and then
 * update or insert the row keyed by EventId. Only toggleSchedule also records the change in the
 * account preference lists and calls invalidate and then refresh on ScheduleSharing after the
 * write. getScheduledEventsInRange joins two databases: event ids in a time range from an event
 * database, filtered to those scheduled in the user database.
 */
package com.bridania.master.saves;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a scheduled event
 * *
 * @see com.bridania.master.saves.UserItem
 */
public final class ScheduledEvent extends UserItem {
    public static final Lock LOCK = new Lock();

    public long eventId;
    public boolean isScheduled;
    public boolean isDirty;
    public long scheduledTime;

    public Database database;

    public ScheduledEvent(long id) {
        this.database = DatabaseManager.getUserDatabase();
        this.eventId = id;
        if(getAllEventIds(this.database).contains(this.eventId)) {
            this.isDirty = isDirtyInDb(this.eventId);
            this.isScheduled = isScheduledInDb(this.eventId);
            // Stored in epoch seconds, as written by the two update methods; 0 when there is no
            // row.
            this.scheduledTime = getScheduledTimeInDb(this.eventId);
        } else {
            this.isScheduled = false;
            this.isDirty = false;
            this.scheduledTime = 0;
        }
    }

    private boolean isDirtyInDb(long id) {
        // True is kept only when no row matches; a stored value other than 1 gives false.
        boolean isDirty = true;
        String query = "SELECT IsDirty FROM ScheduledEvents WHERE EventId=" + id;
        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isDirty = c.getInt(0);
                if (_isDirty != 1)
                    isDirty = false;
            }
        } finally {
            c.close();
        }
        return isDirty;
    }

    /**
     * Check whether the event with this id is scheduled
     *
     * @param id - event id
     */
    private boolean isScheduledInDb(long id) {
        boolean isScheduled = true;
        String query = "SELECT IsScheduled FROM ScheduledEvents WHERE EventId=" + id;
        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isScheduled = c.getInt(0);
                if (_isScheduled != 1)
                    isScheduled = false;
            }
        } finally {
            c.close();
        }

        return isScheduled;
    }

    private long getScheduledTimeInDb(long id) {
        long scheduledTime = 0;
        String query = "SELECT ScheduledTime FROM ScheduledEvents WHERE EventId=" + id;
        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                scheduledTime = c.getLong(0);
            }
        } finally {
            c.close();
        }

        return scheduledTime;
    }

    /**
     * Forces scheduled=true and dirty=false whatever the previous state. Unlike toggleSchedule, it
     * touches neither the account preference lists nor ScheduleSharing.
     */
    public void markScheduled() {
        // The ids are read before the write, so the update-or-insert choice reflects the table as
        // it was before this call.
        List<Long> allEventIds = getAllEventIds(this.database);
        this.isScheduled = true;
        this.isDirty = false;
        this.scheduledTime = System.currentTimeMillis() / 1000L;

        ContentValues cv = new ContentValues();
        cv.put("IsScheduled", this.isScheduled ? 1 : 0);
        cv.put("IsDirty", this.isDirty ? 1 : 0);
        cv.put("ScheduledTime", this.scheduledTime);

        if (allEventIds.contains(this.eventId)) {
            this.database.updateRows("ScheduledEvents", cv, "EventId=" + this.eventId);
        } else {
            cv.put("EventId", this.eventId);
            this.database.insertRow("ScheduledEvents", cv);
        }
    }

    public void toggleSchedule() {
        List<Long> allEventIds = getAllEventIds(this.database);
        // Both flags flip together: from a stored unscheduled, clean row the event becomes
        // scheduled and dirty; toggling again restores both.
        this.isDirty = !this.isDirty;
        this.isScheduled = !this.isScheduled;
        this.scheduledTime = System.currentTimeMillis() / 1000L;

        ContentValues cv = new ContentValues();
        cv.put("IsDirty", this.isDirty ? 1 : 0);
        cv.put("IsScheduled", this.isScheduled ? 1 : 0);
        cv.put("ScheduledTime", this.scheduledTime);

        // The new state decides the list: a newly scheduled event goes to toggleFirstListItem and
        // an unscheduled one to toggleSecondListItem, both keyed by the id as a string.
        if (this.isScheduled) {
            PrefsRegistry.getAccountPrefs().toggleFirstListItem(String.valueOf(this.eventId));
        } else {
            PrefsRegistry.getAccountPrefs().toggleSecondListItem(String.valueOf(this.eventId));
        }

        if (allEventIds.contains(this.eventId)) {
            // there is already a row stored for this id
            this.database.updateRows("ScheduledEvents", cv, "EventId=" + this.eventId);
        } else {
            cv.put("EventId", this.eventId);
            this.database.insertRow("ScheduledEvents", cv);
        }

        // Called only after the row is written, in this order.
        ScheduleSharing.invalidate();
        ScheduleSharing.refresh();
    }

    /**
     * Private; it serves only the existence checks inside this class.
     */
    private static ArrayList<Long> getAllEventIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT EventId FROM ScheduledEvents"));
    }

    public static ArrayList<Long> getScheduledEventIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsScheduled=1"));
    }

    public static ArrayList<Long> getDirtyEventIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsDirty=1"));
    }

    /**
     * The result keeps the order of the time-range ids. For range ids [5, 7, 9] and scheduled ids
     * [9, 5], it gives [5, 9]. List.contains is linear, so the cost grows with the product of both
     * list sizes.
     */
    public static ArrayList<Long> getScheduledEventsInRange(Database db, Database eventDb, long startTimestamp, long endTimestamp) {
        List<Long> eventIdsInTimeRange = DatabaseQueries.getEventIdsInTimeRange(eventDb, startTimestamp, endTimestamp);
        List<Long> scheduledEventIds = getScheduledEventIds(db);
        ArrayList<Long> eventIdsInRangeAndScheduledLiked = new ArrayList<>();
        for(Long id : eventIdsInTimeRange) {
            if(scheduledEventIds.contains(id))
                eventIdsInRangeAndScheduledLiked.add(id);
        }
        return eventIdsInRangeAndScheduledLiked;
    }

    public static final class Lock {
    }
}
