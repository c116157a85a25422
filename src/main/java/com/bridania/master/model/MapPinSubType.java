/*
 * Maps rows of the MapPinSubType table into MapPinSubType models; each row links a map pin id to a
 * sub type id and carries a removal flag. The reader class is private and exposed only through the
 * static table field typed as ModelReader. Outside code therefore uses just the base reader
 * methods: table and id column names, the CREATE TABLE text and fromCursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class MapPinSubType extends Model {

    public static final ModelReader table = new MapPinSubTypeTable();

    /**
     * Read with getBoolean from the IsRemoved column, which the schema declares as BOOLEAN; SQLite
     * stores such values with numeric affinity.
     */
    private boolean isRemoved;
    private long mapPinId;
    private long mapPinSubTypeId;
    private long subTypeId;

    private MapPinSubType() {
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_SUB_TYPE;
    }

    @Override
    public final long getItemId() {
        // Returns the MapPinSubTypeId primary key.
        return mapPinSubTypeId;
    }

    private static final class MapPinSubTypeTable extends ModelReader {
        private MapPinSubTypeTable() {
            registerParser("MapPinSubTypeId", new LongParser("MapPinSubTypeId"));
            registerParser("MapPinId", new LongParser("MapPinId"));
            registerParser("SubTypeId", new LongParser("SubTypeId"));
            registerParser("IsRemoved", new BooleanParser("IsRemoved"));
        }

        @Override
        public final String getTableName() {
            return "MapPinSubType";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_SUB_TYPE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("MapPinSubTypes");
        }

        /**
         * Returns the CREATE TABLE statement.
         */
        @Override
        public final String getCreateTableSql() {
            // IF NOT EXISTS leaves an existing table as it is, so schema edits here only take
            // effect on new databases.
            return "CREATE TABLE IF NOT EXISTS MapPinSubType" +
                    "(MapPinSubTypeId INTEGER PRIMARY KEY" +
                    ",MapPinId INTEGER" +
                    ",SubTypeId INTEGER" +
                    ",IsRemoved BOOLEAN" +
                    ")";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            // Each read below mirrors one column of the CREATE TABLE text above; keep the two in
            // step when adding a column.
            MapPinSubType pinSubType = new MapPinSubType();
            pinSubType.mapPinSubTypeId = getLong(c, "MapPinSubTypeId");
            pinSubType.mapPinId = getLong(c, "MapPinId");
            pinSubType.subTypeId = getLong(c, "SubTypeId");
            pinSubType.isRemoved = getBoolean(c, "IsRemoved");
            return pinSubType;
        }

        @Override
        public final String getIdColumn() {
            return "MapPinSubTypeId";
        }
    }
}
