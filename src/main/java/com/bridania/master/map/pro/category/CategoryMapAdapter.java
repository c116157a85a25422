/*
 * Builds the pin data for a category map each time the map refreshes. It clears the earlier data,
 * then fills the inherited groups, filterKeys and pinsByKey collections so that each group's key
 * maps to its list of markers. Stages for the configured event type go into one group keyed by
 * pinSaveKey. Each map pin type in the configured category gets its own group, keyed by its
 * display name. Ids come from DatabaseQueries on the active database, and models come from
 * ModelCore.
 */
package com.bridania.master.map.pro.category;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.MapMarker;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CategoryMapAdapter extends MapPinManager {

	private static final String TAG = CategoryMapAdapter.class.getSimpleName();

	public CategoryMapAdapter(Context context, MapConfiguration mapConfig, GoogleMap map, long model_id) {
		// The base class gets true, false and an empty id list for every instance; model_id is the
		// item the fragment asked to focus.
		super(context, mapConfig, map, true, false, new ArrayList<Long>(), model_id);
	}

	@Override
	public final void onRefresh() {
		
		//Clear previous pin data
		this.reset();
		
		final ModelCore modelCore = ModelCore.getInstance();

		final Database db = DatabaseManager.getActiveAppDatabase();
		List<Long> eventTypeIds = DatabaseQueries.getMapPinTypeIdsByCategory(db, mapConfig.mapPinCategoryId);
		List<Long> stageIds = DatabaseQueries.getStageIdsByEventType(db, mapConfig.eventTypeId);

		// The stage group is built only when at least one stage id exists, so an empty result adds
		// no group, filter key or list.
		if(stageIds.size() > 0) {
			List<MapMarker> pins = new ArrayList<MapMarker>();

			PinGroup group = new PinGroup(this.pinSaveKey, getCategoryColor(0 - 2));

			for(Long id : stageIds) {
				final Stage stage;
				// A stage that fails to load is logged and skipped, so one bad record does not
				// stop the refresh.
				try { stage = (Stage) modelCore.getModel(Model.ModelType.STAGE, id, true); }
				catch(Exception e) { e.printStackTrace(); continue; }
				final StageAddress addr = DatabaseQueries.getAddressForStage(DatabaseManager.getActiveAppDatabase(), stage.getItemId());

				final MapMarker pin = new MapMarker();
				pin.model = stage;
				pin.snippet = stage.name;
				pin.sortOrder = group.pin.color;
				// A coordinate of exactly 0 counts as unset. A stage at latitude 0, longitude 12
				// falls back to its address, and a stage with neither is left off the map.
				if(stage.latitude != 0 && stage.longitude != 0) {
					pin.position = new LatLng(stage.latitude, stage.longitude);
					pins.add(pin);
				}
				else if(addr != null) {
					pin.position = new LatLng(addr.latitude, addr.longitude);
					pins.add(pin);
				}
			}

			groups.add(group);
			filterKeys.add(this.pinSaveKey);
			pinsByKey.put(this.pinSaveKey, pins);
		}

		// Each pin type becomes its own group, and its display name is both the filter key and the
		// map key, so two types with the same name leave only the later list in pinsByKey.
		for(Long id : eventTypeIds) {
			List<Long> poiIds = DatabaseQueries.getMapPinIdsByType(db, id);
			String name = DatabaseQueries.getMapPinTypeDisplayName(db, id);

			List<MapMarker> pins = new ArrayList<MapMarker>();

			/// Create pin group for this type
			PinGroup group = new PinGroup(name, getTypeColor(id));

			for(Long child : poiIds) {
				final POI poi;
				try { poi = (POI) modelCore.getModel(Model.ModelType.POI, child, true); }
				catch(Exception e) { e.printStackTrace(); continue; }

				final MapMarker pin = new MapMarker();
				pin.model = poi;
				pin.snippet = poi.getLabel();
				pin.position = new LatLng(poi.latitude, poi.longitude);
				pin.sortOrder = group.pin.color;
				// POIs with a zero coordinate are dropped, and a pin the list already contains is
				// not added a second time.
				if(poi.latitude != 0 && poi.longitude != 0 && !pins.contains(pin)) {
					pins.add(pin);
				}
			}

			groups.add(group);
			filterKeys.add(name);
			pinsByKey.put(name, pins);
		}

	}
}
