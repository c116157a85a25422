/*
 * Maps rows of the Address table to StageAddress objects and formats their parts for display.
 * AddressSchema provides the create statement, the id column, parsers keyed by the column names,
 * and fromCursor, which fills every field from one cursor row. AddressId is both the primary key
 * and the model's item id, while StageId refers to a stage. The two format methods build strings
 * from the nullable text fields and never touch the database.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

/**
 * Stage address data model
 */
public final class StageAddress extends Model {

	/**
	 * Address table schema
	 */
	public static final class AddressSchema extends ModelReader {
		/**
		 * Each parser key equals its column name, Lat and Long included, unlike Stage's schema,
		 * which maps those keys to longer column names.
		 */
		public AddressSchema() {
			registerParser("StageId", new LongParser("StageId"));
			registerParser("AddressId", new LongParser("AddressId"));
			registerParser("AddressName", new StringParser("AddressName"));
			registerParser("Address1", new StringParser("Address1"));
			registerParser("Address2", new StringParser("Address2"));
			registerParser("Address3", new StringParser("Address3"));
			registerParser("City", new StringParser("City"));
			registerParser("Zip", new StringParser("Zip"));
			registerParser("StateId", new LongParser("StateId"));
			registerParser("StateAbbr", new StringParser("StateAbbr"));
			registerParser("StateName", new StringParser("StateName"));
			registerParser("CountryId", new LongParser("CountryId"));
			registerParser("CountryAbbr", new StringParser("CountryAbbr"));
			registerParser("CountryName", new StringParser("CountryName"));
			registerParser("Lat", new DoubleParser("Lat"));
			registerParser("Long", new DoubleParser("Long"));
			registerParser("IsRemoved", new BooleanParser("IsRemoved"));
			registerParser("AddDate", new LongParser("AddDate"));
		}

		@Override
		public final String getTableName() {
			return ADDRESS_TABLE_NAME;
		}

		@Override
		public final Collection<String> getColumnNames() {
			return Arrays.asList(ADDRESS_TABLE_NAME);
		}

		@Override
		public final String getCreateTableSql() {
			final StringBuilder builder = new StringBuilder();
			// Lat and Long are REAL; IsRemoved is stored as INTEGER and read back through
			// getBoolean in fromCursor.
			builder.append("CREATE TABLE IF NOT EXISTS ").append(ADDRESS_TABLE_NAME).append("(");
			builder.append("AddressId INTEGER PRIMARY KEY,");
			builder.append("StageId INTEGER,");
			builder.append("AddressName TEXT,");
			builder.append("Address1 TEXT,");
			builder.append("Address2 TEXT,");
			builder.append("Address3 TEXT,");
			builder.append("City TEXT,");
			builder.append("Zip TEXT,");
			builder.append("StateId INTEGER,");
			builder.append("StateAbbr TEXT,");
			builder.append("StateName TEXT,");
			builder.append("CountryId INTEGER,");
			builder.append("CountryAbbr TEXT,");
			builder.append("CountryName TEXT,");
			builder.append("Lat REAL,");
			builder.append("Long REAL,");
			builder.append("IsRemoved INTEGER,");
			builder.append("AddDate INTEGER,");
			builder.append("ExtraA INTEGER,");
			builder.append("ExtraB INTEGER,");
			builder.append("ExtraC TEXT)");
			return builder.toString();
		}

		@Override
		public final String getIdColumn() {
			return "AddressId";
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.STAGE_ADDRESS;
		}

		@Override
		public final Model fromCursor(Cursor cursor) {
			// Reads all 18 registered columns into the matching fields. There is no try block, so
			// any read that throws reaches the caller.
			final StageAddress stageAddress = new StageAddress();
			stageAddress.stageId = getLong(cursor, "StageId");
			stageAddress.addressId = getLong(cursor, "AddressId");
			stageAddress.addressName = getString(cursor, "AddressName");
			stageAddress.address1 = getString(cursor, "Address1");
			stageAddress.address2 = getString(cursor, "Address2");
			stageAddress.address3 = getString(cursor, "Address3");
			stageAddress.city = getString(cursor, "City");
			stageAddress.zip = getString(cursor, "Zip");
			stageAddress.stateId = getLong(cursor, "StateId");
			stageAddress.stateAbbr = getString(cursor, "StateAbbr");
			stageAddress.stateName = getString(cursor, "StateName");
			stageAddress.countryId = getLong(cursor, "CountryId");
			stageAddress.countryAbbr = getString(cursor, "CountryAbbr");
			stageAddress.countryName = getString(cursor, "CountryName");
			stageAddress.latitude = getDouble(cursor, "Lat");
			stageAddress.longitude = getDouble(cursor, "Long");
			stageAddress.removed = getBoolean(cursor, "IsRemoved");
			stageAddress.addDate = getLong(cursor, "AddDate");
			return stageAddress;
		}
	}

	/**
	 * Table name used for schema creation
	 */
	private static final String ADDRESS_TABLE_NAME = "Address";

	/**
	 * Model Schema Class for parsing db result sets
	 */
	public static final ModelReader SCHEMA = new AddressSchema();

	public static Long cachedId = null;

	public long stageId;
	public long addressId;
	public String addressName;
	public String address1;
	public String address2;
	public String address3;
	public String city;
	public String zip;
	public long stateId;
	public String stateAbbr;
	public String stateName;
	public long countryId;
	public String countryAbbr;
	public String countryName;
	public double latitude;
	public double longitude;
	public boolean removed;
	public long addDate;

	@Override
	public final long getItemId() {
		// The item id is the address key; stageId only refers to a stage.
		return addressId;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.STAGE_ADDRESS;
	}

	/**
	 * The checks are nested: address2 is added only when address1 is present, and address3 only
	 * when address2 is too. ("1 Pier Rd", null, "Unit 4") gives "1 Pier Rd", and all three null
	 * gives "".
	 */
	public final String getStreetAddress() {
		String addressStr = "";
		if (null != this.address1) {
			addressStr = addressStr + this.address1;

			if (null != this.address2) {
				addressStr = addressStr + ", " + this.address2;

				if (null != this.address3) {
					addressStr = addressStr + ", " + this.address3;
				}
			}
		}
		return addressStr;
	}

	/**
	 * Each part is tested on its own, and the separators belong to the state and the zip.
	 * ("Porton", "Lakeshire", "12345") gives "Porton, Lakeshire 12345", while a null city gives ",
	 * Lakeshire 12345".
	 */
	public final String getCityStateZip() {
		String cityStateZip = "";
		if (null != this.city) {
			cityStateZip = cityStateZip + this.city;
		}

		if (null != this.stateName) {
			cityStateZip = cityStateZip + ", " + this.stateName;
		}

		if (null != this.zip) {
			cityStateZip = cityStateZip + " " + this.zip;
		}

		return cityStateZip;
	}
}
