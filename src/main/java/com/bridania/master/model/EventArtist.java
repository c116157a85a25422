/*
 * Defines the event-artist model and its table reader. The shared TABLE reader declares the
 * EventArtists schema, registers a parser for each of its seven columns and builds EventArtist
 * instances from cursor rows. A built instance carries only its row id, which getItemId returns.
 * The model and the reader both report EVENT_ARTIST as their type.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class EventArtist extends Model {

    /**
     * A single shared reader, created when the class initialises, so the parser registrations in
     * its constructor run once.
     */
    public static final ModelReader TABLE = new EventArtistTable();

    private long id;


    /**
     * Private so that instances come only from the nested reader's fromCursor.
     */
    private EventArtist() {}

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ARTIST;
    }


    private static final class EventArtistTable extends ModelReader {

        private EventArtistTable() {
            // Each parser is registered under the same name as the column it is built with, and
            // these names match the columns declared in getCreateTableSql.
            registerParser("EventArtistId", new LongParser("EventArtistId"));
            registerParser("ArtistId", new LongParser("ArtistId"));
            registerParser("ArtistName", new StringParser("ArtistName"));
            registerParser("ArtistTitle", new StringParser("ArtistTitle"));
            registerParser("ArtistCompany", new StringParser("ArtistCompany"));
            registerParser("EventId", new LongParser("EventId"));
            registerParser("EventTitle", new StringParser("EventTitle"));

        }

        @Override
        public String getIdColumn() {
            return "EventArtistId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ARTIST;
        }

        @Override
        public String getCreateTableSql() {
            // EventArtistId is the INTEGER PRIMARY KEY and matches getIdColumn, so each row has a
            // unique id.
            String sql = "CREATE TABLE IF NOT EXISTS EventArtists(EventArtistId INTEGER PRIMARY KEY,ArtistId INTEGER,ArtistName TEXT,ArtistTitle TEXT,ArtistCompany TEXT,EventId INTEGER,EventTitle TEXT)";
            return sql;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("EventArtists");
        }

        @Override
        public String getTableName() {
            return "EventArtists";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            EventArtist model = new EventArtist();
            // Only the id column is read; the artist and event columns stay in the table and are
            // not copied onto the model.
            model.id = getLong(cursor, "EventArtistId");
            return model;
        }

    }
}
