/*
 * Maps rows of the Filters table onto Filter objects. FilterSchema supplies the table name, the
 * FilterId id column and the CREATE TABLE statement, and registers column parsers in its
 * constructor. Its fromCursor reads all fourteen columns of the cursor's current row into private
 * fields. The only other public members are getItemId and getModelType, which report FilterId and
 * FILTERS.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Filter extends Model {

    /**
     * Shared reader; with the private constructor, its fromCursor is the only code shown that
     * creates Filter instances.
     */
    public static final ModelReader SCHEMA = new FilterSchema();

    private String sellerProductId;
    private int availableEndDate;
    private boolean isAvailable;
    private String filterPrice;
    private String filterName;
    private int sampleImageHeight;
    private int filterId;
    /**
     * Holds the ColorOverlays text column as stored; rows of the separate ColorOverlays table also
     * carry a FilterId value.
     */
    private String colorOverlays;
    private int sampleImageWidth;
    private String filterDescription;
    private String sampleImageUrl;
    private int availableStartDate;
    private String imageOverlays;
    private int jsonArrayIndexColumn;

    private Filter() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.FILTERS;
    }

    @Override
    public final long getItemId() {
        // The int field is widened to long; it comes from the FilterId INTEGER PRIMARY KEY column.
        return filterId;
    }

    private static final class FilterSchema extends ModelReader {

        /**
         * Pairs column names with parsers that follow the types in getCreateTableSql: LongParser
         * for INTEGER columns, StringParser for TEXT, DoubleParser for the REAL FilterPrice and
         * BooleanParser for the INTEGER IsAvailable.
         */
        private FilterSchema() {
            registerParser("FilterId", new LongParser("FilterId"));
            registerParser("FilterName", new StringParser("FilterName"));
            registerParser("FilterDescription", new StringParser("FilterDescription"));
            registerParser("FilterSampleImageUrl", new StringParser("FilterSampleImageUrl"));
            registerParser("SellerProductId", new StringParser("SellerProductId"));
            registerParser("AvailableEndDate", new LongParser("AvailableEndDate"));
            registerParser("IsAvailable", new BooleanParser("IsAvailable"));
            registerParser("FilterPrice", new DoubleParser("FilterPrice"));
            registerParser("FilterName", new StringParser("FilterName"));
            registerParser("FilterSampleImageHeight", new LongParser("FilterSampleImageHeight"));
            registerParser("FilterId", new LongParser("FilterId"));
            registerParser("FilterSampleImageWidth", new LongParser("FilterSampleImageWidth"));
            registerParser("FilterDescription", new StringParser("FilterDescription"));
            registerParser("FilterSampleImageUrl", new StringParser("FilterSampleImageUrl"));
            registerParser("AvailableStartDate", new LongParser("AvailableStartDate"));
            registerParser("JsonArrayIndexColumn", new LongParser("JsonArrayIndexColumn"));
        }

        @Override
        public String getIdColumn() {
            return "FilterId";
        }

        @Override
        public String getCreateTableSql() {
            // FilterId is the primary key named by getIdColumn; ColorOverlays and ImageOverlays
            // are TEXT columns, not links enforced by the database.
            return "CREATE TABLE IF NOT EXISTS Filters (SellerProductId TEXT, AvailableEndDate INTEGER, IsAvailable INTEGER, FilterPrice REAL, FilterName TEXT, FilterSampleImageHeight INTEGER, FilterId INTEGER PRIMARY KEY, ColorOverlays TEXT, FilterSampleImageWidth INTEGER, FilterDescription TEXT, FilterSampleImageUrl TEXT, AvailableStartDate INTEGER, ImageOverlays TEXT, JsonArrayIndexColumn INTEGER)";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FILTERS;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("Filters");
        }

        @Override
        public String getTableName() {
            return "Filters";
        }

        @Override
        public Model fromCursor(Cursor c) {

            Filter model = new Filter();

            model.sellerProductId = getString(c, "SellerProductId");
            // AvailableStartDate and AvailableEndDate are INTEGER columns kept in int fields.
            model.availableEndDate = getInt(c, "AvailableEndDate");
            // IsAvailable is stored as INTEGER and read through getBoolean.
            model.isAvailable = getBoolean(c, "IsAvailable");
            model.filterPrice = getString(c, "FilterPrice");
            model.filterName = getString(c, "FilterName");
            model.sampleImageHeight = getInt(c, "FilterSampleImageHeight");
            model.filterId = getInt(c, "FilterId");
            model.colorOverlays = getString(c, "ColorOverlays");
            model.sampleImageWidth = getInt(c, "FilterSampleImageWidth");
            model.filterDescription = getString(c, "FilterDescription");
            model.sampleImageUrl = getString(c, "FilterSampleImageUrl");
            model.availableStartDate = getInt(c, "AvailableStartDate");
            // Both overlay columns are kept as raw text; nothing here turns them into ColorOverlay
            // or ImageOverlay models.
            model.imageOverlays = getString(c, "ImageOverlays");
            model.jsonArrayIndexColumn = getInt(c, "JsonArrayIndexColumn");

            return model;

        }
    }

}
