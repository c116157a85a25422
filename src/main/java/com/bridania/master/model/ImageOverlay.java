/*
 * Maps rows of the ImageOverlays table onto ImageOverlay objects. The nested schema supplies the
 * table name, the FilterOverlayId id column and a CREATE TABLE statement for nine columns, and it
 * pairs each column with a typed parser. Its fromCursor builds the model from the cursor's current
 * row.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

/**
 * Image overlay row; FilterId and FilterOverlayId are kept on the model, and FilterOverlayId serves as the item id.
 */
public final class ImageOverlay extends Model {

    /**
     * Shared reader; with the private constructor, its fromCursor is the only code shown that
     * creates ImageOverlay instances.
     */
    public static final ModelReader SCHEMA = new ImageOverlaySchema();

    private long filterId;

    private long filterOverlayId;

    private ImageOverlay() {

    }

    @Override
    public final long getItemId() {
        // Returns the FilterOverlayId primary key, the same column getIdColumn names.
        return filterOverlayId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.IMAGE_OVERLAYS;
    }

    private static final class ImageOverlaySchema extends ModelReader {

        @Override
        public String getIdColumn() {
            return "FilterOverlayId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.IMAGE_OVERLAYS;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("ImageOverlays");
        }

        @Override
        public String getCreateTableSql() {
            // FilterOverlayId is the primary key; A is REAL with a DoubleParser, IsUseSource is
            // INTEGER with a BooleanParser, ImageOverlayUrl is TEXT, and the remaining columns are
            // INTEGER with a LongParser.
            return "CREATE TABLE IF NOT EXISTS ImageOverlays (IsUseSource INTEGER, BlendModeId INTEGER, FilterId INTEGER, OrderNum INTEGER, FilterOverlayId INTEGER PRIMARY KEY, A REAL, ImageOverlayUrl TEXT, Height INTEGER, Width INTEGER)";
        }

        @Override
        public String getTableName() {
            return "ImageOverlays";
        }

        private ImageOverlaySchema() {
            registerParser("IsUseSource", new BooleanParser("IsUseSource"));
            registerParser("BlendModeId", new LongParser("BlendModeId"));
            registerParser("OrderNum", new LongParser("OrderNum"));
            registerParser("FilterId", new LongParser("FilterId"));
            registerParser("FilterOverlayId", new LongParser("FilterOverlayId"));
            registerParser("A", new DoubleParser("A"));
            registerParser("ImageOverlayUrl", new StringParser("ImageOverlayUrl"));
            registerParser("Height", new LongParser("Height"));
            registerParser("Width", new LongParser("Width"));
        }

        @Override
        public Model fromCursor(Cursor c) {
            ImageOverlay model = new ImageOverlay();

            // Both ids are read by column name from the cursor's current row, so the cursor must
            // be positioned on a row of this table.
            model.filterId = getLong(c, "FilterId");
            model.filterOverlayId = getLong(c, "FilterOverlayId");

            return model;
        }
    }

}
