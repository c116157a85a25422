/*
 * Maps rows of the MapPinTypes table into MapPinType models. Each model carries a type's names,
 * flags, category link, and marker and symbol image settings. The private MapPinTypeTable is
 * reachable only through the static table field typed as ModelReader. It registers column parsers,
 * supplies the schema and id column, and builds each model in fromCursor. The display name, marker
 * color, and reviewable and always-visible flags are public fields; the remaining fields are
 * private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class MapPinType extends Model {

    public static final ModelReader table = new MapPinTypeTable();

    public String markerImageColor;
    public String displayName;
    private long mapPinTypeId;
    /**
     * Comes from MapPinTypeName and is kept apart from displayName, which is read from
     * MapPinTypeDisplayName.
     */
    private String mapPinTypeName;
    private boolean isGeneric;
    public boolean isReviewable;
    private boolean isRemoved;
    /**
     * Holds MapPinCategoryId, the same column name that MapPinCategories uses as its primary key.
     */
    private long categoryId;
    public boolean isAlwaysVisible;
    private String markerImageUrl;
    private String symbolImageColor;
    /**
     * The symbol offsets are declared INTEGER in the schema and read as long.
     */
    private long symbolImagePlacementY;
    private long symbolImagePlacementX;
    private String symbolImageUrl;

    private MapPinType() {
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    @Override
    public final long getItemId() {
        // Returns the MapPinTypeId primary key.
        return mapPinTypeId;
    }

    private static final class MapPinTypeTable extends ModelReader {
        /**
         * Each registered key has the same text as the column its parser reads, so keys and
         * columns match one for one.
         */
        private MapPinTypeTable() {
            registerParser("MapPinTypeId", new LongParser("MapPinTypeId"));
            registerParser("MapPinTypeName", new StringParser("MapPinTypeName"));
            registerParser("MapPinTypeDisplayName", new StringParser("MapPinTypeDisplayName"));
            registerParser("IsGeneric", new BooleanParser("IsGeneric"));
            registerParser("IsReviewable", new BooleanParser("IsReviewable"));
            registerParser("MapPinCategoryId", new LongParser("MapPinCategoryId"));
            registerParser("IsAlwaysVisible", new BooleanParser("IsAlwaysVisible"));
            registerParser("MarkerImageColor", new StringParser("MarkerImageColor"));
            registerParser("MarkerImageUrl", new StringParser("MarkerImageUrl"));
            registerParser("SymbolImageColor", new StringParser("SymbolImageColor"));
            registerParser("SymbolImagePlacementX", new LongParser("SymbolImagePlacementX"));
            registerParser("SymbolImagePlacementY", new LongParser("SymbolImagePlacementY"));
            registerParser("SymbolImageUrl", new StringParser("SymbolImageUrl"));
        }

        @Override
        public final String getTableName() {
            return "MapPinTypes";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("MapPinTypes");
        }

        @Override
        public final String getCreateTableSql() {
            // IF NOT EXISTS keeps an existing table unchanged, so columns added or renamed here
            // only appear in newly created databases.
            return "CREATE TABLE IF NOT EXISTS MapPinTypes" +
                    "(MapPinTypeId INTEGER PRIMARY KEY" +
                    ",MapPinTypeName TEXT" +
                    ",MapPinTypeDisplayName TEXT" +
                    ",IsGeneric BOOLEAN" +
                    ",IsRemoved BOOLEAN" +
                    ",IsReviewable BOOLEAN" +
                    ",MapPinCategoryId INTEGER" +
                    ",IsAlwaysVisible BOOLEAN" +
                    ",MapPinTypeImage TEXT" +
                    ",MarkerImageColor TEXT" +
                    ",MarkerImageUrl TEXT" +
                    ",SymbolImageColor TEXT" +
                    ",SymbolImagePlacementX INTEGER" +
                    ",SymbolImagePlacementY INTEGER" +
                    ",SymbolImageUrl TEXT" +
                    ")";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            // Sets each of the class's fourteen fields from the column of matching name, including
            // IsRemoved, which has a schema column.
            MapPinType pinTypeItem = new MapPinType();
            pinTypeItem.mapPinTypeId = getLong(c, "MapPinTypeId");
            pinTypeItem.mapPinTypeName = getString(c, "MapPinTypeName");
            pinTypeItem.displayName = getString(c, "MapPinTypeDisplayName");
            pinTypeItem.isGeneric = getBoolean(c, "IsGeneric");
            pinTypeItem.isRemoved = getBoolean(c, "IsRemoved");
            pinTypeItem.isReviewable = getBoolean(c, "IsReviewable");
            pinTypeItem.categoryId = getLong(c, "MapPinCategoryId");
            pinTypeItem.isAlwaysVisible = getBoolean(c, "IsAlwaysVisible");
            pinTypeItem.markerImageColor = getString(c, "MarkerImageColor");
            pinTypeItem.markerImageUrl = getString(c, "MarkerImageUrl");
            pinTypeItem.symbolImageColor = getString(c, "SymbolImageColor");
            pinTypeItem.symbolImagePlacementX = getLong(c, "SymbolImagePlacementX");
            pinTypeItem.symbolImagePlacementY = getLong(c, "SymbolImagePlacementY");
            pinTypeItem.symbolImageUrl = getString(c, "SymbolImageUrl");
            return pinTypeItem;
        }

        @Override
        public final String getIdColumn() {
            return "MapPinTypeId";
        }
    }
}
