/*
 * Models one parking location and the schema that creates the Parking table and builds Parking
 * objects from its rows. Instances normally come from ParkingSchema.fromCursor, which maps each
 * column to a field, while the id-only constructor leaves everything else at defaults. The profile
 * label is the parking name, and the model type is taken from SCHEMA, so both report PARKING.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.profile.ProfileLabelProvider;

import java.util.Arrays;
import java.util.Collection;

public class Parking extends Model implements ProfileLabelProvider {

    private static final String TAG = Parking.class.getSimpleName();
    /**
     * Shared schema that getModelType delegates to.
     */
    public static ModelReader SCHEMA = new ParkingSchema();

    private long parkingId;
    /**
     * Space counts come from NoOfParkingSpaces and AvailableNoOfParkingSpaces as stored; no
     * relation between them is enforced here.
     */
    private long totalSpaces;
    private long availableSpaces;
    public String description;
    public String status;
    public long typeId;
    private boolean isAda;
    private boolean isActive;
    public String name;
    public String generalLocation;
    /**
     * lat and longitude come from the Lat and Long columns, both REAL.
     */
    public double lat;
    public double longitude;

    public Parking() {
    }

    /**
     * Only the id is set; other fields keep defaults (0, false, null).
     */
    public Parking(long parkingId) {
        this.parkingId = parkingId;
    }

    @Override
    public final long getItemId() {
        return this.parkingId;
    }

    @Override
    public final ModelType getModelType() {
        return SCHEMA.getModelType();
    }

    @Override
    public final String getLabel() {
        return this.name;
    }

    private final static class ParkingSchema extends ModelReader {

        @Override
        public final String getIdColumn() {
            return "ParkingId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PARKING;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("Parking");
        }

        /**
         * Column names differ from field names, e.g. ParkingName fills name and IsADA fills isAda;
         * the cursor must already be on a row.
         */
        @Override
        public final Model fromCursor(Cursor cursor) {
            Parking parking = new Parking();
            parking.parkingId = getLong(cursor, "ParkingId");
            parking.name = getString(cursor, "ParkingName");
            parking.description = getString(cursor, "ParkingDescription");
            parking.generalLocation = getString(cursor, "GeneralLocation");
            parking.lat = getDouble(cursor, "Lat");
            parking.longitude = getDouble(cursor, "Long");
            parking.isActive = getBoolean(cursor, "IsActive");
            parking.totalSpaces = getLong(cursor, "NoOfParkingSpaces");
            parking.availableSpaces = getLong(cursor, "AvailableNoOfParkingSpaces");
            parking.isAda = getBoolean(cursor, "IsADA");
            parking.status = getString(cursor, "ParkingStatus");
            parking.typeId = getLong(cursor, "ParkingTypeId");

            return parking;
        }

        @Override
        public final String getTableName() {
            return "Parking";
        }


        /**
         * Registers one parser per column, keyed by its own column name: ids and counts as long,
         * coordinates as double, flags as boolean, text as string.
         */
        protected ParkingSchema() {
            registerParser("ParkingId", new LongParser("ParkingId"));
            registerParser("ParkingName", new StringParser("ParkingName"));
            registerParser("ParkingDescription", new StringParser("ParkingDescription"));
            registerParser("GeneralLocation", new StringParser("GeneralLocation"));
            registerParser("Lat", new DoubleParser("Lat"));
            registerParser("Long", new DoubleParser("Long"));
            registerParser("IsActive", new BooleanParser("IsActive"));
            registerParser("NoOfParkingSpaces", new LongParser("NoOfParkingSpaces"));
            registerParser("AvailableNoOfParkingSpaces", new LongParser("AvailableNoOfParkingSpaces"));
            registerParser("IsADA", new BooleanParser("IsADA"));
            registerParser("ParkingStatus", new StringParser("ParkingStatus"));
            registerParser("ParkingTypeId", new LongParser("ParkingTypeId"));
        }

        @Override
        public final String getCreateTableSql() {
            // These column names are the ones fromCursor reads back by name, so renaming one here
            // needs the same change there.
            return "CREATE TABLE IF NOT EXISTS " + "Parking" + "("
                    + "ParkingId INTEGER PRIMARY KEY,"
                    + "ParkingName TEXT,"
                    + "ParkingDescription TEXT,"
                    + "GeneralLocation TEXT,"
                    + "Lat REAL,"
                    + "Long REAL,"
                    + "IsActive INTEGER,"
                    + "NoOfParkingSpaces INTEGER,"
                    + "AvailableNoOfParkingSpaces INTEGER,"
                    + "IsADA INTEGER,"
                    + "ParkingStatus STRING,"
                    + "ParkingTypeId INTEGER"
                    + ")";
        }
    }
}
