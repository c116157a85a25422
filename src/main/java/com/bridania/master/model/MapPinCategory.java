/*
 * Maps rows of the MapPinCategories table to MapPinCategory models. The nested MapPinCategoryTable
 * reader is kept in the single static table field. It registers column parsers, builds one model
 * per cursor row in fromCursor, and supplies the CREATE TABLE text and id column. It also offers
 * two static bulk reads: getAll builds models from raw cursor columns, while getAllIds returns
 * only ids ordered by SortOrder. Both bulk reads go through
 * DatabaseManager.getActiveAppDatabase(), so an active app database must be set up before either
 * is called.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class MapPinCategory
extends Model {
    private long categoryId;
    private String categoryName;
    /**
     * Public and writable, unlike the other fields; it stays null when getAll finds no
     * CategoryColor column.
     */
    public String categoryColor;
    /**
     * Left at 0 when getAll finds no SortOrder column in the cursor.
     */
    private int sortOrder;
    public static final MapPinCategoryTable table = new MapPinCategoryTable();

    /**
     * Private, so instances are only created inside this class, by the nested reader.
     */
    private MapPinCategory() {
    }

    @Override
    public final Model.ModelType getModelType() {
        return Model.ModelType.MAP_PIN_CATEGORY;
    }

    @Override
    public final long getItemId() {
        // Returns the MapPinCategoryId primary key read from the row.
        return this.categoryId;
    }

    public static final class MapPinCategoryTable
    extends ModelReader {
        private MapPinCategoryTable() {
            super();
            // A LongParser is registered for the id and SortOrder and a StringParser for the name
            // and color, each keyed by its column name.
            this.registerParser("MapPinCategoryId", new ModelReader.LongParser("MapPinCategoryId"));
            this.registerParser("SortOrder", new ModelReader.LongParser("SortOrder"));
            this.registerParser("MapPinCategoryName", new ModelReader.StringParser("MapPinCategoryName"));
            this.registerParser("CategoryColor", new ModelReader.StringParser("CategoryColor"));
        }

        @Override
        public final Model fromCursor(Cursor cursor) {
            // Reads the same four columns as getAll, but through the ModelReader helpers instead
            // of raw column indexes.
            MapPinCategory mapPinCategory = new MapPinCategory();
            mapPinCategory.categoryId = this.getLong(cursor, "MapPinCategoryId");
            mapPinCategory.categoryName = this.getString(cursor, "MapPinCategoryName");
            mapPinCategory.sortOrder = this.getIntOrZero(cursor, "SortOrder");
            mapPinCategory.categoryColor = this.getStringOrNull(cursor, "CategoryColor");
            return mapPinCategory;
        }

        /**
         * MapPinCategoryId and MapPinCategoryName must be present, because getColumnIndexOrThrow
         * throws IllegalArgumentException otherwise; SortOrder and CategoryColor are optional.
         * Returns an empty list when the query yields no cursor or no rows.
         */
        public static List<MapPinCategory> getAll() {
            ArrayList<MapPinCategory> categories = new ArrayList<MapPinCategory>();
            Cursor cursor = DatabaseManager.getActiveAppDatabase().queryRows("MapPinCategories", null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MapPinCategory mapPinCategory = new MapPinCategory();
                        mapPinCategory.categoryId = cursor.getLong(cursor.getColumnIndexOrThrow("MapPinCategoryId"));
                        mapPinCategory.categoryName = cursor.getString(cursor.getColumnIndexOrThrow("MapPinCategoryName"));
                        // getColumnIndex returns -1 for a missing column, so an absent SortOrder
                        // leaves the field at 0 instead of failing.
                        int n = cursor.getColumnIndex("SortOrder");
                        if (n != -1) {
                            mapPinCategory.sortOrder = cursor.getInt(n);
                        }
                        // n is reused for the second optional column; an absent CategoryColor
                        // leaves the field null.
                        if ((n = cursor.getColumnIndex("CategoryColor")) != -1) {
                            mapPinCategory.categoryColor = cursor.getString(n);
                        }
                        categories.add(mapPinCategory);
                    }
                }
                finally {
                    // Closing in finally releases the cursor even when a column lookup throws
                    // partway through the loop.
                    cursor.close();
                }
            }
            return categories;
        }

        public static List<Long> getAllIds() {
            // Unlike getAll, this orders by SortOrder; rows that share a SortOrder value come back
            // in no guaranteed order.
            return DatabaseQueries.readIdList(DatabaseManager.getActiveAppDatabase().rawQuery("SELECT MapPinCategoryId FROM MapPinCategories ORDER BY SortOrder"));
        }

        @Override
        public final String getTableName() {
            return "MapPinCategories";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_CATEGORY;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("MapPinCategory");
        }

        /**
         * Returns the CREATE TABLE statement for MapPinCategories.
         */
        @Override
        public final String getCreateTableSql() {
            // IF NOT EXISTS makes this a no-op on an existing table, so columns added here never
            // reach a database that already has the table.
            return "CREATE TABLE IF NOT EXISTS MapPinCategories" + "(MapPinCategoryId INTEGER PRIMARY KEY" + ", SortOrder INTEGER" + ", MapPinCategoryName TEXT" + ", CategoryColor TEXT)";
        }

        @Override
        public final String getIdColumn() {
            return "MapPinCategoryId";
        }
    }
}
