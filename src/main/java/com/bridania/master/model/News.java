/*
 * Represents one news entry and, through NewsSchema, maps it to and from the News table. Rows are
 * written by putting fields into ContentValues under column names and read back by fromCursor
 * using the same names, so those two lists and the CREATE statement must stay aligned.
 * loadFeaturedNews combines FeaturedNews entries with News rows to yield only featured items that
 * have a large image. As a DiscoverItem it exposes its title as name and its large image URL as
 * subtitle.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class News extends Model implements DiscoverItem {
    public static final String TAG = News.class.getSimpleName();
    /**
     * Public so loadFeaturedNews and other callers can read rows with it; ModelRegistry maps the
     * name "News" to this schema.
     */
    public static final NewsSchema SCHEMA = new NewsSchema();

    private long addDate;
    private long newsId;
    /**
     * newsDate, like isFeatured and both image URLs, is set only by fromCursor; a News built by a
     * constructor keeps 0, false or null for them.
     */
    private long newsDate;
    /**
     * createdDate receives the constructors' addTime argument and is stored in the CreatedDate
     * column.
     */
    public long createdDate;
    public long feedId;
    public String text;
    public String title;
    public String garmevelContentType;
    public String garmevelContentUrl;

    private boolean isFeatured;
    private String smallImageUrl;
    private String bigImageUrl;

    public News() {
    }

    public News(long newsId, String title, String text, long addDate, long addTime, long feedId) {
        this.newsId = newsId;
        this.title = title;
        this.text = text;
        this.addDate = addDate;
        createdDate = addTime;
        this.feedId = feedId;
    }

    /**
     * Takes a content type and URL instead of a feed id, and sets feedId to -1.
     */
    public News(long newsId, String title, String text, long addDate, long addTime, String contentType, String contentUrl) {
        this.newsId = newsId;
        this.title = title;
        this.text = text;
        this.addDate = addDate;
        createdDate = addTime;
        this.feedId = -1;
        garmevelContentType = contentType;
        garmevelContentUrl = contentUrl;
    }

    @Override
    public final long getItemId() {
        return this.newsId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.NEWS;
    }

    /**
     * Fills the caller's map and returns it for chaining. Keys equal the News column names, so a
     * row written with these values reads back through fromCursor into the same fields; fields
     * never set are written as null or 0.
     */
    public final ContentValues fillContentValues(ContentValues values) {
        values.put("NewsId", newsId);
        values.put("NewsTitle", title);
        values.put("NewsText", text);
        values.put("AddDate", addDate);
        values.put("CreatedDate", createdDate);
        values.put("FeedId", feedId);
        values.put("GarmevelContentType", garmevelContentType);
        values.put("GarmevelContentUrl", garmevelContentUrl);
        values.put("IsFeatured", isFeatured);
        values.put("NewsDate", newsDate);
        values.put("SmallImageUrl", smallImageUrl);
        values.put("BigImageUrl", bigImageUrl);

        return values;
    }

    @Override
    public final String getName() {
        return title;
    }

    @Override
    public final String getSubtitle() {
        return bigImageUrl;
    }

    /**
     * Table "News" with id column "NewsId". getCreateTableSql returns the CREATE statement.
     */
    public static final class NewsSchema extends ModelReader {

        @Override
        public final String getIdColumn() {
            return "NewsId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("News");
        }

        @Override
        public final String getTableName() {
            return "News";
        }

        @Override
        public final Model fromCursor(Cursor cursor) {
            // Assumes the cursor is already on a row; each column is read by the same name
            // fillContentValues writes.
            News news = new News();

            news.newsId = getLong(cursor, "NewsId");
            news.title = getString(cursor, "NewsTitle");
            news.text = getString(cursor, "NewsText");
            news.addDate = getLong(cursor, "AddDate");
            news.createdDate = getLong(cursor, "CreatedDate");
            news.feedId = getLong(cursor, "FeedId");
            news.garmevelContentType = getString(cursor, "GarmevelContentType");
            news.garmevelContentUrl = getString(cursor, "GarmevelContentUrl");
            news.isFeatured = getBoolean(cursor, "IsFeatured");
            news.newsDate = getLong(cursor, "NewsDate");
            news.smallImageUrl = getString(cursor, "SmallImageUrl");
            news.bigImageUrl = getString(cursor, "BigImageUrl");

            return news;
        }

        /**
         * Runs one query per FeaturedNews entry against the active app database, so results keep
         * the order of getFeaturedNews. An entry is kept only when its News row exists, has
         * IsFeatured=1 and a BigImageUrl that is not null (SQLite's NOT NULL postfix test);
         * otherwise it is skipped. With no featured entries the list is empty, not null.
         */
        public static List<News> loadFeaturedNews() {
            List<News> featuredNews = new ArrayList<>();
            Database database;
            Cursor newsCursor = null;

            for (FeaturedNews model : FeaturedNews.getFeaturedNews()) {
                database = DatabaseManager.getActiveAppDatabase();

                // NewsId is the primary key, so the loop below adds at most one row per featured
                // entry.
                newsCursor = database.rawQuery("SELECT * FROM News WHERE NewsId=" + model.newsId + " AND BigImageUrl NOT null AND IsFeatured=1");

                // A null cursor is skipped; for a non-null one, finally closes it even if
                // fromCursor throws.
                if (newsCursor != null) {
                    try{
                        if (newsCursor.moveToFirst()){
                            do {
                                News news = (News) SCHEMA.fromCursor(newsCursor);
                                featuredNews.add(news);
                            } while (newsCursor.moveToNext());
                        }
                    } finally {
                        newsCursor.close();
                    }
                }
            }

            return featuredNews;
        }

        private NewsSchema() {
            // Each key equals its column name, covering all twelve columns fillContentValues
            // writes.
            registerParser("NewsId", new LongParser("NewsId"));
            registerParser("NewsTitle", new StringParser("NewsTitle"));
            registerParser("NewsText", new StringParser("NewsText"));
            registerParser("AddDate", new LongParser("AddDate"));
            registerParser("CreatedDate", new LongParser("CreatedDate"));
            registerParser("FeedId", new LongParser("FeedId"));
            registerParser("GarmevelContentType", new StringParser("GarmevelContentType"));
            registerParser("GarmevelContentUrl", new StringParser("GarmevelContentUrl"));
            registerParser("IsFeatured", new BooleanParser("IsFeatured"));
            registerParser("NewsDate", new LongParser("NewsDate"));
            registerParser("SmallImageUrl", new StringParser("SmallImageUrl"));
            registerParser("BigImageUrl", new StringParser("BigImageUrl"));
        }

        @Override
        public final String getCreateTableSql() {
            // IsFeatured is declared BOOLEAN, which SQLite gives numeric affinity, matching the
            // IsFeatured=1 filter in loadFeaturedNews.
            return "CREATE TABLE IF NOT EXISTS News" + "("
                    + "NewsId INTEGER PRIMARY KEY,"
                    + "NewsTitle TEXT,"
                    + "NewsText TEXT,"
                    + "AddDate INTEGER,"
                    + "CreatedDate INTEGER,"
                    + "FeedId INTEGER,"
                    + "GarmevelContentType TEXT,"
                    + "GarmevelContentUrl TEXT,"
                    + "IsFeatured BOOLEAN,"
                    + "NewsDate INTEGER,"
                    + "SmallImageUrl TEXT,"
                    + "BigImageUrl TEXT"
                    + ")";
        }
    }
}
