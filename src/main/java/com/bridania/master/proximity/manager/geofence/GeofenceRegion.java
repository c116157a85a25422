package com.bridania.master.proximity.manager.geofence;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

/**
 * A circular geofence for one geo rule, kept in the GeofenceRegions table of the app database. Two
 * regions are equal when their rule ids match.
 */
public final class GeofenceRegion extends Model {

    public static final ModelReader TABLE = new GeofenceRegionTable();

    public long ruleId;
    public long radius;
    public String name;
    public double latitude;
    public double longitude;

    public GeofenceRegion(long ruleId, long radius, String name, double latitude, double longitude) {
        this.ruleId = ruleId;
        this.radius = radius;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final long getItemId() {
        return ruleId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.GEOFENCE;
    }

    private static final class GeofenceRegionTable extends ModelReader {

        @Override
        public final String getTableName() {
            return "GeofenceRegions";
        }

        @Override
        public final String getIdColumn() {
            return "RuleId";
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS GeofenceRegions(" +
                    "RuleId INTEGER PRIMARY KEY," +
                    "Radius INTEGER," +
                    "Name TEXT," +
                    "Latitude DOUBLE," +
                    "Longitude DOUBLE)";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.GEOFENCE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList(getTableName());
        }

        @Override
        public final Model fromCursor(Cursor c) {
            return new GeofenceRegion(getLong(c, "RuleId"), getLong(c, "Radius"), getString(c, "Name"),
                    getDouble(c, "Latitude"), getDouble(c, "Longitude"));
        }
    }
}
