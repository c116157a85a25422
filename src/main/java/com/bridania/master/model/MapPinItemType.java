/*
 * Maps rows of the MapPinItemType table, each linking a map pin item id to a sub type id, into
 * MapPinItemType models. The static table reader registers three LongParsers and supplies the
 * CREATE TABLE text and id column. It builds models in fromCursor, which is the only code that
 * creates them, since the constructor is private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

/**
 * Keeps the sub type of a map pin item.
 */
public final class MapPinItemType extends Model {

    public static final MapPinItemTypeTable table = new MapPinItemTypeTable();

    /**
     * Filled from the MapPinItemId column in fromCursor, so it holds an item id.
     */
    private long mapPinId;
    private long mapPinItemTypeId;
    private long subTypeId;

    private MapPinItemType() {
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM_TYPE;
    }

    @Override
    public final long getItemId() {
        // Returns the MapPinItemTypeId primary key.
        return mapPinItemTypeId;
    }

    public static final class MapPinItemTypeTable extends ModelReader {
        private MapPinItemTypeTable() {
            registerParser("MapPinItemTypeId", new LongParser("MapPinItemTypeId"));
            registerParser("MapPinItemId", new LongParser("MapPinItemId"));
            registerParser("SubTypeId", new LongParser("SubTypeId"));
        }

        @Override
        public final String getTableName() {
            return "MapPinItemType";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM_TYPE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("MapPinItemTypes");
        }

        /**
         * Returns the CREATE TABLE statement.
         */
        @Override
        public final String getCreateTableSql() {
            // IF NOT EXISTS means editing the columns here does not change a table that already
            // exists.
            return "CREATE TABLE IF NOT EXISTS MapPinItemType" +
                    "(MapPinItemTypeId INTEGER PRIMARY KEY" +
                    ",MapPinItemId INTEGER" +
                    ",SubTypeId INTEGER" +
                    ")";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            // Reads the same three columns the constructor registers parsers for; keep the two
            // lists in step when adding a column.
            MapPinItemType pinItemTypeItem = new MapPinItemType();
            pinItemTypeItem.mapPinItemTypeId = getLong(c, "MapPinItemTypeId");
            pinItemTypeItem.mapPinId = getLong(c, "MapPinItemId");
            pinItemTypeItem.subTypeId = getLong(c, "SubTypeId");
            return pinItemTypeItem;
        }

        @Override
        public final String getIdColumn() {
            return "MapPinItemTypeId";
        }
    }
}
