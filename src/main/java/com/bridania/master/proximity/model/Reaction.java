/*
 * Models a reaction tied to proximity groups and stored in the reactions table. parseWithWindows
 * fills an instance from server JSON. As side effects it writes a group_reaction link row for each
 * group id and saves the reaction's time windows. The synced values omit only the local timestamp.
 * fromCursor rebuilds a reaction from a row, findByGroupId collects the reactions linked to a
 * group, and toReport builds a JSON report with the current location.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reaction extends DbEntity {

    private static final String reactionTag = Reaction.class.getSimpleName();

    public long id;
    static public int count = 0;

    public String name;
    public Reaction.ReactionMode mode;
    public int interval;
    /**
     * Defaults to 0 when the JSON has no reactions_group_id.
     */
    public long reactionsGroupId;
    public String content;
    public String richContent;
    public String intent;
    public List<Long> groupIds;
    public boolean removed;
    /**
     * Local time in milliseconds. Parsing does not set it and the synced values leave it out, so
     * an import keeps the stored value.
     */
    public long timestamp;

    public Reaction() {
        Reaction.count++;

        String msg = "Created new Reaction object. Total count = " + Reaction.count;
    }

    /**
     * Convenience form that parses into fresh Reaction and TimeWindow instances.
     */
    public static Reaction parseReaction(JSONObject extReaction) {
        return parseWithWindows(new Reaction(), new TimeWindow(), extReaction);
    }

    /**
     * Fills and returns the given instance, or returns null for a null element; the time window
     * instance is reused in the same way. id defaults to -1 and name to "Unknown", and other
     * missing text fields become empty strings through optString.
     */
    public static Reaction parseWithWindows(Reaction reaction,
                                            TimeWindow timeWindow,
                                            JSONObject extReaction) {
        if (extReaction == null) {
            return null;
        }

        reaction.id = extReaction.optLong("id", -1);
        reaction.name = extReaction.optString("name", "Unknown");
        reaction.mode = Reaction.ReactionMode.fromString(extReaction.optString("mode"));
        // Seconds to milliseconds as an int, e.g. 20 becomes 20000.
        reaction.interval = extReaction.optInt("interval") * 1000;
        reaction.reactionsGroupId = extReaction.optLong("reactions_group_id");
        reaction.content = extReaction.optString("content");
        reaction.richContent = extReaction.optString("richContent");
        reaction.intent = extReaction.optString("intent");

        List<Long> groupIds = new ArrayList<>();
        JSONArray jsonGroups = extReaction.optJSONArray("groupIds");
        if (jsonGroups != null && jsonGroups.length() > 0) {
            for (int i = 0; i < jsonGroups.length(); i++) {
                // A non-numeric entry defaults to 1; only an explicit -1 is skipped.
                long groupId = jsonGroups.optLong(i, 1);
                if (groupId != -1) {
                    groupIds.add(groupId);
                    // Links use the reaction id parsed above, so they are written even when the
                    // caller later skips the reaction for an unknown mode.
                    GroupReaction.link(reaction.id, groupId);
                }
            }
        }
        reaction.groupIds = groupIds;
        reaction.removed = extReaction.optBoolean("isRemoved", false);

        JSONArray jsonWindows = extReaction.optJSONArray("timeWindows");
        if (jsonWindows != null) {
            for (int i = 0; i < jsonWindows.length(); i++) {
                // Each window is keyed to this reaction's id and saved at once, before the caller
                // checks the mode. A window whose timeWindowId is -1, or which fails to parse, is
                // not saved.
                timeWindow = TimeWindow.fromJson(timeWindow, jsonWindows.optJSONObject(i), reaction.id);
                if (timeWindow != null && timeWindow.timeWindowId != -1) {
                    DbEntity.saveSynced(timeWindow);
                }
            }
        }

        return reaction;
    }

    /**
     * Expects the cursor on a reactions row; removed is not read because the table has no
     * isRemoved column.
     */
    private static Reaction fromCursor(Cursor data) {
        if (data == null) {
            return null;
        }
        Reaction reaction = new Reaction();
        reaction.id = data.getLong(data.getColumnIndex("id"));
        reaction.name = data.getString(data.getColumnIndex("name"));
        reaction.mode = ReactionMode.fromString(data.getString(data.getColumnIndex("mode")));
        reaction.interval = data.getInt(data.getColumnIndex("interval"));
        reaction.reactionsGroupId = data.getLong(data.getColumnIndex("reactions_group_id"));
        reaction.content = data.getString(data.getColumnIndex("content"));
        reaction.richContent = data.getString(data.getColumnIndex("richContent"));
        reaction.intent = data.getString(data.getColumnIndex("intent"));
        reaction.groupIds = splitIds(data.getString(data.getColumnIndex("groupIds")));
        reaction.timestamp = data.getLong(data.getColumnIndex("timestamp"));
        return reaction;
    }

    @Override
    protected final String getTableName() {
        return "reactions";
    }

    @Override
    protected final String getPrimaryKey() {
        return "id";
    }

    /**
     * timestamp is reported in seconds, e.g. 1500000 ms becomes 1500, and without a location the
     * geo fields are 0. A JSON error is logged and the partial report is returned.
     */
    @Override
    public final JSONObject toReport(Location currentLocation) {
        JSONObject report = new JSONObject();
        try {
            report.put("id", this.id);
            report.put("deviceId", PrefsRegistry.getConfig().getUdid());
            report.put("timestamp", this.timestamp / 1000);
            if (currentLocation != null) {
                report.put("geoLat", currentLocation.getLatitude());
                report.put("geoLon", currentLocation.getLongitude());
                report.put("geoAccuracy", currentLocation.getAccuracy());
            } else {
                report.put("geoLat", 0);
                report.put("geoLon", 0);
                report.put("geoAccuracy", 0);
            }
        } catch (JSONException e) {
            Log.e(reactionTag, "Failed to create group report, id: " + this.id);
            e.printStackTrace();
        }
        return report;
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "reactions" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "mode TEXT," +
                "interval INTEGER," +
                "reactions_group_id INTEGER," +
                "content TEXT," +
                "richContent TEXT," +
                "intent TEXT," +
                "groupIds TEXT," +
                "timestamp INTEGER" +
                ")";
    }

    /**
     * groupIds must be non-null for joinIds. Mode is stored by its label, e.g. msglive as "Live
     * Message", and isRemoved is stripped by DbEntity.upsert.
     */
    @Override
    protected final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("name", this.name);
        values.put("mode", this.mode.label);
        values.put("interval", this.interval);
        values.put("reactions_group_id", this.reactionsGroupId);
        values.put("content", this.content);
        values.put("richContent", this.richContent);
        values.put("intent", this.intent);
        values.put("groupIds", joinIds(this.groupIds));
        values.put("isRemoved", this.removed);
        values.put("timestamp", this.timestamp);
        return values;
    }

    /**
     * Only timestamp is removed, so an import rewrites every other column of an existing row.
     */
    @Override
    protected final ContentValues toSyncValues() {
        ContentValues values = this.toContentValues();
        values.remove("timestamp");
        return values;
    }

    /**
     * Matches by id against another Reaction, a Long or a numeric String; other objects and
     * non-numeric text fall back to identity.
     */
    @Override
    public boolean equals(Object object) {
        boolean returnValue = false;

        if (object instanceof Reaction) {
            returnValue = this.id == ((Reaction) object).id;
        } else if (object instanceof Long) {
            returnValue = this.id == (Long) object;
        } else if (object instanceof String) {
            try {
                returnValue = this.id == Long.valueOf((String) object);
            } catch (Exception e) {
                returnValue = super.equals(object);
            }
        } else {
            returnValue = super.equals(object);
        }

        return returnValue;
    }

    public enum ReactionMode {
        message("Message"),
        msglive("Live Message"),
        unknown("null"),
        ;

        private String label;

        ReactionMode(String label) {
            this.label = label;
        }

        /**
         * Case-insensitive label match, so "live message" gives msglive; null or unmatched text
         * gives unknown.
         */
        public static ReactionMode fromString(String text) {
            if (text != null) {
                for (ReactionMode gm : ReactionMode.values()) {
                    if (text.equalsIgnoreCase(gm.label)) {
                        return gm;
                    }
                }
            }
            return unknown;
        }
    }

    /**
     * Goes through group_reaction and loads each linked reaction id from reactions. Ids with no
     * row are skipped, and a duplicated link yields the same reaction twice. On any exception the
     * trace is printed and the reactions found so far are returned.
     */
    public static List<Reaction> findByGroupId(long groupId) {
        List<Reaction> result = new ArrayList<>();
        Database db = DatabaseManager.getProximityDatabase();
        Cursor link = db.rawQuery("SELECT reaction_id FROM group_reaction WHERE group_id = " + groupId);
        try {
            if (link.moveToFirst()) {
                do {
                    Cursor reaction = db.rawQuery("SELECT * FROM reactions WHERE id = " + link.getLong(link.getColumnIndex("reaction_id")));
                    try {
                        if (reaction.moveToFirst()) {
                            Reaction r = fromCursor(reaction);
                            if (r != null) {
                                result.add(r);
                            }
                        }
                    } finally {
                        reaction.close();
                    }
                } while (link.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            link.close();
        }
        return result;
    }
}
