/*
 * Maps rows of the TagMappings table, each linking a tag id to another record through a linking
 * type and a linking id. TagMappingSchema defines the table, registers the four column parsers and
 * builds instances in fromCursor, and SCHEMA is its only instance. Every field is private, so a
 * mapping is exposed only through getItemId and getModelType.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class TagMapping extends Model {

	// ~~~ ENUMS ~~~
	public static enum LinkingType {
		Event
		;

		long value = 0L;
	}

	// ~~~ INNER CLASSES ~~~
	/**
	 * TagMapping Schema
	 */
	private static final class TagMappingSchema extends ModelReader {
		protected TagMappingSchema() {
			registerParser("TagMappingId", new LongParser("TagMappingId"));
			registerParser("LinkingType", new LongParser("LinkingType"));
			registerParser("LinkingId", new LongParser("LinkingId"));
			registerParser("TagId", new LongParser("TagId"));
		}

		@Override
		public final Collection<String> getColumnNames() {
			return Arrays.asList("TagMappings");
		}

		@Override
		public final String getTableName() {
			return "TagMappings";
		}

		@Override
		public final String getCreateTableSql() {
			final StringBuilder builder = new StringBuilder();

			// Create the TagMappings table
			builder.append("CREATE TABLE IF NOT EXISTS ").append("TagMappings").append("(");
			builder.append("TagMappingId INTEGER PRIMARY KEY,");
			builder.append("LinkingType INTEGER,");
			builder.append("LinkingId INTEGER,");
			builder.append("TagId INTEGER");
			builder.append(")");

			// Return the builder string
			return builder.toString();
		}

		@Override
		public final String getIdColumn() {
			return "TagMappingId";
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.TAG_MAPPING;
		}

		@Override
		public final Model fromCursor(Cursor cur) {
			final TagMapping modelToGet = new TagMapping();
			modelToGet.id = getLong(cur, "TagMappingId");
			// The LinkingType column is read with getInt and widened into the long field.
			modelToGet.linkingType = getInt(cur, "LinkingType");
			modelToGet.linkingId = getLong(cur, "LinkingId");
			modelToGet.tagId = getLong(cur, "TagId");
			return modelToGet;
		}
	}

	// ~~~ INNER CLASS END ~~~

	// ~~~ PUBLIC STATIC ~~~
	public static final ModelReader SCHEMA = new TagMappingSchema();

	// ~~~ MEMBERS ~~~
	private long id;
	private long linkingType;
	private long linkingId;
	private long tagId;

	// ~~~ MODEL OVERRIDES ~~~
	@Override
	public final long getItemId() {
		// The item id is the TagMappingId primary key.
		return this.id;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.TAG_MAPPING;
	}
}
