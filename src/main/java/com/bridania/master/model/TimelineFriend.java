/*
 * Stores friend entries as id and name pairs in the TimelineFriends table and rebuilds them from
 * cursor rows. Unlike most readers in this package, the schema field has the concrete public
 * TimelineFriendTable type, and its constructor is protected, so code in the same package can
 * create further readers.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class TimelineFriend extends Model {

    public static final TimelineFriendTable schema = new TimelineFriendTable();

    /**
     * id is the INTEGER PRIMARY KEY, which in SQLite is the rowid, and it is also returned as the
     * item id.
     */
    public long id;
    public String name;
    
    @Override
	public final long getItemId() {
        return id;
    }

    @Override
	public final ModelType getModelType(){
    	return ModelType.TIMELINE_FB_FRIEND; 
    }

    public static final class TimelineFriendTable extends ModelReader {

        protected TimelineFriendTable() {
            registerParser("id", new LongParser("id"));
            registerParser("name", new StringParser("name"));
        }
        
        @Override
        public final ModelType getModelType() {
            return ModelType.TIMELINE_FB_FRIEND;
        }
        
        @Override
        public final String getIdColumn() {
            return "id";
        }

        @Override
        public final Collection<String> getColumnNames() {
            // A one-element list holding the table name.
            return Arrays.asList("TimelineFriends");
        }

        @Override
        public final String getTableName() {
            return "TimelineFriends";
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS TimelineFriends(id INTEGER PRIMARY KEY,name TEXT)";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            TimelineFriend t = new TimelineFriend();
            t.id = getLong(c, "id");
            t.name = getString(c, "name");
            return t;
        }
    }
}
