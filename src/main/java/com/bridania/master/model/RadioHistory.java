/*
 * Holds one RadioHistory row (song, artist and album names plus an integer date) and supplies the
 * shared reader that creates the table and builds instances from cursor rows. The reader's
 * constructor registers no column parsers. Instead, fromCursor reads each of the five columns
 * directly by name.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class RadioHistory extends Model {

    public static final ModelReader TABLE = new RadioHistoryTable();

    private long id;
    private String songName;
    private String artistName;
    private String albumName;
    /**
     * Stored as an int and filled with getInt from the INTEGER Date column.
     */
    private int date;

    private RadioHistory() {
    }

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    private static final class RadioHistoryTable extends ModelReader {

        private RadioHistoryTable() {
        }

        @Override
        public String getIdColumn() {
            return "_id";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }

        @Override
        public String getCreateTableSql() {
            // AUTOINCREMENT makes SQLite assign _id on insert without reusing the ids of deleted
            // rows, so callers need not supply the id.
            String sql = "CREATE TABLE IF NOT EXISTS RadioHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,SongName TEXT,ArtistName TEXT,AlbumName TEXT,Date INTEGER)";

            return sql;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("RadioHistory");
        }

        @Override
        public String getTableName() {
            return "RadioHistory";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            RadioHistory model = new RadioHistory();
            // Reads the same _id column that getIdColumn names, so getItemId returns the SQLite
            // row key.
            model.id = getLong(cursor, "_id");
            model.songName = getString(cursor, "SongName");
            model.artistName = getString(cursor, "ArtistName");
            model.albumName = getString(cursor, "AlbumName");
            model.date = getInt(cursor, "Date");

            return model;
        }
    }
}
