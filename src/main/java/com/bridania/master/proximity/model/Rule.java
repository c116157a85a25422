/*
 * Models a beacon, geofence or garmevel rule that moves between server JSON, rows of the rules
 * table and outgoing JSON reports. fromJson and fromCursor build instances, and toContentValues
 * and toSyncValues feed the DbEntity write path. The enum labels are what is stored in the type
 * and mode columns, so parse must turn each stored label back into the same constant. loadAllValid
 * returns only rows that pass isValid, and equals lets a rule be matched by its id given as a
 * Rule, a Long or a numeric String.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule extends DbEntity {

    private static final String TAG = Rule.class.getSimpleName();

    public static int instanceCount;

    public enum RuleType {
        beacon("Beacon"),
        geo("Geofence"),
        garmevel("Garmevel"),
        unknown("null");

        private String label;
        RuleType(String label) {
            this.label = label;
        }

        /**
         * Matches case-insensitively against the labels, not the constant names, so "GEOFENCE"
         * gives geo but "geo" gives unknown. Null or no match also gives unknown.
         */
        public static RuleType parse(String name) {
            if (name != null) {
                for (RuleType type : values()) {
                    if (name.equalsIgnoreCase(type.label)) {
                        return type;
                    }
                }
            }

            return unknown;
        }
    }

    public enum RuleMode {
        entry("ENTRY"),
        exit("EXIT"),
        loiter("loiter"),
        unknown("null");

        private String label;
        RuleMode(String label) {
            this.label = label;
        }

        /**
         * Same rule as RuleType.parse: "entry" and "EXIT" both match. An absent value, which
         * optString reads as an empty string, gives unknown.
         */
        public static RuleMode parse(String name) {
            if (name != null) {
                for (RuleMode mode : values()) {
                    if (name.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }

            return unknown;
        }
    }

    public long ruleId;
    public long placementId;
    public String name;
    public RuleType type;
    public RuleMode mode;
    public double latitude;
    public double longitude;
    public String uuid;
    public int major;
    public int minor;
    public int rssi;
    public double radius;
    /**
     * Held in milliseconds: fromJson converts the JSON seconds, and the table stores the converted
     * value.
     */
    public long loiterIntervalMillis;
    public boolean isRemoved;
    public long timestamp;
    public String toneId;

    /**
     * Fills the passed rule and returns it; null json returns null. Absent keys give 0 for values
     * read by optLong and optInt, NaN for optDouble, an empty string for uuid, type and mode, and
     * null for toneId. isValid then rejects a garmevel rule with that null toneId. timestamp is
     * not set here.
     */
    public static Rule fromJson(Rule rule, JSONObject json) {
        if (json == null) {
            return null;
        }

        rule.ruleId = json.optLong("id", -1L);
        rule.name = json.optString("name", "Unknown");
        rule.placementId = json.optLong("placementID");
        rule.type = RuleType.parse(json.optString("type"));
        rule.mode = RuleMode.parse(json.optString("mode"));
        rule.latitude = json.optDouble("latitude");
        rule.longitude = json.optDouble("longitude");
        rule.uuid = json.optString("uuid");
        rule.major = json.optInt("major");
        rule.minor = json.optInt("minor");
        rule.radius = json.optDouble("radius");
        // Seconds to milliseconds: a loiterInterval of 30 becomes 30000.
        rule.loiterIntervalMillis = json.optLong("loiterInterval") * 1000;
        rule.isRemoved = json.optBoolean("isRemoved", false);
        rule.toneId = json.optString("tone_id", null);

        return rule;
    }

    /**
     * Reads one row at the cursor's current position without moving it; callers do the iteration
     * and the closing. loiterInterval is read as already in milliseconds.
     */
    private static Rule fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        Rule rule = new Rule();
        rule.ruleId = cursor.getLong(cursor.getColumnIndex("id"));
        rule.name = cursor.getString(cursor.getColumnIndex("name"));
        rule.placementId = cursor.getLong(cursor.getColumnIndex("placementID"));
        rule.type = RuleType.parse(cursor.getString(cursor.getColumnIndex("type")));
        rule.mode = RuleMode.parse(cursor.getString(cursor.getColumnIndex("mode")));
        rule.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        rule.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        rule.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        rule.major = cursor.getInt(cursor.getColumnIndex("major"));
        rule.minor = cursor.getInt(cursor.getColumnIndex("minor"));
        rule.radius = cursor.getDouble(cursor.getColumnIndex("radius"));
        rule.loiterIntervalMillis = cursor.getLong(cursor.getColumnIndex("loiterInterval"));
        rule.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        rule.toneId = cursor.getString(cursor.getColumnIndex("tone_id"));

        return rule;
    }

    @Override
    protected final String getTableName() {
        return "rules";
    }

    @Override
    protected final String getPrimaryKey() {
        return "id";
    }

    @Override
    public final JSONObject toReport(Location location) {
        JSONObject root = new JSONObject();
        try {
            root.put("id", ruleId);
            root.put("deviceId", PrefsRegistry.getConfig().getUdid());
            // timestamp is kept in milliseconds, so dividing by 1000 reports seconds; for example,
            // 1500000 becomes 1500.
            root.put("timestamp", timestamp / 1000);

            // Without a location, the three geo fields are sent as 0 rather than left out.
            if (location != null) {
                root.put("geoLat", location.getLatitude());
                root.put("geoLon", location.getLongitude());
                root.put("geoAccuracy", location.getAccuracy());
            } else {
                root.put("geoLat", 0);
                root.put("geoLon", 0);
                root.put("geoAccuracy", 0);
            }

            // JSONObject.put with a null value removes the key, so when the stored value is -1 the
            // report has no userId entry at all.
            if (PrefsRegistry.getAppPrefs().getUploadTime() == -1L) {
                root.put("userId", null);
            } else {
                root.put("userId", PrefsRegistry.getAppPrefs().getUploadTime());
            }

            root.put("rssi", rssi);
            root.put("thirdPartyID", PrefsRegistry.getConfig().getThirdPartyId());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group report, id: " + ruleId);
            e.printStackTrace();
        }

        return root;
    }

    @Override
    protected final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", ruleId);
        values.put("name", name);
        values.put("placementID", placementId);
        // Stores the enum labels that parse reads back, so "Geofence" is written for geo and turns
        // back into geo in fromCursor.
        values.put("type", type.label);
        values.put("mode", mode.label);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("uuid", uuid);
        values.put("major", major);
        values.put("minor", minor);
        values.put("radius", radius);
        values.put("loiterInterval", loiterIntervalMillis);
        values.put("isRemoved", isRemoved);
        values.put("timestamp", timestamp);
        values.put("tone_id", toneId);

        return values;
    }

    @Override
    protected final ContentValues toSyncValues() {
        // The full row minus timestamp, so the values used for sync carry no timestamp from this
        // object.
        ContentValues values = toContentValues();
        values.remove("timestamp");

        return values;
    }

    public static String createTableSql() {
        StringBuilder ruleTableSql = new StringBuilder();

        ruleTableSql.append("CREATE TABLE IF NOT EXISTS ").append("rules").append("(");
        ruleTableSql.append("id INTEGER PRIMARY KEY,");
        ruleTableSql.append("name TEXT,");
        ruleTableSql.append("placementID INTEGER,");
        ruleTableSql.append("type TEXT,");
        ruleTableSql.append("mode TEXT,");
        ruleTableSql.append("latitude REAL,");
        ruleTableSql.append("longitude REAL,");
        ruleTableSql.append("uuid STRING,");
        ruleTableSql.append("major INTEGER,");
        ruleTableSql.append("minor INTEGER,");
        ruleTableSql.append("radius INTEGER,");
        ruleTableSql.append("loiterInterval INTEGER,");
        ruleTableSql.append("timestamp INTEGER,");
        ruleTableSql.append("tone_id TEXT");
        ruleTableSql.append(")");

        return ruleTableSql.toString();
    }

    /**
     * Reads every row and keeps those that pass isValid. On an SQLiteException it returns the
     * rules gathered so far, and the cursor is closed in every case.
     */
    public static List<Rule> loadAllValid() {
        List<Rule> rules = new ArrayList<>();
        Cursor ruleCursor = DatabaseManager.getProximityDatabase().rawQuery("SELECT * FROM rules");

        try {
            if(ruleCursor.moveToFirst()) {
                do {
                    Rule rule = fromCursor(ruleCursor);

                    if (isValid(rule)) {
                        rules.add(rule);
                    }
                }while(ruleCursor.moveToNext());
            }
        } catch (SQLiteException e) {
            return rules;
        } finally {
            ruleCursor.close();
        }
        return rules;
    }

    /**
     * Beacon rules need a uuid that is exactly 32 hex digits once hyphens are removed, e.g.
     * 12345678-1234-1234-1234-123456789abc. Geofence rules need both coordinates nonzero, so any
     * rule with a zero coordinate is rejected. Garmevel rules need a tone id, and unknown types
     * are never valid.
     */
    public static boolean isValid(Rule rule) {
        boolean valid = false;
        if (rule.type == RuleType.beacon) {
            String bareBeaconUuid = rule.uuid.replace("-", "");
            if (bareBeaconUuid.length() != 32) {
                new StringBuilder("Rule ").append(rule.ruleId).append(" has a uuid with an invalid length");
            } else if (!bareBeaconUuid.matches("[0-9a-fA-F]+")) {
                new StringBuilder("Rule ").append(rule.ruleId).append(" has a uuid that contains invalid characters");
            } else{
                valid = true;
            }
        } else if (rule.type == RuleType.geo) {
            if (rule.latitude != 0 && rule.longitude != 0) {
                valid = true;
            }
        } else if (rule.type == RuleType.garmevel) {
            if(rule.toneId != null){
                valid = true;
            }
        }

        return valid;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches by ruleId alone, against another Rule, a Long, or a String that parses as a
        // long, so "42" equals the rule with id 42. A String that does not parse falls through to
        // super.equals.
        if (obj instanceof Rule) {
            return this.ruleId == ((Rule) obj).ruleId;
        }
        else if (obj instanceof Long) {
            return this.ruleId == ((Long) obj).longValue();
        }
        else if (obj instanceof String) {
            try {
                return this.ruleId == Long.valueOf((String) obj).longValue();
            }
            catch (Exception ignored) {
            }
        }
        return super.equals(obj);
    }

    public Rule() {
    	// Each construction adds one to the static counter; nothing in this class lowers it.
    	instanceCount++;
    }

    public static Rule findById(long id) {
        // id is the primary key, so at most one row comes back. The result is null when none does
        // or when a read throws, and the cursor is closed either way.
        Cursor cursor = DatabaseManager.getProximityDatabase().rawQuery("SELECT * FROM rules WHERE id = " + id);
        Rule rule = null;

        try {
            if (cursor.moveToFirst()) {
                do {
                    rule = fromCursor(cursor);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return rule;
    }

    public static Rule findByToneId(String toneId) {
        // sqlEscapeString quotes and escapes the tone id before it goes into the query. If several
        // rules share that tone id, the last row read wins.
        Cursor cursor = DatabaseManager.getProximityDatabase().rawQuery("SELECT * FROM rules WHERE tone_id = "
                + (toneId == null ? "NULL" : DatabaseUtils.sqlEscapeString(toneId)));
        Rule rule = null;

        try {
            if (cursor.moveToFirst()) {
                do {
                    rule = fromCursor(cursor);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return rule;
    }
}
