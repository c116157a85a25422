/*
 * Maps SubType table rows to SubType objects and loads the sub types linked to map pin items.
 * SubTypeSchema holds the table definition and parsers and builds instances in fromCursor. Its two
 * static loaders collect sub type ids from the database and fetch each one through the shared
 * ModelCore instance. The schema creates instances with the private no-arg constructor, and the
 * public constructor builds one directly with removed set to false.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class SubType extends Model {

	/**
	 * SubType Schema
	 */
	public static final class SubTypeSchema extends ModelReader {
		@Override
		public final String getCreateTableSql() {
			return "CREATE TABLE IF NOT EXISTS SubType(SubTypeId INTEGER PRIMARY KEY,"
					+ "SubTypeName TEXT,IsRemoved BOOLEAN)";
		}

		@Override
		public final String getIdColumn() {
			return "SubTypeId";
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.SUB_TYPE;
		}

		@Override
		public final Collection<String> getColumnNames() {
			return Arrays.asList("SubTypes");
		}

		@Override
		public final String getTableName() {
			return "SubType";
		}

		private SubTypeSchema() {
			registerParser("SubTypeId", new LongParser("SubTypeId"));
			registerParser("SubTypeName", new StringParser("SubTypeName"));
			registerParser("IsRemoved", new BooleanParser("IsRemoved"));
		}

		@Override
		public final Model fromCursor(final Cursor cur) {
			// Uses the private no-arg constructor, reachable because the schema is nested in
			// SubType.
			SubType modelToGet = new SubType();

			modelToGet.id = getLong(cur, "SubTypeId");
			modelToGet.name = getString(cur, "SubTypeName");
			modelToGet.removed = getBoolean(cur, "IsRemoved");

			return modelToGet;
		}
		
		/**
		 * Ids come from getMapPinSubTypeIds for the given id. An id whose fetch or cast throws is
		 * dropped without logging, so the result keeps the query's order minus those failures.
		 */
		public static List<SubType> loadSubTypes(Database db, long id){
			List<Long> subTypeIdList = DatabaseQueries.getMapPinSubTypeIds(db, id);
			List<SubType> subTypeList = new ArrayList<SubType>();

			ModelCore modelCore = ModelCore.getInstance();
			for (int i = 0; i < subTypeIdList.size(); i++) {
				SubType attractionTemp;
				try {
					attractionTemp = (SubType)modelCore.getModel(ModelType.SUB_TYPE, subTypeIdList.get(i), true);
					subTypeList.add(attractionTemp);
				} catch (Exception e) {}
			}
			return subTypeList;
		}
		
		public static List<SubType> loadSubTypesForMapPinItem(Database db, long mapPinItemId){			
			List<SubType> subTypeList = new ArrayList<SubType>();
			
			// Two-step lookup: first the MapPinItemTypeId rows for the item, then each one's
			// SubTypeId, with every value bound as a ? argument.
			String mapPinItemTypeStr = "SELECT MapPinItemTypeId FROM MapPinItemType WHERE MapPinItemId=?";
			List<Long> typeIds = DatabaseQueries.readIdList(db.rawQueryWithArgs(mapPinItemTypeStr, new String[]{String.valueOf(mapPinItemId)}));
			
			List<Long> subTypeIdList = new ArrayList<Long>();
			
			for(Long typeId : typeIds){
				mapPinItemTypeStr = "SELECT SubTypeId FROM MapPinItemType WHERE MapPinItemTypeId=?";
				// addAll keeps duplicates, so two type rows that both hold sub type 3 put it in
				// the result twice.
				subTypeIdList.addAll(DatabaseQueries.readIdList(db.rawQueryWithArgs(mapPinItemTypeStr, new String[]{String.valueOf(typeId)})));
			}
			
			ModelCore modelCore = ModelCore.getInstance();
			for (int i = 0; i < subTypeIdList.size(); i++) {
				SubType subTypeTemp;

				try {
					subTypeTemp = (SubType)modelCore.getModel(ModelType.SUB_TYPE, subTypeIdList.get(i), true);
					subTypeList.add(subTypeTemp);
				} catch (Exception e) {
					// A sub type that fails to load is printed and skipped; the rest still load.
					e.printStackTrace();
				}				
			}
			
			return subTypeList;
		}
		
	}

	public static final SubTypeSchema SCHEMA = new SubTypeSchema();

	// ~~~ ATTRIBUTES ~~~
	private long id;
	public String name;
	private boolean removed;

	// ~~~ CONSTRUCTORS ~~~
	private SubType() { }

	@SuppressWarnings("unused")
	public SubType(final long id, final String name) {
		// Builds a sub type directly, without the database, and marks it not removed.
		this.id = id;
		this.name = name;
		this.removed = false;
	}

	// ~~~ Model METHODS ~~~
	@Override
	public final ModelType getModelType() {
		return ModelType.SUB_TYPE;
	}

	@Override
	public final long getItemId() {
		return this.id;
	}
}
