/*
 * Represents a timeline post with text, an image URL, links to an artist, lineup and location, a
 * friends string and two time strings, stored in TimelinePosts. The public TimelinePostTable
 * reader builds its create statement from getTableName, registers a parser per column, and
 * fromCursor copies each column into the public fields.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class TimelinePost extends Model {

    public static final TimelinePostTable schema = new TimelinePostTable();

    public long id;
    public String body, imageUrl;
    /**
     * The three link ids start at -1 in a post built directly; fromCursor overwrites them with
     * whatever getLong returns for the row.
     */
    public long artistId = -1;
    public long lineupId = -1;
    public long locationId = -1;
    /**
     * Kept as one TEXT value; no splitting happens here.
     */
    public String friends;
    /**
     * Read back as strings though the columns are declared DATETIME; SQLite gives DATETIME numeric
     * affinity, so only text that looks like a number would be converted on storage.
     */
    public String createdOn;
    public String pushedAt;
    public boolean rfidPost;

    @Override
    public final long getItemId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.TIMELINE_POST;
    }

    public static final class TimelinePostTable extends ModelReader {

        protected TimelinePostTable() {
            registerParser("id", new LongParser("id"));
            registerParser("body", new StringParser("body"));
            registerParser("image_url", new StringParser("image_url"));
            registerParser("artist_id", new LongParser("artist_id"));
            registerParser("lineup_id", new LongParser("lineup_id"));
            registerParser("location_id", new LongParser("location_id"));
            registerParser("friends", new StringParser("friends"));
            registerParser("created_on", new StringParser("created_on"));
            registerParser("pushed_at", new StringParser("pushed_at"));
            registerParser("is_rfid_post", new StringParser("is_rfid_post"));
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.TIMELINE_POST;
        }

        @Override
        public final String getIdColumn() {
            return "id";
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("TimelinePosts");
        }

        @Override
        public final String getTableName() {
            return "TimelinePosts";
        }

        @Override
        public final String getCreateTableSql() {
        	StringBuilder builder = new StringBuilder();
        	builder.append("CREATE TABLE IF NOT EXISTS ");
        	// Reusing getTableName keeps the statement and the name returned elsewhere in step.
        	builder.append(getTableName());
        	builder.append("(");
        	builder.append("id INTEGER PRIMARY KEY,");
        	builder.append("body TEXT,");
        	builder.append("image_url TEXT,");
        	builder.append("location_id INTEGER,");
        	builder.append("artist_id INTEGER,");
        	builder.append("lineup_id INTEGER,");
        	builder.append("friends TEXT,");
        	builder.append("created_on DATETIME,");
        	builder.append("pushed_at DATETIME,");
        	// Stored as INTEGER and turned into a boolean by getBoolean in fromCursor.
        	builder.append("is_rfid_post INTEGER");
        	builder.append(")");
        	return builder.toString();
        }

        @Override
        public final Model fromCursor(Cursor c) {
            TimelinePost t = new TimelinePost();
            t.id = getLong(c, "id");
            t.body = getString(c, "body");
            t.imageUrl = getString(c, "image_url");
            t.artistId = getLong(c, "artist_id");
            t.lineupId = getLong(c, "lineup_id");
            t.locationId = getLong(c, "location_id");
            t.friends = getString(c, "friends");
            t.createdOn = getString(c, "created_on");
            t.pushedAt = getString(c, "pushed_at");
            t.rfidPost = getBoolean(c, "is_rfid_post");
            return t;
        }
    }
}
