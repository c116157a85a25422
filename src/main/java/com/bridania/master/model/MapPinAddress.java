/*
 * Maps rows of the MapPinAddress table onto MapPinAddress objects whose fields are all public.
 * MapPinAddressSchema builds the CREATE TABLE statement piece by piece and registers a parser for
 * each of its twelve columns. Its fromCursor copies every column of the cursor's current row into
 * the model, and getItemId then reports AddressId. The class declares no constructor, so unlike
 * the other models here its implicit public one lets any code create instances.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class MapPinAddress extends Model {

    public static final ModelReader SCHEMA = new MapPinAddressSchema();
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String zip;
    public String stateAbbr;
    public String addressName;
    public boolean isRemoved;
    public long addressId;
    public long mapPinId;
    public double lat;
    /**
     * Filled from the column named Long, so the field name and the column name differ.
     */
    public double lng;
    public static Long sharedId;

    @Override
    public final long getItemId() {
        return this.addressId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ADDRESS;
    }

    private static final class MapPinAddressSchema extends ModelReader {
        @Override
        public String getIdColumn() {
            return "AddressId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ADDRESS;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("MapPinAddress");
        }

        @Override
        public String getCreateTableSql() {
            // Each appended piece ends in a comma except the last, which closes the column list; a
            // new column must go in as a comma-terminated piece before IsRemoved, with a matching
            // parser and fromCursor read.
            StringBuilder s = new StringBuilder();

            s.append("CREATE TABLE IF NOT EXISTS MapPinAddress(");
            s.append("AddressId INTEGER PRIMARY KEY,");
            s.append("MapPinId INTEGER,");
            s.append("AddressName TEXT,");
            s.append("Address1 TEXT,");
            s.append("Address2 TEXT,");
            s.append("Address3 TEXT,");
            s.append("City TEXT,");
            s.append("Zip TEXT,");
            s.append("StateAbbr TEXT,");
            s.append("Lat REAL,");
            s.append("Long REAL,");
            s.append("IsRemoved INTEGER)");

            return s.toString();
        }

        @Override
        public String getTableName() {
            return "MapPinAddress";
        }

        /**
         * Parsers follow the types in getCreateTableSql: LongParser for the two INTEGER ids,
         * StringParser for TEXT, DoubleParser for the REAL Lat and Long, and BooleanParser for the
         * INTEGER IsRemoved.
         */
        public MapPinAddressSchema() {
            registerParser("AddressId", new LongParser("AddressId"));
            registerParser("MapPinId", new LongParser("MapPinId"));
            registerParser("AddressName", new StringParser("AddressName"));
            registerParser("Address1", new StringParser("Address1"));
            registerParser("Address2", new StringParser("Address2"));
            registerParser("Address3", new StringParser("Address3"));
            registerParser("City", new StringParser("City"));
            registerParser("Zip", new StringParser("Zip"));
            registerParser("StateAbbr", new StringParser("StateAbbr"));
            registerParser("Lat", new DoubleParser("Lat"));
            registerParser("Long", new DoubleParser("Long"));
            registerParser("IsRemoved", new BooleanParser("IsRemoved"));
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            MapPinAddress model = new MapPinAddress();

            // Every value is looked up by column name on the cursor's current row, so the cursor
            // must already be positioned on a row.
            model.addressId = getLong(cursor, "AddressId");
            model.mapPinId = getLong(cursor, "MapPinId");
            model.addressName = getString(cursor, "AddressName");
            model.address1 = getString(cursor, "Address1");
            model.address2 = getString(cursor, "Address2");
            model.address3 = getString(cursor, "Address3");
            model.city = getString(cursor, "City");
            model.zip = getString(cursor, "Zip");
            model.stateAbbr = getString(cursor, "StateAbbr");
            model.lat = getDouble(cursor, "Lat");
            // The lookup uses the SQL column name Long rather than the field name lng.
            model.lng = getDouble(cursor, "Long");
            model.isRemoved = getBoolean(cursor, "IsRemoved");

            return model;
        }
    }

}
