/*
 * Maps rows of the Stages table to Stage objects and offers static loaders that turn lists of
 * stage ids into sorted lists or a map. Each loader asks DatabaseQueries for ids against the
 * active app database and fetches every id through the shared ModelCore instance. An id whose
 * fetch throws is logged and left out, and the survivors are then sorted by order or by name.
 * StageSchema supplies the create statement, the id column, the field parsers and fromCursor,
 * which builds instances from query rows. getCoordinates combines a StageAddress's location with
 * the stage's own.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.profile.ProfileLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stage whose ProfileLabelProvider label is its name; instances come from StageSchema.fromCursor
 * or from the id constructor.
 */
public class Stage extends Model implements ProfileLabelProvider {

	private static final String TAG = Stage.class.getSimpleName();

	/**
	 * Schema for the Stages table; the private constructor makes SCHEMA its only instance outside
	 * this class.
	 */
	public static final class StageSchema extends ModelReader {
		@Override
		public final Collection<String> getColumnNames() {
			return Arrays.asList("Stages");
		}

		@Override
		public final String getTableName() {
			return "Stages";
		}

		@Override
		public final String getCreateTableSql() {
			return "CREATE TABLE IF NOT EXISTS Stages("
					+ "StageId INTEGER PRIMARY KEY,"
					+ "StageName TEXT,"
					+ "StageOrder INTEGER,"
					+ "Latitude REAL,"
					+ "Longitude REAL,"
					+ "StageDescription TEXT,"
					+ "BigImageUrl TEXT,"
					+ "ListViewImageUrl TEXT)";
		}

		@Override
		public final String getIdColumn() {
			return "StageId";
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.STAGE;
		}

		/**
		 * Parser keys match column names except for the coordinates: incoming keys Lat and Long
		 * feed the Latitude and Longitude columns, which is why fromCursor reads the longer names.
		 */
		private StageSchema() {
			registerParser("StageId", new LongParser("StageId"));
			registerParser("StageName", new StringParser("StageName"));
			registerParser("StageOrder", new LongParser("StageOrder"));
			registerParser("Lat", new DoubleParser("Latitude"));
			registerParser("Long", new DoubleParser("Longitude"));
			registerParser("StageDescription", new StringParser("StageDescription"));
			registerParser("BigImageUrl", new StringParser("BigImageUrl"));
			registerParser("ListViewImageUrl", new StringParser("ListViewImageUrl"));
		}

		@Override
		public final Model fromCursor(Cursor cursor) {
			Stage stage = new Stage();
			stage.stageId = getLong(cursor, "StageId");
			stage.name = getString(cursor, "StageName");
			stage.order = getLong(cursor, "StageOrder");
			stage.latitude = getDouble(cursor, "Latitude");
			stage.longitude = getDouble(cursor, "Longitude");
			
			// The first five fields are read outside the try, so a failure there reaches the
			// caller. If reading description or a URL throws, the trace is printed and the stage
			// is still returned, with every field not yet set left null.
			try{
				stage.description = getString(cursor, "StageDescription");

				stage.listViewImageUrl = getString(cursor, "ListViewImageUrl");
				stage.bigImageUrl = getString(cursor, "BigImageUrl");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			return stage;
		}
	}

	public static final ModelReader SCHEMA = new StageSchema();

	/**
	 * Private and read only through getItemId; the no-arg constructor leaves it 0 until fromCursor
	 * assigns it.
	 */
	private long stageId;
	public String name;
	public long order;
	public double latitude;
	public double longitude;
	public String description;
	public String bigImageUrl;
	public String listViewImageUrl;

	public Stage() {}

	public Stage(long stageId) {
		this.stageId = stageId;
	}

	@Override
	public final long getItemId() {
		return this.stageId;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.STAGE;
	}

	@Override
	public final String getLabel() {
		return name;
	}

	/**
	 * A latitude/longitude pair in which 0.0 in either component counts as no location.
	 */
	public static final class Coordinates {
		public double latitude = 0.0d, longitude = 0.0d;

		/**
		 * Both components must be non-zero: (0.0, 12.5) reports no location even though longitude
		 * is set.
		 */
		public final boolean hasLocation() {
			return (0.0d != latitude) && (0.0d != longitude);
		}
	}

    // Prefers the address location, falling back to the stage's own coordinates
    public final Coordinates getCoordinates(final StageAddress address) {
        final Coordinates coordinates = new Coordinates();
        if (null != address) {
            coordinates.latitude = address.latitude;
            coordinates.longitude = address.longitude;
            // The address wins only when both its components are non-zero; an address at (0.0,
            // 12.5) fails and control falls through to the stage's own fields.
            if (coordinates.hasLocation()) {
                return coordinates;
            }
        }
        // Same test as hasLocation, applied to the stage. If it fails, the result keeps whatever
        // the address copied in: an address at (0.0, 12.5) and a stage at (0.0, 0.0) give (0.0,
        // 12.5) with hasLocation false, so callers should test hasLocation rather than the raw
        // fields.
        if ((0.0d != latitude) && (0.0d != longitude)) {
            coordinates.latitude = latitude;
            coordinates.longitude = longitude;
        }
        return coordinates;
    }

	
	
	/**
	 * Each id from getStageIds is fetched through ModelCore, and a failed fetch or cast is logged
	 * and skipped, so the list can be shorter than the id list. This loader has no contains check,
	 * so a repeated id yields a repeated entry.
	 */
	public static List<Stage> getAllStages(){
		List<Stage> stageList = new ArrayList<Stage>();

		List<Long> stageIds = DatabaseQueries.getStageIds(DatabaseManager.getActiveAppDatabase());

		for(long id : stageIds) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				stageList.add(stage);
			} catch (Exception e) {
				Log.e(TAG, "Null Stage model returned from id " + id, e);
			}
		}

		// Ascending by order, using the long difference narrowed to int; orders 5 and 2 give 3, so
		// the order-2 stage comes first.
		Collections.sort(stageList, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				Stage a = (Stage) arg0;
				Stage b = (Stage) arg1;
				return (int) (a.order-b.order);
			}
		});


		return stageList;
	}

	/**
	 * Ids come from getStageIdsInEventTypes, with stageIdQuery passed through unchanged. The
	 * contains check skips a stage already added, as judged by the model's equals, and the result
	 * is sorted by order.
	 */
	public static List<Stage> getStagesForQuery(String stageIdQuery){
		List<Stage> stageList = new ArrayList<Stage>();

		List<Long> stageIds = DatabaseQueries.getStageIdsInEventTypes(DatabaseManager.getActiveAppDatabase(), stageIdQuery);

		for(long id : stageIds) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				if ( !stageList.contains(stage)){
					stageList.add(stage);
				}
			} catch (Exception e) {
				Log.e(TAG, "Null Stage model returned from id " + id, e);
			}
		}

		Collections.sort(stageList, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				Stage a = (Stage) arg0;
				Stage b = (Stage) arg1;
				return (int) (a.order-b.order);
			}
		});


		return stageList;
	}

	/**
	 * Works like getStagesForQuery, but its ids come from getStageIdsNotInEventTypes with
	 * typeToExclude; the result is deduplicated and sorted by order.
	 */
	public static List<Stage> getStagesForSearch(String typeToExclude){
		List<Stage> stageList = new ArrayList<Stage>();

		List<Long> stageIds = DatabaseQueries.getStageIdsNotInEventTypes(DatabaseManager.getActiveAppDatabase(), typeToExclude);

		for(long id : stageIds) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				if ( !stageList.contains(stage)){
					stageList.add(stage);
				}
			} catch (Exception e) {
				Log.e(TAG, "Null Stage model returned from id " + id, e);
			}
		}

		Collections.sort(stageList, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				Stage a = (Stage) arg0;
				Stage b = (Stage) arg1;
				return (int) (a.order-b.order);
			}
		});


		return stageList;
	}

	/**
	 * Ids come from getStageIdsForEventTypeList; the list is deduplicated like the other loaders
	 * but sorted by name instead of order.
	 */
	public static List<Stage> getStagesSortedByName(String stageIdQuery){
		List<Stage> stageList = new ArrayList<Stage>();

		List<Long> stageIds = DatabaseQueries.getStageIdsForEventTypeList(DatabaseManager.getActiveAppDatabase(), stageIdQuery);

		for(long id : stageIds) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				if ( !stageList.contains(stage)){
					stageList.add(stage);
				}
			} catch (Exception e) {
				Log.e(TAG, "Null Stage model returned from id " + id, e);
			}
		}

		// String.compareTo orders by UTF-16 code units, so uppercase sorts before lowercase: "Zen"
		// precedes "arena".
		Collections.sort(stageList, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				Stage a = (Stage) arg0;
				Stage b = (Stage) arg1;
				return (a.name.compareTo(b.name));
			}
		});

		return stageList;
	}

	/**
	 * Uses the same id source as getStagesForSearch, with the result sorted by name instead of
	 * order.
	 */
	public static List<Stage> getStagesSortedByNameForSearch(String typeToExclude){

		List<Stage> stageList = new ArrayList<Stage>();

		List<Long> stageIds = DatabaseQueries.getStageIdsNotInEventTypes(DatabaseManager.getActiveAppDatabase(), typeToExclude);

		for(long id : stageIds) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				if ( !stageList.contains(stage)){
					stageList.add(stage);
				}
			} catch (Exception e) {
				Log.e(TAG, "Null Stage model returned from id " + id, e);
			}
		}

		Collections.sort(stageList, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				Stage a = (Stage) arg0;
				Stage b = (Stage) arg1;
				return (a.name.compareTo(b.name));
			}
		});

		return stageList;
	}
	
	/**
	 * Loads every stage id, as getAllStages does, but drops repeats and sorts by name.
	 */
	public static List<Stage> getAllStagesSortedByName(){

		List<Stage> stageList = new ArrayList<Stage>();

		List<Long> stageIds = DatabaseQueries.getStageIds(DatabaseManager.getActiveAppDatabase());

		for(long id : stageIds) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				if ( !stageList.contains(stage)){
					stageList.add(stage);
				}
			} catch (Exception e) {
				Log.e(TAG, "Null Stage model returned from id " + id, e);
			}
		}

		Collections.sort(stageList, new Comparator(){
			@Override
			public int compare(Object arg0, Object arg1) {
				Stage a = (Stage) arg0;
				Stage b = (Stage) arg1;
				return (a.name.compareTo(b.name));
			}
		});

		return stageList;
	}
	
	
	/**
	 * 
	 * @return Map key'd by stage id with corresponding value Stage
	 */
	public static Map<Long, Stage> getStageMap() {
		// HashMap keeps no order. Keys are the queried ids rather than each stage's getItemId, and
		// ids that fail to load are absent rather than mapped to null.
		Map<Long, Stage> map = new HashMap<Long, Stage>();
		List<Long> ids = DatabaseQueries.getStageIds(DatabaseManager.getActiveAppDatabase());
		for(long id : ids) {
			try {
				Stage stage = (Stage)ModelCore.getInstance().getModel(ModelType.STAGE, id, true);
				map.put(id, stage);
			} catch(Exception e) {
				Log.e(TAG, "Null Stage returned from id " + id, e);
			}
		}

		return map;
	}
}
