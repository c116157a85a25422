/*
 * Builds the pin data for a festival map on each refresh, filling the inherited groups, filterKeys
 * and pinsByKey. Up to three passes run in order. The first is an optional venue group of all
 * stages. The second makes one group per map pin category that is not listed in categoryIds. The
 * third is an optional Uncategorized group of the pin types that no processed category used. The
 * second pass records its type ids in usedPinTypeIds and the third reads them, so the passes must
 * keep this order.
 */
package com.bridania.master.map.pro.fest;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.MapMarker;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.saves.ScheduledEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class FestMapAdapter extends MapPinManager {

	private static final String TAG = FestMapAdapter.class.getSimpleName();

	public FestMapAdapter(Context context, MapConfiguration mapConfig, GoogleMap map, long model_id) {
		super(context, mapConfig, map, true, false, new ArrayList<Long>(), model_id);
	}

	@Override
	public final void onRefresh() {
		//Clear previous fest data
		this.reset();

		final ModelCore modelCore = ModelCore.getInstance();
		final Database db = DatabaseManager.getActiveAppDatabase();
		
		// An app resource flag turns the venue group on, so it is fixed per build and not set by
		// the map configuration.
		boolean showVenueGroup = this.context.getApplicationContext().getResources().getBoolean(R.bool.AP_SHOW_VENUE_MAP_PIN);
		if (showVenueGroup) {
			// Unlike the category map, this takes every stage, not only those of one event type.
			List<Long> stageIds = DatabaseQueries.getStageIds(DatabaseManager.getActiveAppDatabase());
			List<MapMarker> pins = new ArrayList<MapMarker>();

			PinGroup group = new PinGroup(this.pinSaveKey, getCategoryColor(0 - 2));

			for (Long id : stageIds) {
				final Stage stage;
				try {
					stage = (Stage) modelCore.getModel(Model.ModelType.STAGE, id, true);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				final StageAddress addr = DatabaseQueries.getAddressForStage(DatabaseManager.getActiveAppDatabase(), stage.getItemId());

				final MapMarker pin = new MapMarker();
				pin.model = stage;
				pin.snippet = stage.name;
				pin.sortOrder = group.pin.color;
				
				//Gray out stages without scheduled events if configured
				if(this.mapConfig.showStageScheduled){
					boolean canShow = false;
					
					List<Long> eventIds = DatabaseQueries.getEventIdsByStage(db, stage.getItemId());
					for(Long eventId : eventIds){
						ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);
						if(scheduledEvent.isScheduled){
							canShow = true;
	
							break;
						}
					}
					
					if(!canShow){
						pin.sortOrder = Color.LTGRAY;
					}

				}


				// Coordinates of exactly 0 count as unset, so the stage's address is used instead.
				// A stage with neither is dropped.
				if (stage.latitude != 0 && stage.longitude != 0) {
					pin.position = new LatLng(stage.latitude, stage.longitude);
					pins.add(pin);
				} else if (addr != null) {
					pin.position = new LatLng(addr.latitude, addr.longitude);
					pins.add(pin);
				}
			}

			groups.add(group);
			filterKeys.add(this.pinSaveKey);
			pinsByKey.put(this.pinSaveKey, pins);
		}

		// Collects the type ids of each category handled below, so the uncategorized pass can
		// leave those types out.
		List<Long> usedPinTypeIds = new ArrayList<Long>();

		List<Long> catIds = DatabaseQueries.getMapPinCategoryIds(db);
		for (Long id : catIds) {
			// Categories already in categoryIds are skipped, and their types are not added to
			// usedPinTypeIds. With the uncategorized flag on, those types therefore show up under
			// Uncategorized.
			if (!this.categoryIds.contains(id)) {
				String groupName = DatabaseQueries.getMapPinCategoryName(db, id.intValue());
				List<String> pinTypeNames = DatabaseQueries.getMapPinTypeDisplayNamesByCategory(db, id);

				usedPinTypeIds.addAll(DatabaseQueries.getMapPinTypeIdsByCategory(db, id));

				PinGroup pinGroup = new PinGroup(groupName, getCategoryColor(id));
				// The group is added before its pins are built, so a category with no loadable
				// POIs still gets a group.
				groups.add(pinGroup);

				// With zero or one type, the category stays flat: all its POIs share one list
				// keyed by the category name. A category with the types "Food" and "Drinks" takes
				// the else branch instead and gets two keys, one per type name.
				if (pinTypeNames.size() == 1 || pinTypeNames.size() == 0) {
					
					List<MapMarker> pins = new ArrayList<MapMarker>();
					
					List<Long> poiIds = DatabaseQueries.getMapPinIdsByCategory(db, id.intValue());
					for (Long child : poiIds) {
						final POI poi;
						try {
							poi = (POI) modelCore.getModel(Model.ModelType.POI, child, true);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
						
						final MapMarker pin = new MapMarker();
						pin.model = poi;
						pin.snippet = poi.getLabel();
						pin.position = new LatLng(poi.latitude, poi.longitude);
						pin.sortOrder = pinGroup.pin.color;
						
						if (poi.latitude != 0 && poi.longitude != 0) {
							pins.add(pin);
						}
					}
					
					filterKeys.add(groupName);
					pinsByKey.put(groupName, pins);
				} else {
					for (String typeName : pinTypeNames) {
						List<MapMarker> pins = new ArrayList<MapMarker>();
						
						/// Create pin group and group holder, add item, add set string to group list
						List<Long> poiIds = DatabaseQueries.getMapPinIdsByTypeName(db, typeName);
						PinHolder subGroup = new PinHolder(typeName, getTypeColor(DatabaseQueries.getMapPinTypeIdByDisplayName(db, typeName)));

						for (Long child : poiIds) {
							final POI poi;
							try {
								poi = (POI) modelCore.getModel(Model.ModelType.POI, child, true);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}

							final MapMarker pin = new MapMarker();
							pin.model = poi;
							pin.snippet = poi.getLabel();
							pin.position = new LatLng(poi.latitude, poi.longitude);
							// Pins in a split category take the category color for sortOrder, not
							// the type color held by the PinHolder.
							pin.sortOrder = getCategoryColor(id);
							if (poi.latitude != 0 && poi.longitude != 0) {
								pins.add(pin);
							}
						}
						
						pinGroup.addMember(subGroup);
						// A type name that is already a key is not added to filterKeys again, but
						// its pinsByKey entry is replaced by this list.
						if(!this.filterKeys.contains(typeName)) {
							this.filterKeys.add(typeName);
						}
						
						pinsByKey.put(typeName, pins);
						
					}

				}
			}
		}
		// This flag is read from the event preferences, not from an app resource like the venue
		// flag.
		if (PrefsRegistry.getEventPrefs().getResBoolean(R.bool.MP_SHOW_UNCATEGORIZED_TYPES)) {
			PinGroup uncategorizedPinGroup = new PinGroup("Uncategorized", getCategoryColor(0));

			List<Long> typeIds = DatabaseQueries.getMapPinTypeIds(db);
			for (long id : typeIds) {
				final MapPinType pinType;
				try {
					pinType = (MapPinType) modelCore.getModel(Model.ModelType.MAP_PIN_TYPE, id, true);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				String name = pinType.displayName;

				// Only types that no processed category claimed get a subgroup here.
				if (!usedPinTypeIds.contains(pinType.getItemId())) {

					List<MapMarker> pins = new ArrayList<MapMarker>();
					/// Create pin group and group holder, add item, add set string to group list
					List<Long> poiIds = DatabaseQueries.getMapPinIdsByTypeName(db, name);
					PinHolder subGroup = new PinHolder(name, getTypeColor(DatabaseQueries.getMapPinTypeIdByDisplayName(db, name)));
					
					for (Long child : poiIds) {
						final POI poi;
						try {
							poi = (POI) modelCore.getModel(Model.ModelType.POI, child, true);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}

						final MapMarker pin = new MapMarker();
						pin.model = poi;
						pin.snippet = poi.getLabel();
						pin.position = new LatLng(poi.latitude, poi.longitude);
						pin.sortOrder = subGroup.color;
						
						if (poi.latitude != 0 && poi.longitude != 0) {
							pins.add(pin);
						}
					}
					uncategorizedPinGroup.addMember(subGroup);
					this.filterKeys.add(name);
					pinsByKey.put(name, pins);
				}
			}

			// The Uncategorized group is added only when at least one type landed in it.
			if (uncategorizedPinGroup.hasMembers()) {
				groups.add(uncategorizedPinGroup);
			}
		}
	}
}
