/*
 * Maps rows of the Tickets table to Tickets objects; each row ties a ticket type name, URL and
 * sort order to a schedule day id. TicketsSchema can build one through the private constructor and
 * reads all five columns in fromCursor. SCHEMA holds the one schema instance.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Tickets extends Model {

	private static final class TicketsSchema extends ModelReader {

		@Override
		public final String getIdColumn() {
			return "TicketId";
		}

		@Override
		public final Collection<String> getColumnNames() {
			return Arrays.asList("Tickets");
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.TICKETS;
		}

		@Override
		public final String getTableName() {
			return "Tickets";
		}

		@Override
		public final String getCreateTableSql() {
			// TicketId is the primary key; ScheduleDayId stores the id of the day the ticket
			// belongs to.
			return "CREATE TABLE IF NOT EXISTS Tickets(" +
					"TicketId INTEGER PRIMARY KEY," +
					"ScheduleDayId INTEGER," +
					"TicketUrl TEXT," +
					"TicketTypeName TEXT," +
					"SortOrder INTEGER)";
		}

		private TicketsSchema() {
			registerParser("TicketId", new LongParser("TicketId"));
			registerParser("TicketTypeName", new StringParser("TicketTypeName"));
			registerParser("ScheduleDayId", new LongParser("ScheduleDayId"));
			registerParser("SortOrder", new LongParser("SortOrder"));
			registerParser("TicketUrl", new StringParser("TicketUrl"));
		}

		@Override
		public final Model fromCursor(Cursor cur) {
			// Built with the private constructor, reachable because the schema is nested in
			// Tickets.
			Tickets modelToGet = new Tickets();
			modelToGet.id = getLong(cur, "TicketId");
			modelToGet.ticketTypeName = getString(cur, "TicketTypeName");
			modelToGet.scheduleDayId = getLong(cur, "ScheduleDayId");
			modelToGet.sortOrder = getLong(cur, "SortOrder");
			modelToGet.ticketUrl = getString(cur, "TicketUrl");
			return modelToGet;
		}
	}

	public static final ModelReader SCHEMA = new TicketsSchema();
	
	private long id;
	public String ticketTypeName;
	public long sortOrder;
	private String ticketUrl;
	private long scheduleDayId;
	
	/**
	 * Private, so rows read through the schema are the only source of instances.
	 */
	private Tickets() {}
	
	@Override
	public final long getItemId() {
		// The item id is the TicketId primary key.
		return id;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.TICKETS;
	}
}
