/*
 * Maps rows of the ColorOverlays SQLite table onto ColorOverlay objects. The static SCHEMA reader
 * supplies the table name, the id column and the CREATE TABLE statement, and pairs each column
 * name with a typed parser. Its fromCursor builds a model from the cursor's current row. The model
 * then reports FilterOverlayId as its item id and COLOR_OVERLAYS as its type.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class ColorOverlay extends Model {

    /**
     * Shared reader for this type; because the constructor is private, its fromCursor is the only
     * code shown that creates ColorOverlay instances.
     */
    public static final ModelReader SCHEMA = new ColorOverlaySchema();

    private int blendModeId;
    private int green;
    private int filterId;
    private int orderNum;
    private int filterOverlayId;
    /**
     * Read from the REAL column A, so it is the only double among the otherwise integer channel
     * and id fields.
     */
    private double alpha;
    private int blue;
    private int red;

    private ColorOverlay() {

    }

    @Override
    public final long getItemId() {
        // The int key is widened to long; it comes from the FilterOverlayId primary key named by
        // getIdColumn.
        return filterOverlayId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.COLOR_OVERLAYS;
    }

    private static final class ColorOverlaySchema extends ModelReader {
        @Override
        public String getIdColumn() {
            return "FilterOverlayId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.COLOR_OVERLAYS;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("ColorOverlays");
        }

        @Override
        public String getCreateTableSql() {
            // FilterOverlayId is the INTEGER PRIMARY KEY; A is REAL and gets the DoubleParser
            // registered below, while every other column is INTEGER with a LongParser.
            return "CREATE TABLE IF NOT EXISTS ColorOverlays (BlendModeId INTEGER, G INTEGER, FilterId INTEGER, OrderNum INTEGER, FilterOverlayId INTEGER PRIMARY KEY, A REAL, B INTEGER, R INTEGER)";
        }

        @Override
        public String getTableName() {
            return "ColorOverlays";
        }

        private ColorOverlaySchema() {
            registerParser("BlendModeId", new LongParser("BlendModeId"));
            registerParser("G", new LongParser("G"));
            registerParser("A", new DoubleParser("A"));
            registerParser("B", new LongParser("B"));
            registerParser("R", new LongParser("R"));
            registerParser("OrderNum", new LongParser("OrderNum"));
            registerParser("FilterId", new LongParser("FilterId"));
            registerParser("FilterOverlayId", new LongParser("FilterOverlayId"));
        }

        @Override
        public Model fromCursor(Cursor c) {
            ColorOverlay model = new ColorOverlay();

            // Each value is looked up by column name on the cursor's current row, so the cursor
            // must already be positioned on a row, and these names must match those in
            // getCreateTableSql.
            model.blendModeId = getInt(c, "BlendModeId");
            model.green = getInt(c, "G");
            model.filterId = getInt(c, "FilterId");
            model.orderNum = getInt(c, "OrderNum");
            model.filterOverlayId = getInt(c, "FilterOverlayId");
            model.alpha = getDouble(c,"A");
            model.blue = getInt(c, "B");
            model.red = getInt(c, "R");

            return model;
        }
    }
}
