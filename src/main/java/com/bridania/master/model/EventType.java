/*
 * Loads event type rows, each tied to an app id and carrying a name and a color string, from the
 * EventTypes table. The nested reader registers a parser per column, supplies the create statement
 * with EventTypeId as key, and fromCursor turns a cursor row into an instance. Only eventTypeName
 * is public; the id, app id and color stay private, and the private constructor means instances
 * come from the reader.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class EventType extends Model {
    public final static ModelReader schema = new EventType.EventTypeTable();

    private long eventTypeId;
    private long appId;
    public String eventTypeName;
    /**
     * Kept as TEXT exactly as stored; nothing here parses it into a color value.
     */
    private String eventTypeColor;

    private EventType() {}

    @Override
    public final long getItemId() {
        return eventTypeId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    private static final class EventTypeTable extends ModelReader {
        private EventTypeTable() {
            registerParser("EventTypeId", new LongParser("EventTypeId"));
            registerParser("AppId", new LongParser("AppId"));
            registerParser("EventTypeName", new StringParser("EventTypeName"));
            registerParser("EventTypeColor", new StringParser("EventTypeColor"));
        }

        @Override
        public final String getIdColumn() {
            return "EventTypeId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.EVENT_TYPE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("EventTypes");
        }

        @Override
        public final String getTableName() {
            return "EventTypes";
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS EventTypes(EventTypeId INTEGER PRIMARY KEY,AppId INTEGER,EventTypeName TEXT,EventTypeColor TEXT)";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            EventType eventType = new EventType();
            eventType.eventTypeId = getLong(c, "EventTypeId");
            eventType.eventTypeName = getString(c, "EventTypeName");
            eventType.eventTypeColor = getString(c, "EventTypeColor");
            // The assignments run in a different order from the columns, but each value is read by
            // name, so the order has no effect.
            eventType.appId = getLong(c, "AppId");
            return eventType;
        }
    }
}
