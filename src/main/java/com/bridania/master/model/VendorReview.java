/*
 * Reads reviews of vendors and their menu items from the VendorReviews table and exposes them
 * through RecordInfo and a readable toString. The private constructor leaves the nested reader's
 * fromCursor as the way shown to create one; it copies each column, including the IsDirty flag,
 * into private fields. RecordInfo maps the review time to the timestamp, the rating to the sort
 * order, and the title and text to the two display lines.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class VendorReview extends Model implements RecordInfo {
    public final static ModelReader schema = new VendorReview.VendorReviewTable();

    private long reviewId;
    private long vendorId;
    private long menuItemId;
    /**
     * Held as a long to match the INTEGER ReviewDateTime column.
     */
    private long reviewDateTime;
    private int rating;
    private String title;
    private String reviewText;
    private boolean dirty;

    private VendorReview() {}

    /**
     * Builds "Name: value ; " pairs for every field, so a review with id 7 starts "ReviewId: 7 ;
     * VendorId: "; a null title or text prints as "null".
     */
    @Override
    public String toString() {
        String data = new String();

        data += "ReviewId: " + reviewId + " ; ";
        data += "VendorId: " + vendorId + " ; ";
        data += "ReviewDateTime: " + reviewDateTime + " ; ";
        data += "Rating: " + rating + " ; ";
        data += "Title: " + title + " ; ";
        data += "MenuItemId: " + menuItemId + " ; ";
        data += "ReviewText: " + reviewText + " ; ";
        data += "IsDirty: " + dirty + " ; ";

        return data;
    }

    @Override
    public final long getItemId() {
        return reviewId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }

    private static final class VendorReviewTable extends ModelReader {
        private VendorReviewTable() {
            registerParser("ReviewId", new LongParser("ReviewId"));
            registerParser("VendorId", new LongParser("VendorId"));
            registerParser("MenuItemId", new LongParser("MenuItemId"));
            registerParser("ReviewDateTime", new LongParser("ReviewDateTime"));
            registerParser("Rating", new LongParser("Rating"));
            registerParser("Title", new StringParser("Title"));
            registerParser("ReviewText", new StringParser("ReviewText"));
        }

        @Override
        public final String getIdColumn() {
            return "ReviewId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.VENDOR_REVIEW;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("VendorReviews");
        }

        @Override
        public final String getTableName() {
            return "VendorReviews";
        }

        @Override
        public final String getCreateTableSql() {
            // AUTOINCREMENT keeps SQLite from reusing the ids of deleted reviews, and IsDirty is
            // stored as INTEGER and read back through getBoolean.
            return "CREATE TABLE IF NOT EXISTS VendorReviews(ReviewId INTEGER PRIMARY KEY AUTOINCREMENT,VendorId INTEGER,MenuItemId INTEGER,ReviewDateTime INTEGER,Rating INTEGER,Title TEXT,ReviewText TEXT,IsDirty INTEGER)";
        }

        @Override
        public final Model fromCursor(final Cursor c) {
            VendorReview r = new VendorReview();
            r.reviewId = getLong(c, "ReviewId");
            r.vendorId = getLong(c, "VendorId");
            r.menuItemId = getLong(c, "MenuItemId");
            r.reviewDateTime = getLong(c, "ReviewDateTime");
            r.rating = getInt(c, "Rating");
            r.title = getString(c, "Title");
            r.reviewText = getString(c, "ReviewText");
            r.dirty = getBoolean(c, "IsDirty");
            return r;
        }
    }

    @Override
    public final long getTimestamp() {
        // ReviewDateTime is returned as stored in its INTEGER column, with no unit conversion.
        return reviewDateTime;
    }

    @Override
    public final int getSortOrder() {
        // The rating, read as an int from its INTEGER column, is the sort key.
        return rating;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getSubtitle() {
        return reviewText;
    }
}
