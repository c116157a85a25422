/*
 * Keeps named locations as id and name pairs in the TimelineLocations table and builds them back
 * from cursor rows. Its layout matches TimelineFriend apart from the table name and model type,
 * but here the reader class is private and its instance is exposed only through the
 * ModelReader-typed schema field.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class TimelineLocation extends Model {

    public static final ModelReader schema = new TimelineLocationTable();

    /**
     * Doubles as the INTEGER PRIMARY KEY and the item id.
     */
    public long id;
    public String name;
    
    @Override
	public final long getItemId() {
        return id;
    }

    @Override
	public final ModelType getModelType(){
    	return ModelType.TIMELINE_LOCATION; 
    }

    private static final class TimelineLocationTable extends ModelReader {

        /**
         * The constructor is protected, but because the nested class is private it can only be
         * created inside TimelineLocation.
         */
        protected TimelineLocationTable() {
            registerParser("id", new LongParser("id"));
            registerParser("name", new StringParser("name"));
        }
        
        @Override
        public final ModelType getModelType() {
            return ModelType.TIMELINE_LOCATION;
        }
        
        @Override
        public final String getIdColumn() {
            return "id";
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("TimelineLocations");
        }

        @Override
        public final String getTableName() {
            return "TimelineLocations";
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS TimelineLocations(id INTEGER PRIMARY KEY,name TEXT)";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            TimelineLocation t = new TimelineLocation();
            t.id = getLong(c, "id");
            t.name = getString(c, "name");
            return t;
        }
    }
}
