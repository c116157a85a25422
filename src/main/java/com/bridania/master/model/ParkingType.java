/*
 * Models a parking type with a name and a colour, created only by its private schema from rows of
 * the ParkingTypes table.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class ParkingType extends Model {

    public static final ModelReader SCHEMA = new ParkingTypeSchema();

    /**
     * Primary key; Parking rows carry the same column name, ParkingTypeId, in their typeId field.
     */
    private long typeId;
    public String name;
    public String color;

    /**
     * Private, so fromCursor is the only way to obtain an instance.
     */
    private ParkingType() {
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    @Override
    public final long getItemId() {
        return typeId;
    }

    private final static class ParkingTypeSchema extends ModelReader {
        @Override
        public final String getIdColumn() {
            return "ParkingTypeId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            // The name under which ModelRegistry finds this schema.
            return Arrays.asList("ParkingTypes");
        }

        @Override
        public final String getTableName() {
            return "ParkingTypes";
        }

        @Override
        public final Model fromCursor(Cursor cursor) {
            ParkingType parkingType = new ParkingType();
            // The cursor must already be positioned on a row before this call.
            parkingType.typeId = getLong(cursor, "ParkingTypeId");
            parkingType.name = getString(cursor, "ParkingTypeName");
            parkingType.color = getString(cursor, "ParkingTypeColor");
            return parkingType;
        }

        private ParkingTypeSchema() {
            // Each key equals its column name.
            registerParser("ParkingTypeId", new LongParser("ParkingTypeId"));
            registerParser("ParkingTypeName", new StringParser("ParkingTypeName"));
            registerParser("ParkingTypeColor", new StringParser("ParkingTypeColor"));
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS " + "ParkingTypes" + "("
                    + "ParkingTypeId INTEGER PRIMARY KEY,"
                    + "ParkingTypeName TEXT,"
                    + "ParkingTypeColor TEXT"
                    + ")";
        }
    }
}
