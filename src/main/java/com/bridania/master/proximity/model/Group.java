/*
 * Models a group of proximity rules and its stored state in the groups table. parseGroup fills a
 * group from server JSON and also writes a rule_group link row for each rule id. Its synced values
 * keep only the definition columns, so an import does not overwrite runtime progress such as fired
 * rules, reaction time and start position. fromCursor rebuilds a group from a stored row, and
 * findByRuleId finds the groups linked to a rule. matchesLastRule checks a rule against the next
 * expected entry in ruleIds, and toReport builds a JSON report for the group.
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

public class Group extends DbEntity {

    private static final String groupTag = Group.class.getSimpleName();

    public long id;
    /**
     * Counts every Group constructed in the process, including those built by fromCursor; it is
     * only ever incremented.
     */
    static public int count = 0;

    public String name;
    /**
     * Held in milliseconds: parseGroup scales the JSON seconds by 1000, and the column keeps the
     * scaled value.
     */
    public long interval;
    public Group.GroupMode mode;
    public List<Long> ruleIds;
    /**
     * Rule ids already fired, in order; matchesLastRule uses its size as the index of the next
     * expected id in ruleIds. It is null for a freshly parsed group.
     */
    public List<Long> firedRuleIds;
    public boolean removed;
    public long lastReactionTime;
    // local fields
    public long startTime = -1;
    public long finishTime = -1;
    public double startGeoLat;
    public double startGeoLon;
    public float startGeoAcc;

    public Group() {
        Group.count++;

        String msg = "Created new GROUP object. Total count = " + Group.count;
    }

    /**
     * Fills and returns the given instance rather than a new one, or returns null for a null
     * element. Absent fields default to id -1, name "Unknown", mode unknown, interval 0 and
     * removed false.
     */
    public static Group parseGroup(Group group, JSONObject extGroup) {
        if (extGroup == null) {
            return null;
        }

        group.id = extGroup.optLong("id", -1);
        group.name = extGroup.optString("name", "Unknown");
        group.mode = GroupMode.fromString(extGroup.optString("mode"));
        group.interval = extGroup.optInt("interval") * 1000;

        List<Long> ruleIds = new ArrayList<>();
        JSONArray jsonRules = extGroup.optJSONArray("ruleIds");
        if (jsonRules != null && jsonRules.length() > 0) {
            for (int i = 0; i < jsonRules.length(); i++) {
                // A non-numeric entry reads as 1. The link row uses the group id parsed above and
                // is written at once, even if the caller later skips this group for an unknown
                // mode.
                long ruleId = jsonRules.optLong(i, 1);
                if (ruleId != -1) {
                    // Appended in order, so a skipped -1 leaves no gap in the list.
                    ruleIds.add(ruleId);
                    RuleGroup.addRuleToGroup(group.id, ruleId);
                }
            }
        }
        group.ruleIds = ruleIds;
        group.removed = extGroup.optBoolean("isRemoved", false);
        return group;
    }

    /**
     * Expects the cursor on a row of the groups table. Mode text is mapped back through
     * GroupMode.fromString and list columns through splitIds; removed is not read, since the table
     * has no isRemoved column.
     */
    private static Group fromCursor(Cursor data) {
        if (data == null) {
            return null;
        }
        Group group = new Group();
        group.id = data.getLong(data.getColumnIndex("id"));
        group.name = data.getString(data.getColumnIndex("name"));
        group.mode = GroupMode.fromString(data.getString(data.getColumnIndex("mode")));
        group.interval = data.getLong(data.getColumnIndex("interval"));
        group.ruleIds = splitIds(data.getString(data.getColumnIndex("ruleIds")));
        group.firedRuleIds = splitIds(data.getString(data.getColumnIndex("firedRuleIds")));
        group.lastReactionTime = data.getLong(data.getColumnIndex("lastReactionTime"));
        group.startTime = data.getLong(data.getColumnIndex("startTime"));
        group.finishTime = data.getLong(data.getColumnIndex("finishTime"));
        group.startGeoLat = data.getDouble(data.getColumnIndex("startGeoLat"));
        group.startGeoLon = data.getDouble(data.getColumnIndex("startGeoLon"));
        group.startGeoAcc = data.getFloat(data.getColumnIndex("startGeoAcc"));
        return group;
    }

    @Override
    protected final String getTableName() {
        return "groups";
    }

    @Override
    protected final String getPrimaryKey() {
        return "id";
    }

    /**
     * Timestamps are reported in seconds, e.g. startTime 1500000 becomes 1500. In OR mode both
     * start and finish carry the current location; in other modes start carries the stored start
     * coordinates and finish the current location. A JSON error is logged and the partly filled
     * report is returned.
     */
    @Override
    public final JSONObject toReport(Location currentLocation) {
        JSONObject report = new JSONObject();
        try {
            report.put("id", this.id);
            report.put("deviceId", PrefsRegistry.getConfig().getUdid());
            // start
            JSONObject start = new JSONObject();
            JSONObject finish = new JSONObject();

            start.put("timestamp", startTime / 1000);

            // finish
            finish.put("timestamp", finishTime / 1000);

            if (mode == GroupMode.or) {
                putLocation(start, currentLocation);
                putLocation(finish, currentLocation);
            } else {
                putGeo(start, startGeoLat, startGeoLon, startGeoAcc);
                putLocation(finish, currentLocation);
            }

            report.put("start", start);
            report.put("finish", finish);
        } catch (JSONException e) {
            Log.e(groupTag, "Failed to create group report, id: " + this.id);
            e.printStackTrace();
        }
        String msg = "Group " + this.name + " Log: " + report.toString();
        return report;
    }

    /**
     * A null location is written as 0, 0, 0.
     */
    private void putLocation(JSONObject data, Location location) {
        if (location == null) {
            putGeo(data, 0, 0, 0);
        } else {
            putGeo(data, location.getLatitude(), location.getLongitude(), location.getAccuracy());
        }
    }

    private void putGeo(JSONObject target, double lat, double lon, float acc) {
        try {
            target.put("geoLat", lat);
            target.put("geoLon", lon);
            target.put("geoAccuracy", acc);
        } catch (JSONException e) {
            Log.e(groupTag, "Failed to create group location report, id: " + this.id);
            e.printStackTrace();
        }
    }

    /**
     * ruleIds must be non-null because joinIds walks it. Mode is stored by its label, e.g.
     * sequence as "SEQ", and isRemoved is consumed by DbEntity.upsert without reaching the table.
     */
    @Override
    protected final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("name", this.name);
        values.put("mode", this.mode.label);
        values.put("interval", this.interval);
        values.put("ruleIds", joinIds(this.ruleIds));
        values.put("firedRuleIds", this.firedRuleIds == null ? null : joinIds(this.firedRuleIds));
        values.put("isRemoved", this.removed);
        values.put("lastReactionTime", this.lastReactionTime);
        values.put("startTime", this.startTime);
        values.put("finishTime", this.finishTime);
        values.put("startGeoLat", this.startGeoLat);
        values.put("startGeoLon", this.startGeoLon);
        values.put("startGeoAcc", this.startGeoAcc);
        return values;
    }

    /**
     * Drops the runtime columns so that an update from an import keeps a stored group's progress;
     * an insert leaves those columns unset.
     */
    @Override
    public final ContentValues toSyncValues() {
        ContentValues values = this.toContentValues();
        values.remove("firedRuleIds");
        values.remove("lastReactionTime");
        values.remove("startTime");
        values.remove("finishTime");
        values.remove("startGeoLat");
        values.remove("startGeoLon");
        values.remove("startGeoAcc");
        return values;
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "groups" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "mode TEXT," +
                "interval INTEGER," +
                "ruleIds TEXT," +
                "firedRuleIds TEXT," +
                "lastReactionTime INTEGER," +
                "startTime INTEGER," +
                "finishTime INTEGER," +
                "startGeoLat DOUBLE," +
                "startGeoLon DOUBLE," +
                "startGeoAcc REAL" +
                ")";
    }

    /**
     * Matches by id against another Group, a Long or a numeric String, so a group with id 5 equals
     * 5L and "5". Anything else, including non-numeric text, falls back to identity.
     */
    @Override
    public boolean equals(Object object) {
        boolean returnValue = false;

        if (object instanceof Group) {
            returnValue = this.id == ((Group) object).id;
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

    /**
     * Example: ruleIds [4, 9, 2] with firedRuleIds [4] expects 9, so this returns true only for 9.
     * A null list, or every rule already fired, raises an exception inside and gives false.
     */
    public final boolean matchesLastRule(long ruleId) {
        try {
            long lastExpectedId = this.ruleIds.get(this.firedRuleIds.size());
            return lastExpectedId == ruleId;
        } catch (Exception e) {
            return false;
        }
    }

    public enum GroupMode {
        and("AND"),
        or("OR"),
        sequence("SEQ"),
        unknown("NULL"),;

        private String label;

        GroupMode(String label) {
            this.label = label;
        }

        /**
         * Matches the label case-insensitively, so "seq" gives sequence; null or unmatched text
         * gives unknown.
         */
        public static GroupMode fromString(String text) {
            if (text != null) {
                for (GroupMode gm : GroupMode.values()) {
                    if (text.equalsIgnoreCase(gm.label)) {
                        return gm;
                    }
                }
            }
            return unknown;
        }
    }

    /**
     * Looks up group ids in rule_group, then loads each group row, skipping ids that have no
     * groups row. Result order follows the link rows, and on any exception the trace is printed
     * and the groups found so far are returned.
     */
    public static List<Group> findByRuleId(long ruleId) {
        List<Group> result = new ArrayList<>();
        Database db = DatabaseManager.getProximityDatabase();
        Cursor link = db.rawQuery("SELECT group_id FROM rule_group WHERE rule_id = " + ruleId);
        try {
            if (link.moveToFirst()) {
                do {
                    Cursor group = db.rawQuery("SELECT * FROM groups WHERE id = " + link.getLong(link.getColumnIndex("group_id")));
                    try {
                        if (group.moveToFirst()) {
                            Group g = fromCursor(group);
                            if (g != null) {
                                result.add(g);
                            }
                        }
                    } finally {
                        if (group != null)
                            group.close();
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
