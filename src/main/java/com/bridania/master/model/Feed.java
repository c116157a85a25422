/*
 * Maps rows of the Feeds table onto Feed objects. FeedSchema supplies the CREATE TABLE statement,
 * the AppFeedId id column and a parser for each of the eleven columns. Its fromCursor copies every
 * column of the cursor's current row into the matching field. Only feedName is public, so callers
 * see the other values solely through getItemId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Feed extends Model {

    public static final ModelReader SCHEMA = new FeedSchema();

    private long appFeedId;
    private boolean isRssFeed;
    private long lastUpdated;
    private String feedUrl;
    private boolean isActive;
    private long appId;
    private String feedImageUrl;
    private long addDate;
    private boolean isSlugFeed;
    private String xPathQuery;

    /**
     * The one data field exposed to callers; every other field is private and has no getter in
     * this class.
     */
    public String feedName;

    /**
     * Private so that instances are created only by FeedSchema.fromCursor.
     */
    private Feed() {

    }

    @Override
    public final long getItemId() {
        return appFeedId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEED;
    }

    private static final class FeedSchema extends ModelReader {

        @Override
        public String getIdColumn() {
            return "AppFeedId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEED;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("Feeds");
        }

        @Override
        public String getCreateTableSql() {
            // The Is* flags are stored as INTEGER, registered with BooleanParser and read back
            // through getBoolean; LastUpdated and AddDate are INTEGER values held as long.
            return "CREATE TABLE IF NOT EXISTS Feeds(AppFeedId INTEGER PRIMARY KEY,IsRssFeed INTEGER,LastUpdated INTEGER,FeedUrl TEXT,IsActive INTEGER,AppId INTEGER,FeedImageUrl TEXT,AddDate INTEGER,IsSlugFeed INTEGER,XPathQuery TEXT,FeedName TEXT)";
        }

        private FeedSchema() {
            registerParser("AppFeedId", new LongParser("AppFeedId"));
            registerParser("FeedName", new StringParser("FeedName"));
            registerParser("IsRssFeed", new BooleanParser("IsRssFeed"));
            registerParser("LastUpdated", new LongParser("LastUpdated"));
            registerParser("FeedUrl", new StringParser("FeedUrl"));
            registerParser("IsActive", new BooleanParser("IsActive"));
            registerParser("AppId", new LongParser("AppId"));
            registerParser("FeedImageUrl", new StringParser("FeedImageUrl"));
            registerParser("AddDate", new LongParser("AddDate"));
            registerParser("IsSlugFeed", new BooleanParser("IsSlugFeed"));
            registerParser("XPathQuery", new StringParser("XPathQuery"));
        }

        @Override
        public Model fromCursor(Cursor c) {
            Feed model = new Feed();

            // Must run with the cursor positioned on a row; each getter looks the column up by
            // name, so renaming a column needs the same change in getCreateTableSql, the parser
            // registrations and here.
            model.appFeedId = getLong(c, "AppFeedId");
            model.feedName = getString(c, "FeedName");
            model.isRssFeed = getBoolean(c, "IsRssFeed");
            model.lastUpdated = getLong(c, "LastUpdated");
            model.feedUrl = getString(c, "FeedUrl");
            model.isActive = getBoolean(c, "IsActive");
            model.appId = getLong(c, "AppId");
            model.feedImageUrl = getString(c, "FeedImageUrl");
            model.addDate = getLong(c, "AddDate");
            model.isSlugFeed = getBoolean(c, "IsSlugFeed");
            model.xPathQuery = getString(c, "XPathQuery");

            return model;
        }

        @Override
        public String getTableName() {
            return "Feeds";
        }
    }

}
