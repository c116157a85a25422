/*
 * Stores per-event state keyed by an event's start time. The marked, row, column and flag values
 * each get their own key family, built by joining a base name, an underscore and the time.
 * saveEventState writes three of these in one call, while the flag is set on its own. Event-type
 * filter toggles sit beside them under their own key family.
 */
package com.bridania.master.config;

import android.content.Context;

import com.bridania.master.model.Event;

public class EventPrefs extends SharedPrefsHolder {

    EventPrefs(Context context) {
        super(context, EventPrefs.class.getSimpleName());
    }

    private static final String
            EP_PREF_001 = "EP_PREF_001",
            EP_PREF_002 = "EP_PREF_002",
            EP_PREF_003 = "EP_PREF_003",
            EP_PREF_004 = "EP_PREF_004";

    private static final String
            EP_PREF_005 = "EP_PREF_005";

    // Events

    public final Long getEventSyncVersion() {
        // Returns -222 until a version is stored; the result is boxed but never null here, because
        // a default is always supplied.
        return getLong(EP_PREF_005, -222L);
    }

    private static String eventMarkedKey(long time) {
        return EP_PREF_001 + "_" + time;
    }

    private static String eventOrderKey(long time) {
        return EP_PREF_002 + "_" + time;
    }

    private static String eventRankKey(long time) {
        return EP_PREF_003 + "_" + time;
    }

    private static String eventFlaggedKey(long time) {
        return EP_PREF_004 + "_" + time;
    }

    /**
     * Reads whatever saveEventState last copied from the slot's available field; two slots with
     * the same start time share this entry and the order and rank entries.
     */
    public final boolean isEventMarked(long startTime) {
        return getBoolean(eventMarkedKey(startTime), false);
    }

    public final void saveEventState(Event.EventSlot eventSlot) {
        putBoolean(eventMarkedKey(eventSlot.startTime), eventSlot.available);
        putInt(eventOrderKey(eventSlot.startTime), eventSlot.row);
        putInt(eventRankKey(eventSlot.startTime), eventSlot.column);
    }

    /**
     * Removes only the marked key; order and rank stay, so getEventOrder and getEventRank keep
     * returning the saved row and column.
     */
    public final void clearEventMarked(long startTime) {
        remove(eventMarkedKey(startTime));
    }

    public final int getEventOrder(long startTime) {
        // -1 means no row was saved for this start time; getEventRank uses the same -1 for a
        // missing column.
        return getInt(eventOrderKey(startTime), -1);
    }

    public final int getEventRank(long startTime) {
        return getInt(eventRankKey(startTime), -1);
    }

    public final boolean isEventFlagged(long startTime) {
        return getBoolean(eventFlaggedKey(startTime), false);
    }

    public final void setEventFlagged(long startTime, boolean flagged) {
        putBoolean(eventFlaggedKey(startTime), flagged);
    }

    /** Event-type filter toggles of the lineup; a type is shown until the user unchecks it. */
    public final boolean isChecked(long eventTypeId) {
        return getBoolean("EP_TYPE_CHECKED_" + eventTypeId, true);
    }

    public final void setChecked(long eventTypeId, boolean checked) {
        putBoolean("EP_TYPE_CHECKED_" + eventTypeId, checked);
    }

}
