/*
 * Reads user reviews of events from the EventReviews table and exposes them through RecordInfo for
 * listing. The private constructor leaves fromCursor on the nested reader as the only way shown to
 * create one, so each instance mirrors a stored row. The reader declares the schema, with an
 * auto-incremented ReviewId key and an IsDirty flag column, and copies each column into the
 * matching private field.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class EventReview extends Model implements RecordInfo {
    public final static ModelReader schema = new EventReview.EventReviewTable();

    private long reviewId;
    private long eventId;
    private int rating;
    private String reviewTitle;
    private String reviewText;
    private long createdOn;
    /**
     * Loaded from the IsDirty column; no method shown here reads it.
     */
    private boolean dirty;

    private EventReview() {}

    @Override
    public final long getItemId() {
        return reviewId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
    }

    private static final class EventReviewTable extends ModelReader {
        private EventReviewTable() {
            registerParser("EventId", new LongParser("EventId"));
            registerParser("Rating", new LongParser("Rating"));
            registerParser("ReviewTitle", new StringParser("ReviewTitle"));
            registerParser("ReviewText", new StringParser("ReviewText"));
            registerParser("CreatedOn", new LongParser("CreatedOn"));
        }

        @Override
        public final String getIdColumn() {
            return "ReviewId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.EVENT_REVIEW;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("EventReviews");
        }

        @Override
        public final String getTableName() {
            return "EventReviews";
        }

        @Override
        public final String getCreateTableSql() {
            // AUTOINCREMENT makes SQLite hand out ids that are never reused after rows are
            // deleted.
            return "CREATE TABLE IF NOT EXISTS EventReviews(ReviewId INTEGER PRIMARY KEY AUTOINCREMENT,EventId INTEGER,Rating INTEGER,ReviewTitle TEXT,ReviewText TEXT,CreatedOn INTEGER,IsDirty INTEGER)";
        }

        @Override
        public final Model fromCursor(final Cursor c) {
            EventReview review = new EventReview();
            review.reviewId = getLong(c, "ReviewId");
            review.eventId = getLong(c, "EventId");
            // Rating is an INTEGER column read into an int, so it can also serve as the sort key
            // below.
            review.rating = getInt(c, "Rating");
            review.reviewTitle = getString(c, "ReviewTitle");
            review.reviewText = getString(c, "ReviewText");
            review.createdOn = getLong(c, "CreatedOn");
            review.dirty = getBoolean(c, "IsDirty");
            return review;
        }
    }

    /**
     * createdOn comes straight from the CreatedOn INTEGER column, with no conversion.
     */
    @Override
    public final long getTimestamp() {
        return createdOn;
    }

    /**
     * Records are ordered by their rating, not by time.
     */
    @Override
    public final int getSortOrder() {
        return rating;
    }

    @Override
    public final String getTitle() {
        return reviewTitle;
    }

    /**
     * The full review text doubles as the subtitle, while ReviewTitle fills the title.
     */
    @Override
    public final String getSubtitle() {
        return reviewText;
    }
}
