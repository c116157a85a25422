/*
 * Turns one streamed JSON object into a ContentValues row by looking up a FieldParser for each
 * field name, and writes nested overlay and address objects straight into their own tables as it
 * meets them. Subclasses describe one table (name, id column, create SQL, cursor mapping) and
 * register their parsers; every reader gets an IsRemoved parser from the constructor. In
 * readValues, nested objects are parsed by the reader that readerFor returns and stored through
 * saveRow, which inserts, updates or deletes by id and the IsRemoved flag. Static ids on
 * MapPinAddress and StageAddress carry a parent's id into its nested address row. The static
 * cursor helpers read one column by name and either throw or fall back to a default.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * A loader class for reading model data.
 */
public abstract class ModelReader {
	private static final String TAG = ModelReader.class.getSimpleName();

	/**
	 * Keyed by exact JSON field name; readValues looks fields up here, and a name with no entry is
	 * skipped.
	 */
	protected final Map<String, FieldParser> parsers = new HashMap<String, FieldParser>();
	/**
	 * Registration order with duplicates left out; only registerParser writes it.
	 */
	private final ArrayList<String> fieldNames = new ArrayList<String>();

	/**
	 * Every subclass reaches this through the protected no-argument constructor, so each reader
	 * parses IsRemoved, which saveRow later reads and strips.
	 */
	private ModelReader(boolean b) {
		registerParser("IsRemoved", new BooleanParser("IsRemoved"));
	}

	protected ModelReader() {
		this(true);
	}

	/**
	 * readValues calls this on its modelReader argument for ImageOverlays, ColorOverlays,
	 * MapPinAddress and Address, so a reader whose JSON holds those fields must return a reader
	 * here; the exception thrown here is wrapped by readValues into a RuntimeException.
	 */
	public ModelReader readerFor(String fieldName) {
		throw new UnsupportedOperationException();
	}

	public Model loadModel(Model.ModelType type, long id) {
		throw new UnsupportedOperationException();
	}

	public abstract String getTableName();

	public abstract Model.ModelType getModelType();

	public abstract String getIdColumn();

	public abstract String getCreateTableSql();

	public abstract Model fromCursor(Cursor cursor);

	public abstract Collection<String> getColumnNames();

	/**
	 * Only CursorIndexOutOfBoundsException is logged and rethrown as RuntimeException; any other
	 * exception from the cursor passes through unchanged.
	 */
	protected static String getString(Cursor cursor, String fieldName) {
		try {
			return cursor.getString(cursor.getColumnIndex(fieldName));
		} catch (CursorIndexOutOfBoundsException e) {
			Log.e(TAG, "Error reading string name: " + fieldName, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Any exception, including the RuntimeException from getString, yields null, so null means
	 * either a SQL NULL or a failed read.
	 */
	protected static String getStringOrNull(Cursor cursor, String fieldName) {
		String tmp = null;
		try {
			tmp = getString(cursor, fieldName);
		} catch (Exception e) {
			//do nothing
		}
		return tmp;
	}
	
	protected static float getFloat(Cursor cursor, String fieldName) {
		try {
			return cursor.getFloat(cursor.getColumnIndex(fieldName));
		} catch (CursorIndexOutOfBoundsException e) {
			Log.e(TAG, "Error reading long name: " + fieldName, e);
			throw new RuntimeException(e);
		}
	}

	protected static long getLong(Cursor cursor, String fieldName) {
		try {
			return cursor.getLong(cursor.getColumnIndex(fieldName));
		} catch (CursorIndexOutOfBoundsException e) {
			Log.e(TAG, "Error reading long name: " + fieldName, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Booleans are stored as integers; 0 and 1 map to false and true, any other value such as 2
	 * throws, and that exception is not caught by the handler below.
	 */
	protected static boolean getBoolean(Cursor cursor, String fieldName) {
		try {
			int ret = cursor.getInt(cursor.getColumnIndex(fieldName));

			switch (ret) {
			case 0:
				return false;
			case 1:
				return true;
			default:
				throw new RuntimeException("boolean can only be 0 or 1");
			}
		} catch (CursorIndexOutOfBoundsException e) {
			Log.e(TAG, "Error reading boolean name: " + fieldName, e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * A failed read or an out-of-range value such as 2 both give false.
	 */
	protected static boolean getBooleanOrFalse(Cursor cursor, String fieldName) {
		boolean b = false;
		try {
			b = getBoolean(cursor, fieldName);
		} catch (Exception e) {
		}
		return b;
	}

	protected static double getDouble(Cursor cursor, String fieldName) {
		try {
			return cursor.getDouble(cursor.getColumnIndex(fieldName));
		} catch (CursorIndexOutOfBoundsException e) {
			Log.e(TAG, "Error reading double name: " + fieldName, e);
			throw new RuntimeException(e);
		}
	}

	protected static int getInt(Cursor cursor, String fieldName) {
		try {
			return cursor.getInt(cursor.getColumnIndex(fieldName));
		} catch (CursorIndexOutOfBoundsException e) {
			Log.e(TAG, "Error reading integer name: " + fieldName, e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * A failed read gives 0, the same as a stored 0.
	 */
	protected static int getIntOrZero(Cursor cursor, String fieldName) {
		int tmp = 0;
		try {
			tmp = getInt(cursor, fieldName);
		} catch (Exception e) {
			//do nothing
		}
		return tmp;
	}
	
	private static void saveRow(String tableName, String idColumName, ContentValues row, Database database) {
		boolean isRemoved;
		
		// Overlay and TimelineFriends rows are never treated as removed; rows of every other table
		// must hold IsRemoved, because the Boolean is unboxed.
		if (				
				tableName.equals("ImageOverlays") ||
						tableName.equals("ColorOverlays")
			) {
			isRemoved = false;
		} else if ( !tableName.equals("TimelineFriends")) {
			isRemoved = row.getAsBoolean("IsRemoved");
		} else {
			isRemoved = false;
		}

		boolean remove = isRemoved ? true : false;

		// Stripped so the flag is not written as a column by the update or insert below.
		row.remove("IsRemoved");
		
		// The row must hold the id column, since the Long is unboxed.
		long id = row.getAsLong(idColumName);
		String where = idColumName + "= ?";
		Cursor cursor = database.rawQueryWithArgs("SELECT * FROM " + tableName + " WHERE " + where,
				new String[] { String.valueOf(id) });
		boolean exists;
		try {
			// The cursor is closed in finally even if moveToFirst throws.
			exists = cursor.moveToFirst();
		} finally {
			cursor.close();
		}
		// Existing and removed deletes, existing and kept updates, missing and kept inserts,
		// missing and removed does nothing.
		if (exists) {
			if (remove) {
				database.deleteRowsWithArgs(tableName, where, new String[] { String.valueOf(id) });
			} else {
				database.updateRows(tableName, row, idColumName + "=" + id);
			}
		} else if (!remove) {
			database.insertRow(tableName, row);
		}
	}

	/**
	 * Stores a string array as JSON text, for example ["a","b"] becomes the column text ["a","b"],
	 * and a JSON null becomes the empty array "[]".
	 */
	public static final class JsonArrayParser implements FieldParser {
		private final String columnName;

		public JsonArrayParser(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public final void parseInto(JsonReader reader, ContentValues dest) throws IOException {
			final JSONArray jsonArray = new JSONArray();
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				reader.beginArray();
				while (reader.hasNext()) {
					jsonArray.put(reader.nextString());
				}
				reader.endArray();
			}
			dest.put(columnName, jsonArray.toString());
		}
	}

	public static final class StringParser implements FieldParser {

		private final String columnName;

		public StringParser(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public final void parseInto(JsonReader reader, ContentValues dest) throws IOException {
			// A null token is consumed with nextNull and stored as a SQL NULL.
			final String val = (reader.peek() == JsonToken.NULL) ? null : reader.nextString();
			if (null == val) {
				reader.nextNull();
			}
			dest.put(columnName, val);
		}
	}

	public static final class LongParser implements FieldParser {
		private final String columnName;

		public LongParser(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public final void parseInto(JsonReader reader, ContentValues dest) throws IOException {
			final long val;
			// A JSON null is stored as 0, not as NULL.
			if (reader.peek() == JsonToken.NULL) {
				val = 0;
				reader.nextNull();
			} else {
				val = reader.nextLong();
			}
			dest.put(columnName, val);
		}
	}

	public static final class BooleanParser implements FieldParser {
		private final String columnName;

		public BooleanParser(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public final void parseInto(JsonReader reader, ContentValues dest) throws IOException {
			final boolean val;
			// A JSON null is stored as false, so a null IsRemoved keeps the row.
			if (reader.peek() == JsonToken.NULL) {
				val = false;
				reader.nextNull();
			} else {
				val = reader.nextBoolean();
			}
			dest.put(columnName, val);
		}
	}

	public static final class DoubleParser implements FieldParser {
		private final String columnName;

		public DoubleParser(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public final void parseInto(JsonReader reader, ContentValues dest) throws IOException {
			final double val;
			if (reader.peek() == JsonToken.NULL) {
				val = 0.0;
				reader.nextNull();
			} else {
				val = reader.nextDouble();
			}
			dest.put(columnName, val);
		}
	}

	/**
	 * Stores the number as text through Double.toString, so 3 becomes "3.0" and 12.5 becomes
	 * "12.5"; null becomes "0".
	 */
	public static final class DoubleStringParser implements FieldParser {
		private final String columnName;

		public DoubleStringParser(String columnName) {
			this.columnName = columnName;
		}

		@Override
		public final void parseInto(JsonReader reader, ContentValues dest) throws IOException {
			final String val;
			if (reader.peek() == JsonToken.NULL) {
				val = "0";
				reader.nextNull();
			} else {
				val = Double.toString(reader.nextDouble());
			}
			dest.put(columnName, val);
		}
	}

	/**
	 * Read through a json data stream.
	 * Note that this allows the same field to be parsed multiple times.
	 */
	public ContentValues readValues(JsonReader reader, final ModelReader modelReader,
			Database database) throws IOException {
		final Set<String> unknownFieldNames = new HashSet<String>();
		final ContentValues destinationRow = new ContentValues();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				final String fieldName = reader.nextName();
				// Each array element is parsed by the field's own reader and saved at once to the
				// table of the same name keyed by FilterOverlayId; nothing from it goes into the
				// returned row.
				if (fieldName.equals("ImageOverlays")
						|| fieldName.equals("ColorOverlays")
						) {
					reader.beginArray();
					while (reader.hasNext()) {
						saveRow(fieldName, "FilterOverlayId", modelReader.readerFor(fieldName)
								.readValues(reader, modelReader, database), database);
					}
					reader.endArray();
				} else if (fieldName.equals("MapPinAddress")) {
					JsonToken fieldType = reader.peek();
					// The value must be null or an object; any other token is left unread, so the
					// following nextName throws and the whole parse fails.
					if ((fieldType == null) || "null".equalsIgnoreCase(fieldType.name())) {
						reader.skipValue();
					} else {
						if (fieldType == JsonToken.BEGIN_OBJECT) {
							ContentValues mapPinAddress = modelReader.readerFor(fieldName).readValues(reader, modelReader, database);
							
							// sharedId is set at 377 while a POI schema reader parses MapPinId, so
							// MapPinId must come before MapPinAddress in the object, otherwise the
							// id left by an earlier parse is used.
							if (MapPinAddress.sharedId != null) {
								mapPinAddress.put("MapPinId", MapPinAddress.sharedId);
							}
							saveRow("MapPinAddress", "AddressId",mapPinAddress, database);
						}
					}
				} else if (fieldName.equals("Address")) {
					JsonToken fieldType = reader.peek();
					if ((fieldType == null) || "null".equalsIgnoreCase(fieldType.name())) {
						reader.skipValue();
					} else {
						if (fieldType == JsonToken.BEGIN_OBJECT) {
							ContentValues address = modelReader.readerFor(fieldName).readValues(reader, modelReader, database);
							
							// Set at 380 from StageId by a Stage schema reader, with the same rule
							// that StageId must come before Address in the object.
							if (StageAddress.cachedId != null) {
								address.put("StageId", StageAddress.cachedId);
							}
							
							saveRow("Address", "AddressId", address, database);
						}
					}
				} else {
					// Ordinary fields use this reader's own parsers, while nested fields above use
					// modelReader.readerFor.
					final FieldParser fieldParser = parsers.get(fieldName);
					if (null == fieldParser) {
						unknownFieldNames.add(fieldName);
						reader.skipValue();
					} else {
						// A parser failure is logged and parsing goes on with the next field name,
						// leaving that field out of the row.
						try {
							fieldParser.parseInto(reader, destinationRow);
							
							// this is the reader parsing the outer object, so these ids come from
							// the parent and feed its nested address rows.
							if (this instanceof POI.POISchema && fieldName.equalsIgnoreCase("MapPinId")) {
								MapPinAddress.sharedId = destinationRow.getAsLong("MapPinId");
							}
							else if (this instanceof Stage.StageSchema && fieldName.equalsIgnoreCase("StageId")) {
								StageAddress.cachedId = destinationRow.getAsLong("StageId");
							}
						} catch (Exception e) {
							Log.e(TAG, "Model " + fieldName, e);
							e.printStackTrace();
						}
					}
				}

			}

			if (!unknownFieldNames.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				sb.append("Unknown field names: ");
				for (String fieldName : unknownFieldNames) {
					sb.append(fieldName).append(" ");
				}
			}
			reader.endObject();
		} catch (Exception e) {
			Log.e(TAG, "Error parsing model: " + modelReader.getClass().getSimpleName(), e);
			throw new RuntimeException(e);
		}
		return destinationRow;
	}

	/**
	 * An implementation must consume exactly one value, null included, so the reader stays placed
	 * before the next field name.
	 */
	public interface FieldParser {
		public void parseInto(JsonReader reader, ContentValues dest) throws IOException;
	}

	/**
	 * A later parser for the same name replaces the earlier one and logs an error, while the name
	 * keeps its first place in fieldNames.
	 */
	public final void registerParser(String fieldName, FieldParser parser) {
		if (!fieldNames.contains(fieldName)) {
			fieldNames.add(fieldName);
		}
		if (null != parsers.put(fieldName, parser)) {
			Log.e(TAG, "Multiple parsers registered for field name: " + fieldName);
		}
	}
}
