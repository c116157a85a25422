/*
 * Maps rows of the Tags table to Tag objects for the model layer. TagSchema defines the table,
 * registers parsers by column name and builds a Tag from a cursor row in fromCursor. SCHEMA is its
 * only instance, since the class is private. Each row carries a parent tag id, a root flag and a
 * sort order; all are private except displayName and the package-visible isRoot.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Tag extends Model {

	// ~~~ INNER CLASSES ~~~

	/**
	 * Tag Schema
	 */
	private static final class TagSchema extends ModelReader {
		protected TagSchema() {
			registerParser("TagId", new LongParser("TagId"));
			registerParser("TagDisplayName", new StringParser("TagDisplayName"));
			registerParser("IsRoot", new BooleanParser("IsRoot"));
			registerParser("ParentTagId", new LongParser("ParentTagId"));
			registerParser("SortOrder", new LongParser("SortOrder"));
		}

		@Override
		public final Collection<String> getColumnNames() {
			return Arrays.asList("Tags");
		}

		@Override
		public final String getTableName() {
			return "Tags";
		}

		@Override
		public final String getCreateTableSql() {
			final StringBuilder builder = new StringBuilder();

			// Create the Tags table
			builder.append("CREATE TABLE IF NOT EXISTS ").append("Tags").append("(");
			builder.append("TagId INTEGER PRIMARY KEY,");
			builder.append("TagDisplayName TEXT,");
			builder.append("IsRoot INTEGER,");
			builder.append("ParentTagId INTEGER,");
			builder.append("SortOrder INTEGER");
			builder.append(")");

			// Return the builder string
			return builder.toString();
		}

		@Override
		public final String getIdColumn() {
			return "TagId";
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.TAG;
		}

		@Override
		public final Model fromCursor(Cursor cur) {
			// Sets private fields directly, which works because the schema is nested in Tag.
			final Tag modelToGet = new Tag();
			modelToGet.id = getLong(cur, "TagId");
			modelToGet.displayName = getString(cur, "TagDisplayName");
			modelToGet.isRoot = getBoolean(cur, "IsRoot");
			modelToGet.parentId = getLong(cur, "ParentTagId");
			modelToGet.sortOrder = getInt(cur, "SortOrder");
			return modelToGet;
		}
	}

	// ~~~ INNER CLASS END ~~~

	// ~~~ PUBLIC STATIC ~~~
	public static final ModelReader SCHEMA = new TagSchema();


	// ~~~ MEMBERS ~~~
	private long id;
	public String displayName;
	/*package*/ boolean isRoot;
	private long parentId;
	private int sortOrder;


	// ~~~ MODEL OVERRIDES ~~~
	@Override
	public final long getItemId() {
		// The item id is the TagId primary key.
		return this.id;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.TAG;
	}
}
