/*
 * Models one row of the FeaturedNews table, which links a news id to a SortOrder and a removed
 * flag. FeaturedNewsTable holds the parsers for incoming records, the schema and the row mapping.
 * getFeaturedNews returns only the rows that have a SortOrder, in ascending order. Parcelling is
 * done by writeToParcel and by a CREATOR that fills fields directly, in the same order.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class FeaturedNews extends Model implements Parcelable {

    /**
     * Shared reader whose fromCursor getFeaturedNews uses for each row.
     */
    public static final ModelReader TABLE = new FeaturedNewsTable();
    /**
     * This creator builds FeaturedNews instances from the parcel.
     */
    public static final Parcelable.Creator<FeaturedNews> CREATOR = new Parcelable.Creator<FeaturedNews>() {
        // Builds through the default constructor and sets the private fields directly. Reads must
        // match the order in writeToParcel.
        @Override
        public FeaturedNews createFromParcel(final Parcel source) {
            final FeaturedNews featuredNews = new FeaturedNews();
            featuredNews.featuredNewsId = source.readLong();
            featuredNews.newsId = source.readLong();
            featuredNews.featuredNewsTypeId = source.readLong();
            featuredNews.sortOrder = source.readInt();
            featuredNews.isRemoved = source.readInt() == 1;
            return featuredNews;
        }

        @Override
        public FeaturedNews[] newArray(final int size) {
            return new FeaturedNews[size];
        }
    };

    private long featuredNewsId;

    /**
     * Package-private, so other classes in this package can read the linked news id without a
     * getter.
     */
    long newsId;
    private long featuredNewsTypeId;
    private int sortOrder;
    private boolean isRemoved;

    @Override
    public long getItemId() {
        return featuredNewsId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    /**
     * A null cursor or no qualifying rows yields an empty list. Rows flagged IsRemoved are still
     * returned.
     */
    public static ArrayList<FeaturedNews> getFeaturedNews() {
        final ArrayList<FeaturedNews> featuringNews = new ArrayList<>();
        final Database database = DatabaseManager.getActiveAppDatabase();
        // Rows with a null SortOrder are left out. The rest come in ascending order, e.g. 2, 0, 5
        // becomes 0, 2, 5.
        final Cursor cursor = database.rawQuery("SELECT * FROM FeaturedNews WHERE SortOrder NOT null ORDER BY SortOrder ASC");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        featuringNews.add((FeaturedNews) TABLE.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return featuringNews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with CREATOR: two ids, the type id, then sortOrder, then
     * isRemoved as 1 or 0.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(featuredNewsId);
        dest.writeLong(newsId);
        dest.writeLong(featuredNewsTypeId);
        dest.writeInt(sortOrder);
        dest.writeInt(isRemoved ? 1 : 0);
    }

    private static final class FeaturedNewsTable extends ModelReader {

        protected FeaturedNewsTable() {
            // Keys and column names match one for one.
            registerParser("FestAppFeaturedNewsId", new LongParser("FestAppFeaturedNewsId"));
            registerParser("NewsId", new LongParser("NewsId"));
            registerParser("FeaturedNewsTypeId", new LongParser("FeaturedNewsTypeId"));
            registerParser("SortOrder", new LongParser("SortOrder"));
            registerParser("IsRemoved", new BooleanParser("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS FeaturedNews(" +
                    "FestAppFeaturedNewsId LONG PRIMARY KEY," +
                    "NewsId LONG," +
                    "FeaturedNewsTypeId LONG," +
                    "SortOrder INTEGER," +
                    "IsRemoved INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "FestAppFeaturedNewsId";
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("FeaturedNews");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public String getTableName() {
            return "FeaturedNews";
        }

        @Override
        public Model fromCursor(final Cursor cursor) {
            // Reads the current row without moving the cursor. featuredNewsTypeId is not read and
            // stays 0.
            final FeaturedNews featuredNews = new FeaturedNews();

            featuredNews.featuredNewsId = getLong(cursor, "FestAppFeaturedNewsId");
            featuredNews.newsId = getLong(cursor, "NewsId");
            featuredNews.sortOrder = getInt(cursor, "SortOrder");
            featuredNews.isRemoved = getBoolean(cursor, "IsRemoved");

            return featuredNews;
        }
    }

}
