/*
 * Maps ticket rows of the EventBriteTicket SQLite table to model objects. The static schema reader
 * supplies the table name, the key column and the create statement, registers a text parser for
 * each of the five columns, and builds a ticket from a cursor row in fromCursor. Ticket fields are
 * public and mutable, and the class keeps the default public constructor, so tickets can also be
 * filled in directly.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class EventBriteTicket extends Model {
    public final static ModelReader schema = new EventBriteTicket.EventBriteTicketTable();

    /**
     * All five values are stored as TEXT, and Barcode is the primary key.
     */
    public String barcode, eventName, ticketType, ticketOwner, ticketHash;

    @Override
    public final long getItemId() {
        // The key is the text Barcode, so there is no numeric id to report and every ticket
        // returns 0.
        return 0;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.EVENTBRITE_TICKET;
    }

    private static final class EventBriteTicketTable extends ModelReader {
        private EventBriteTicketTable() {
            registerParser("Barcode", new StringParser("Barcode"));
            registerParser("EventName", new StringParser("EventName"));
            registerParser("TicketType", new StringParser("TicketType"));
            registerParser("TicketOwner", new StringParser("TicketOwner"));
            registerParser("TicketHash", new StringParser("TicketHash"));
        }

        @Override
        public final String getIdColumn() {
            return "Barcode";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.EVENTBRITE_TICKET;
        }

        @Override
        public final Collection<String> getColumnNames() {
            // Holds a single entry, the table name, not the five column names.
            return Arrays.asList("EventBriteTicket");
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS EventBriteTicket(Barcode TEXT PRIMARY KEY,EventName TEXT,TicketType TEXT,TicketOwner TEXT,TicketHash TEXT)";
        }

        @Override
        public final String getTableName() {
            return "EventBriteTicket";
        }

        @Override
        public final Model fromCursor(final Cursor c) {
            EventBriteTicket eventBriteTicket = new EventBriteTicket();
            eventBriteTicket.barcode = getString(c, "Barcode");
            eventBriteTicket.eventName = getString(c, "EventName");
            eventBriteTicket.ticketType = getString(c, "TicketType");
            eventBriteTicket.ticketOwner = getString(c, "TicketOwner");
            eventBriteTicket.ticketHash = getString(c, "TicketHash");
            return eventBriteTicket;
        }
    }
}
