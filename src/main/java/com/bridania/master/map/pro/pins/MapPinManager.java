/*
 * Manages the Google Map markers for one map configuration: pins listed under filter keys,
 * user-saved pins persisted in event preferences, and cluster markers built from pins under
 * enabled filters. The constructor leaves every collection null, so reset must run before any
 * method that uses them. addSavedPins places the keyed pins and then loads and places the saved
 * pins. updateClusters replaces the old cluster markers and reapplies every filter, and
 * applyFilter sets marker visibility from per-map on/off preferences. Icons come from renderPin
 * and are cached in pinIcons by color or cluster size, so a repeated icon is not redrawn until the
 * next reset.
 */
package com.bridania.master.map.pro.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinCategory;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class MapPinManager {
	public static final String TAG = MapPinManager.class.getSimpleName();

	/**
	 * Both static strings are read from preferences once, when the class is first initialized, so
	 * PrefsRegistry must be ready before this class is touched.
	 */
	protected static final String pinSaveKey = PrefsRegistry.getAccountPrefs().getMapVenueName();

	/**
	 * Group title and filter key of the saved-pin category; applyFilter and collectPins recognise
	 * the saved-pin key by comparing against it.
	 */
	public static final String savedPinName = PrefsRegistry.getEventPrefs().getResString(R.string.MP_PIN_SAVED_NAME);

	/**
	 * Set by markDirty; refreshIfDirty then calls reset, which clears it.
	 */
	protected boolean dirty;
	protected GoogleMap map;
	protected Context context;
	protected MapConfiguration mapConfig;

	protected List<PinGroup> groups;
	/**
	 * Markers per filter key; collectPins and applyFilter look a key up here unless it is the
	 * saved-pin name.
	 */
	protected HashMap<String, List<MapMarker>> pinsByKey;
	/**
	 * User pins in the order they are stored in event preferences, at indices 0 to n-1.
	 */
	protected ArrayList<MapMarker> savedPins;
	/**
	 * Cluster markers from the last updateClusters pass; their map markers are removed at the
	 * start of the next pass.
	 */
	protected ArrayList<MapMarker> clusteredPins;
	/**
	 * Icon cache keyed either by pin color (the sortOrder value) or by the hash of "Grouped_" plus
	 * a cluster size.
	 */
	protected SparseArray<BitmapDescriptor> pinIcons;
	/**
	 * Order in which pins are collected and filters are applied.
	 */
	protected ArrayList<String> filterKeys;
	protected List<Long> categoryIds;
	protected CameraPosition cameraPosition;
	protected VisibleRegion visibleRegion;

	private List<ClusterNode.ClusterPinNode> clusters;
	public boolean showSavedPins;
	/**
	 * When true, addPin clears all saved pins first, so only the newly added pin remains stored.
	 */
	private boolean replaceOnAdd;
	/**
	 * Item id of a model whose pin is kept out of clusters and is never hidden by applyFilter
	 * among keyed pins.
	 */
	protected long excludedId;

	/**
	 * Only stores the arguments; pin collections and the icon cache stay null until reset runs.
	 */
	public MapPinManager(final Context context, final MapConfiguration config, final GoogleMap map,
						 final boolean showSavedPins, final boolean replaceOnAdd,
						 final List<Long> categoryIds, final long excludedId) {

		this.context = context;
		this.mapConfig = config;
		this.map = map;
		this.showSavedPins = showSavedPins;
		this.replaceOnAdd = replaceOnAdd;
		this.categoryIds = categoryIds;
		this.dirty = false;
		this.excludedId = excludedId;

	}

	public abstract void onRefresh();

	/**
	 * Only stores the position and region; nothing here redraws markers.
	 */
	public final void updateCamera(final CameraPosition cameraPosition, final VisibleRegion visibleRegion) {
		this.cameraPosition = cameraPosition;
		this.visibleRegion = visibleRegion;
	}

	public final List<PinGroup> getGroups() {
		return groups;
	}

	/**
	 * Display data for a group or member entry; the default color -1 is the int value of
	 * Color.WHITE.
	 */
	public final static class PinHolder {
		public String title;
		public int color;
		public View view;

		public PinHolder() {
			this(null, null, -1);
		}

		public PinHolder(final String title) {
			this(title, null, -1);
		}

		public PinHolder(final String title, final View view) {
			this(title, view, -1);
		}

		public PinHolder(final String title, final int color) {
			this(title, null, color);
		}

		private PinHolder(final String title, final View view, final int color) {
			this.title = title;
			this.color = color;
			this.view = view;
		}

	}

	/**
	 * A titled entry with its member entries; equals compares titles ignoring case, so "Food" and
	 * "FOOD" count as the same group.
	 */
	public final static class PinGroup {
		public PinHolder pin;
		public List<PinHolder> members;

		public PinGroup(final String title) {
			this.pin = new PinHolder(title);
			this.members = new ArrayList<PinHolder>();
		}

		public PinGroup(final String title, final int color) {
			this.pin = new PinHolder(title, color);
			this.members = new ArrayList<PinHolder>();
		}

		public final void addMember(final PinHolder member) {
			this.members.add(member);
		}

		public final boolean hasMembers() {
			return this.members != null && this.members.size() > 0;
		}

		@Override
		public final boolean equals(final Object o) {
			// Objects of other types fall back to identity comparison.
			if (o instanceof PinGroup) {
				final PinGroup or = (PinGroup) o;
				return pin.title.equalsIgnoreCase(or.pin.title);
			}
			return super.equals(o);
		}
	}

	/**
	 * Rebuilds state lazily after markDirty; when nothing was marked, the call has no effect.
	 */
	public final void refreshIfDirty() {
		if (this.dirty) this.reset();
	}

	public final void markDirty() {
		this.dirty = true;
	}

	/**
	 * Re-initializes all pin collections and the pin icon cache to empty states.
	 */
	protected final void reset() {
		// The dirty flag is cleared first. Markers already on the map are not removed, and the new
		// empty icon cache means icons are rendered again on next use.
		this.dirty = false;
		this.pinIcons = new SparseArray<BitmapDescriptor>();
		this.groups = new ArrayList<PinGroup>();
		this.filterKeys = new ArrayList<String>();
		this.pinsByKey = new HashMap<String, List<MapMarker>>();
		this.savedPins = new ArrayList<MapMarker>();
	}

	/**
	 * Needs reset to have run, because it uses pinIcons, groups and filterKeys. Keyed pins are
	 * placed before the saved-pin key joins filterKeys, so addMarkers does not see saved pins.
	 */
	public final void addSavedPins() {
		// Add event pins first
		this.addMarkers();

		// Add saved pins
		if (this.showSavedPins) {
			// Saved pins get their own group, colored with the saved-pin color from
			// getCategoryColor(-1).
			this.groups.add(new PinGroup(savedPinName, this.getCategoryColor(-1)));
			this.filterKeys.add(context.getResources().getString(R.string.MP_PIN_SAVED_NAME));

			this.savedPins = new ArrayList<MapMarker>();

			// Stored pins are read at indices 0, 1, 2 and so on until the first missing index, so
			// they must be stored contiguously; with pins at 0, 1 and 3, only the first two load.
			boolean loading = true;
			int count = 0;
			while (loading) {
				final MapMarker marker = PrefsRegistry.getEventPrefs().loadPin(mapConfig.saveKey, count, this.getCategoryColor(-1));
				if (marker != null) {
					savedPins.add(marker);
					count++;
				} else {
					loading = false;
				}
			}

			// The snippet falls back to a single space when it is null or empty.
			for (final MapMarker pin : this.savedPins) {
				final MarkerOptions options = new MarkerOptions()
						.title(pin.title)
						.position(pin.position)
						.snippet(pin.snippet != null && !"".equalsIgnoreCase(pin.snippet) ? pin.snippet : " ")
						.a();

				final BitmapDescriptor icon;
				// Here sortOrder holds the pin's color, which picks both the tint and the cache
				// slot, so pins of one color share a single rendered icon.
				if (this.pinIcons.indexOfKey(pin.sortOrder) >= 0) {
					icon = this.pinIcons.get(pin.sortOrder);
				} else {
					// The blank pin image is decoded and tinted, and both bitmaps are recycled
					// once the descriptor has been created.
					final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.map_pin_blank);
					final Bitmap rendered = renderPin(bitmap, pin.sortOrder, null, null);
					icon = BitmapDescriptorFactory.fromBitmap(rendered);
					this.pinIcons.put(pin.sortOrder, icon);
					bitmap.recycle();
					rendered.recycle();
				}

				options.icon(icon);

				// An out-of-memory failure is logged and skipped, leaving that pin's icon field
				// unchanged.
				try {
					pin.icon = this.map.addMarker(options);
				} catch (OutOfMemoryError oom) {
					Log.e(TAG, "ProFestMapPinManager addMarker memory issue", oom);
					com.b.a.a_2.a("ProFestMapPinManager addMarker memory issue");
				}
			}
		}
	}

	/**
	 * Places one marker for every pin under every filter key, whether or not its filter is on;
	 * visibility is set separately by applyFilter. Subclasses may override it.
	 */
	public void addMarkers() {
		for (final MapMarker pin : this.collectPins(false)) {
			final MarkerOptions options = new MarkerOptions()
					.title(pin.title)
					.position(pin.position)
					.snippet(pin.snippet != null && !"".equalsIgnoreCase(pin.snippet) ? pin.snippet : " ").a();

			final BitmapDescriptor icon;
			if (this.pinIcons.indexOfKey(pin.sortOrder) >= 0) {
				icon = this.pinIcons.get(pin.sortOrder);
			} else {
				final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.map_pin_blank);
				final Bitmap rendered = renderPin(bitmap, pin.sortOrder, null, null);
				icon = BitmapDescriptorFactory.fromBitmap(rendered);
				this.pinIcons.put(pin.sortOrder, icon);
				bitmap.recycle();
				rendered.recycle();
			}

			options.icon(icon);

			try {
				pin.icon = this.map.addMarker(options);
			}
			catch (OutOfMemoryError oom){
				Log.e(TAG, "ProFestMapPinManager addMarker memory issue", oom);
				com.b.a.a_2.a("ProFestMapPinManager addMarker memory issue");
			}
		}
	}

	/**
	 * When grouping is enabled, replaces the previous cluster markers with new ones built from
	 * pins under enabled filters. In every case it then reapplies all filters.
	 */
	public final void updateClusters()  {
		if (this.mapConfig.pinGroupingEnabled) {
			List<MapMarker> pinList = this.collectPins(true);
			// -- Cluster visible pins using simple algorithm
			for(MapMarker pin : pinList) {
				// Clearing selected first means the applyFilter pass at the end no longer hides a
				// pin because of an earlier pass.
				pin.selected = false;
			}
			// Old cluster markers are taken off the map before the list is replaced.
			if (this.clusteredPins != null) {
				if (this.clusteredPins.size() > 0) {
					for (final MapMarker pin : this.clusteredPins) {
						pin.icon.remove();
					}
				}
			}

			this.clusters = new ArrayList<ClusterNode.ClusterPinNode>();
			this.clusteredPins = new ArrayList<MapMarker>();
			// Both zooms are truncated to whole levels, and clustering runs only when the camera
			// is at least two levels under the maximum. With a maximum of 21, camera 21 gives no
			// change; camera 20 lowers 21 to 20, which equals the camera, so nothing clusters;
			// camera 19 clusters.
			int currentMapZoom = (int) map.getMaxZoomLevel();
			int cameraZoom = (int)map.getCameraPosition().zoom;
			boolean zoomChanged = currentMapZoom != cameraZoom;
			if (zoomChanged) {
				currentMapZoom--;
			}

			ClusterNode rootNode = null;
			if (zoomChanged && currentMapZoom != cameraZoom) {
				for (final MapMarker pin : pinList) {
					// Pins without a model, stage pins, the excluded pin and always-visible POI
					// pins stay out of the tree and are marked unselected, so applyFilter treats
					// them as ordinary pins.
					if (pin.model != null && !(pin.model instanceof Stage) && pin.model.getItemId() != this.excludedId && !isAlwaysVisible(pin)) {
						// The first eligible pin becomes the root, with a cell size chosen by the
						// truncated camera zoom; zooms outside 0 to 21 leave it at 0. Every later
						// pin is inserted with the root's cell size.
						if (rootNode == null) {
							double cellSize = 0;
							switch ((int) this.map.getCameraPosition().zoom) {
								case 0:
									cellSize = 71.1244936832;
									break;
								case 1:
									cellSize = 30.1244936832;
									break;
								case 2:
									cellSize = 15.1244936832;
									break;
								case 3:
									cellSize = 6.1244936832;
									break;
								case 4:
									cellSize = 3.1244936832;
									break;
								case 5:
									cellSize = 1.5622468416;
									break;
								case 6:
									cellSize = 0.7811234208;
									break;
								case 7:
									cellSize = 0.3905617104;
									break;
								case 8:
									cellSize = 0.0976404276;
									break;
								case 9:
									cellSize = 0.0542446820;
									break;
								case 10:
									cellSize = 0.0242774240;
									break;
								case 11:
									cellSize = 0.0117795090;
									break;
								case 12:
									cellSize = 0.0064135189;
									break;
								case 13:
									cellSize = 0.0032026242;
									break;
								case 14:
									cellSize = 0.0016118438;
									break;
								case 15:
									cellSize = 0.0010195181;
									break;
								case 16:
									cellSize = 0.00050975906;
									break;
								case 17:
									cellSize = 0.00025487953;
									break;
								case 18:
									cellSize = 0.00012743977;
									break;
								case 19:
									cellSize = 6.3719885e-05;
									break;
								case 20:
									cellSize = 3.18599425e-05;
									break;
								case 21:
									cellSize = 1.592997125e-05;
									break;
							}
							rootNode = new ClusterNode(pin, cellSize);
						} else {
							rootNode.insert(pin, rootNode.cellSize);
						}
					} else {
						pin.selected = false;
					}
				}

				// - collect clusters
				if (rootNode != null)
					ClusterNode.collectClusters(this.clusters, pinList, rootNode);

				// collectClusters fills this.clusters only when some pin reached the tree; each
				// cluster then gets one new marker that shows its member count.
				for (final ClusterNode.ClusterPinNode pinNode : this.clusters) {
					final ClusterNode node = pinNode.node;
					// The synthetic pin carries the cluster node as its model and sits at the
					// position of the node's pin. Its sortOrder is the account main color, which
					// renderPin uses as the tint.
					final MapMarker pin = new MapMarker();
					pin.title = null;
					pin.model = pinNode;
					// For example, a node with 7 pins gives "7 " followed by the map_group_pins
					// string.
					pin.snippet = String.valueOf(node.pins.size()) + " " + this.context.getString(R.string.map_group_pins);
					pin.position = node.pin.position;
					pin.sortOrder = PrefsRegistry.getAccountPrefs().getMainColor();

					final MarkerOptions options = new MarkerOptions()
							.title(pin.title)
							.position(pin.position)
							.snippet(pin.snippet)
							;

					// Cluster icons are cached by the hash of this size label, so all clusters of
					// 7 pins share one icon, drawn from the parking pin image with the count as
					// text.
					int hash = ("Grouped_" + node.pins.size()).hashCode();
					final BitmapDescriptor icon;
					if (this.pinIcons.indexOfKey(hash) >= 0) {
						icon = this.pinIcons.get(hash);
					} else {
						final Bitmap overlay = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.parking_map_pin);
						final Bitmap rendered = renderPin(overlay, pin.sortOrder, null, String.valueOf(node.pins.size()));
						icon = BitmapDescriptorFactory.fromBitmap(rendered);
						this.pinIcons.put(hash, icon);

						overlay.recycle();
					}

					options.icon(icon);

					try {
						pin.icon = this.map.addMarker(options);
						// Only markers that were added successfully enter clusteredPins, so the
						// next pass removes only markers that exist.
						this.clusteredPins.add(pin);
					}
					catch (OutOfMemoryError oom){
						Log.e(TAG, "ProFestMapPinManager addMarker memory issue", oom);
						com.b.a.a_2.a("ProFestMapPinManager addMarker memory issue");
					}
				}
			}
		}
		// Runs whether or not grouping is enabled, and is skipped while reset has not yet created
		// filterKeys.
		if(this.filterKeys != null){
			for (final String key : this.filterKeys) {
				applyFilter(key);
			}
		}
	}

	/**
	 * True only for POI pins whose map pin type has isAlwaysVisible set; a failed lookup is
	 * printed and treated as false.
	 */
	private static boolean isAlwaysVisible(MapMarker pin) {
		if (pin.model instanceof POI) {
			Long typeId = ((POI) pin.model).mapPinTypeId;
			try {
				MapPinType pinType = (MapPinType) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, typeId, true);
				if (pinType.isAlwaysVisible) return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Visibility for the key comes from the stored preference through isFilterOn.
	 */
	public final void applyFilter(final String key) {
		final boolean enabled = this.isFilterOn(key);

		if (savedPinName.equalsIgnoreCase(key)) {
			for (final MapMarker pin : this.savedPins) {
				// A marker is touched only when its visibility differs, and pins without a marker
				// are skipped.
				if (pin.icon != null && pin.icon.isVisible() != enabled) {
					pin.icon.setVisible(enabled);
				}
			}
		} else {
			for (final MapMarker pin : this.pinsByKey.get(key)) {
				// A pin flagged selected is hidden even when its filter is on. The excluded pin
				// takes the else branch and is shown again if hidden, so this method never hides
				// it.
				if(pin.icon != null && pin.icon.isVisible() != (pin.selected ? false : enabled) && pin.model.getItemId() != excludedId) {
					pin.icon.setVisible(pin.selected ? false : enabled);
				}
				else if(pin.model.getItemId() == excludedId && !pin.icon.isVisible()){
					pin.icon.setVisible(true);
				}
			}
		}
	}

	/**
	 * With requireEnabled false every key contributes, and with true only keys whose filter is on.
	 * A key missing from pinsByKey yields null, so addAll throws a NullPointerException, which is
	 * caught and that key is skipped.
	 */
	protected final ArrayList<MapMarker> collectPins(final boolean requireEnabled) {
		final ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
		if (this.filterKeys != null) {
			for (final String key : this.filterKeys) {
				if (!requireEnabled || (requireEnabled && this.isFilterOn(key))) {
					if (savedPinName.equals(key)) {
						markers.addAll(this.savedPins);
					} else if (this.pinsByKey != null) {
						try {
							markers.addAll(this.pinsByKey.get(key));
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return markers;
	}

	/**
	 * Adds a user pin with the saved-pin color and the note as snippet, then rewrites every saved
	 * pin at indices 0 to n-1 in list order; adding to two stored pins saves indices 0, 1 and 2.
	 * The marker goes onto the map passed in, not onto this.map.
	 */
	public final void addPin(final String note, final LatLng position, final GoogleMap map) {

		// With replaceOnAdd the list is emptied first, so the new pin ends up stored at index 0.
		if (this.replaceOnAdd) {
			this.clearSavedPins();
		}

		final MapMarker marker = new MapMarker();
		marker.sortOrder = this.getCategoryColor(-1);
		marker.position = position;
		marker.model = null;
		marker.snippet = note;


		final BitmapDescriptor icon;
		if (this.pinIcons.indexOfKey(marker.sortOrder) >= 0) {
			icon = this.pinIcons.get(marker.sortOrder);
		} else {
			final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.map_pin_blank);
			final Bitmap rendered = renderPin(bitmap, marker.sortOrder, null, null);
			icon = BitmapDescriptorFactory.fromBitmap(rendered);
			this.pinIcons.put(marker.sortOrder, icon);
			bitmap.recycle();
			rendered.recycle();
		}

		marker.icon = map.addMarker(new MarkerOptions()
				.title(marker.title)
				.position(marker.position)
				.snippet(marker.snippet)
				.icon(icon));

		this.savedPins.add(marker);

		// Save pins. This saves all pins in the savedPins array
		int counter = 0;
		for(final MapMarker pin : this.savedPins){
			PrefsRegistry.getEventPrefs().savePin(mapConfig.saveKey, counter++, pin);
		}
	}

	/**
	 * Deletes each pin's stored entry at its list index and removes its marker, then replaces the
	 * list.
	 */
	public final void clearSavedPins() {
		for(final MapMarker pin : this.savedPins){
			PrefsRegistry.getEventPrefs().removePin(mapConfig.saveKey, this.savedPins.indexOf(pin));
			pin.icon.remove();
		}

		this.savedPins = new ArrayList<MapMarker>();
	}

	/**
	 * pin must be in savedPins, because otherwise indexOf returns -1 and get throws. The info
	 * window is hidden and shown again around setSnippet so it is redrawn with the new text.
	 */
	public final void updatePinSnippet(final Marker m, final MapMarker pin) {
		this.savedPins.get(this.savedPins.indexOf(pin)).snippet = pin.snippet;

		PrefsRegistry.getEventPrefs().savePin(mapConfig.saveKey, this.savedPins.indexOf(pin), pin);
		m.hideInfoWindow();
		m.setSnippet(pin.snippet);
		m.showInfoWindow();
	}

	/**
	 * The last stored index is dropped and the remaining pins are rewritten at 0..n-1, so the
	 * loader in addSavedPins finds them all.
	 */
	public final void removeSavedPin(final Marker m, final MapMarker pin) {
		//Hide from the view
		m.setVisible(false);

		//Remove from the map
		m.remove();

		//Remove from saved list
		if(this.savedPins.indexOf(pin) != -1) {
			//Remove the stored pin from preferences
			this.savedPins.remove(pin);
			// After removal the list holds n-1 pins, so this index is the old last slot; removing
			// the middle of three pins deletes index 2 and rewrites the other two at 0 and 1.
			PrefsRegistry.getEventPrefs().removePin(mapConfig.saveKey, this.savedPins.size());
			int counter = 0;
			for (final MapMarker saved : this.savedPins) {
				PrefsRegistry.getEventPrefs().savePin(mapConfig.saveKey, counter++, saved);
			}
		}

		// Reapplies the saved-pin filter to the markers that remain.
		this.applyFilter(savedPinName);
	}

	/**
	 * Animates to zoom 15 on the POI's marker and opens its info window when the animation
	 * finishes.
	 */
	public final void focusOnPoi(final POI poi, final GoogleMap map) {
		final Marker marker = this.findMarkerForModel(poi);

		if (marker != null) {
			final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15);
			map.animateCamera(cu, new GoogleMap.CancelableCallback() {
				@Override
				public final void onFinish() {
					marker.showInfoWindow();
				}

				@Override
				public final void onCancel() {
				}
			});

			// Also checked at once, in case the camera already sits on the marker.
			showInfoWindowIfCentered(marker, map);
		} else {
			Log.e(TAG, "Marker is null...");
		}
	}

	/**
	 * Same steps as focusOnPoi, for a stage's marker.
	 */
	public final void focusOnStage(final Stage stage, final GoogleMap map) {
		final Marker marker = this.findMarkerForModel(stage);

		if (marker != null) {
			final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15);
			map.animateCamera(cu, new GoogleMap.CancelableCallback() {
				@Override
				public final void onFinish() {
					marker.showInfoWindow();
				}

				@Override
				public final void onCancel() {
				}
			});

			showInfoWindowIfCentered(marker, map);
		} else {
			Log.e(TAG, "Marker is null...");
		}
	}

	/**
	 * Moves the camera to the pin of any model (stage, POI, parking lot) and opens its info window.
	 */
	public final void focusOnModel(final Model model, final GoogleMap map) {
		final Marker marker = this.findMarkerForModel(model);

		if (marker != null) {
			// FocusCallback opens the info window when the animation finishes, and the immediate
			// check covers a camera that is already on the marker.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15), new FocusCallback(this, marker));
			showInfoWindowIfCentered(marker, map);
		} else {
			Log.e(TAG, "Marker is null...");
		}
	}

	/**
	 * Some marker or map manipulations require the map to be moved before the marker is "ready"
	 * to show the info window. It should be safe to call this anytime you want to check if the
	 * info window is ready to be shown and it will, if necessary.
	 *
	 * @param marker Marker for which to display the InfoWindow.
	 * @param map    GoogleMap object, so we can get the camera center.
	 */
	public static void showInfoWindowIfCentered(Marker marker, GoogleMap map) {
		// Coordinates are compared after rounding to three decimals. Marker latitude 52.3704 and
		// center 52.3696 both become 52.37 and count as equal, while 52.3704 and 52.3706 become
		// 52.37 and 52.371 and do not.
		LatLng mapCenter = map.getCameraPosition().target;
		LatLng markerPosition = marker.getPosition();

		double markerLat = roundCoord(markerPosition.latitude);
		double markerLng = roundCoord(markerPosition.longitude);
		double mapLat = roundCoord(mapCenter.latitude);
		double mapLng = roundCoord(mapCenter.longitude);

		boolean centered = markerLat == mapLat && markerLng == mapLng;

		if (centered) {
			marker.showInfoWindow();
		}
	}

	private static double roundCoord(double coord) {
		// Locale.US keeps the decimal separator a period, so Double.valueOf can parse the
		// formatted text. "#.###" drops trailing zeros and uses DecimalFormat's default half-even
		// rounding.
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
		DecimalFormat df = new DecimalFormat("#.###", decimalFormatSymbols);

		String roundedCoord = df.format(coord);
		Double roundedCoordD = Double.valueOf(roundedCoord);
		return roundedCoordD;
	}

	public final boolean isFilterOn(final String item) {
		// The preference key is the map config's item id followed by the filter name, so 12 and
		// "Food" give "12Food" and each map keeps its own filter state.
		return PrefsRegistry.getEventPrefs().isPinEnabled(mapConfig.getItemId() + item);
	}

	public final void setFilterOn(final String item, final boolean value) {
		PrefsRegistry.getEventPrefs().setPinEnabled(mapConfig.getItemId() + item, value);
	}

	/**
	 * A marker is matched by its id and by position, searching filtered pins, then
	 * clusters, then saved pins. The first match wins.
	 */
	public final MapMarker findPinForMarker(final Marker marker) {
		// A match needs both id and position to be equal. Cluster pins are checked only after an
		// updateClusters pass has created them.
		for (final MapMarker pin : this.collectPins(false)) {
			if (marker.getId().equals(pin.icon.getId()) && marker.getPosition().equals(pin.icon.getPosition())) {
				return pin;
			}
		}
		if (this.clusteredPins != null) {
			for (final MapMarker pin : this.clusteredPins) {
				if (marker.getId().equals(pin.icon.getId()) && marker.getPosition().equals(pin.icon.getPosition())) {
					return pin;
				}
			}
		}
		for (final MapMarker pin : this.savedPins) {
			if (marker.getId().equals(pin.icon.getId()) && marker.getPosition().equals(pin.icon.getPosition())) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * Matches on model type and item id across filtered, cluster and saved pins, and returns null
	 * when nothing matches. User-added saved pins have no model and never match.
	 */
	public final Marker findMarkerForModel(final Model model) {
		for (final MapMarker pin : this.collectPins(false)) {
			if (pin.model != null && pin.model.getModelType() == model.getModelType() && pin.model.getItemId() == model.getItemId()) {
				return pin.icon;
			}
		}
		if (this.clusteredPins != null) {
			for (final MapMarker pin : this.clusteredPins) {
				if (pin.model != null && pin.model.getModelType() == model.getModelType() && pin.model.getItemId() == model.getItemId()) {
					return pin.icon;
				}
			}
		}
		for (final MapMarker pin : this.savedPins) {
			if (pin.model != null && pin.model.getModelType() == model.getModelType() && pin.model.getItemId() == model.getItemId()) {
				return pin.icon;
			}
		}
		return null;
	}

	/**
	 * Ids 0, -1 and -2 are reserved: 0 gives white, -1 the saved-pin color and -2 the venue color
	 * from account preferences. Any other id reads the category's hex color and adds a leading "#"
	 * when absent, so "FF8800" becomes "#FF8800". A missing category or an unparsable color falls
	 * back to white.
	 */
	protected final int getCategoryColor(final long categoryId) {
		int groupingColor = 0;
		if (categoryId == 0) {
			groupingColor = this.context.getResources().getColor(R.color.white);
		} else if (categoryId == -1) {
			groupingColor = this.context.getResources().getColor(R.color.map_color_saved);
		} else if (categoryId == -2) {
			groupingColor = PrefsRegistry.getAccountPrefs().getMapVenueColor();
		} else {
			try {
				String color = ((MapPinCategory) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId, true)).categoryColor;

				if (!color.startsWith("#")) {
					color = "#" + color;
				}

				groupingColor = Color.parseColor(color);
			} catch (final Exception ex) {
				groupingColor = this.context.getResources().getColor(R.color.white);
				final String errorMessage = String.format("Could not find PinColor based on MapPinCategory: %d", categoryId);
			}
		}
		return groupingColor;
	}

	/**
	 * Uses the pin type's marker color when it parses. Otherwise it takes the first category
	 * linked to the type in the active database, or id 0 when there is none, and returns
	 * getCategoryColor of that id, so an unlinked type ends up white.
	 */
	protected final int getTypeColor(final long typeId) {
		int groupingColor = 0;

		try {
			String color = ((MapPinType) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, typeId, true)).markerImageColor;

			if (!color.startsWith("#")) {
				color = "#" + color;
			}

			groupingColor = Color.parseColor(color);
		} catch (final Exception ex) {
			final String errorMessage = String.format("Could not find PinColor based on MapPinType: %d", typeId);

			List<Long> categoryIdList = DatabaseQueries.getMapPinCategoryIdForType(DatabaseManager.getActiveAppDatabase(), typeId);

			long categoryId = 0;

			if((categoryIdList != null) && (categoryIdList.size() > 0))
			{
				categoryId = categoryIdList.get(0);
			}

			groupingColor = this.getCategoryColor(categoryId);
		}

		return groupingColor;
	}


	/**
	 * Builds a new ARGB_8888 bitmap sized like pinBitmap, or like overlayBitmap when pinBitmap is
	 * null, and throws when both are null. Callers recycle their inputs themselves.
	 */
	public static Bitmap renderPin(final Bitmap pinBitmap, final int color, final Bitmap overlayBitmap, final String text) {
		Bitmap bitmap;
		if (pinBitmap != null) {
			bitmap = Bitmap.createBitmap(pinBitmap.getWidth(), pinBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} else if (overlayBitmap != null) {
			bitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			throw new IllegalStateException("pinBitmap or iconBitmap must be non-null");
		}

		final Canvas canvas = new Canvas(bitmap);

		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		if (pinBitmap != null && !pinBitmap.isRecycled()) {
			// The pin is tinted by multiplying with the color; white (-1) skips the filter.
			if (color != Color.WHITE) {
				paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
			} else {
				paint.setColorFilter(null);
			}

			canvas.drawBitmap(pinBitmap, 0, 0, paint);
		}

		// The overlay is drawn untinted on top of the pin.
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			paint.setColorFilter(null);
			canvas.drawBitmap(overlayBitmap, 0, 0, paint);
		}

		if (text != null && !"".equalsIgnoreCase(text)) {
			final Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Text size scales with the pin width, so drawing text requires pinBitmap; a width of
			// 78 gives 30 for "125" and 39 for "12".
			if (text.length() > 2) {
				textPaint.setTextSize(pinBitmap.getWidth() / 2.6f);
			} else {
				textPaint.setTextSize(pinBitmap.getWidth() / 2f);
			}

			textPaint.setStrokeWidth(3.0f);
			textPaint.setColor(Color.WHITE);
			// Text is centered horizontally, and subtracting half of descent plus ascent centers
			// the glyphs vertically on height / 2.45, about 41% down, which is 40.8 on a 100 pixel
			// canvas.
			canvas.drawText(text, canvas.getWidth() / 2, (int) (canvas.getHeight() / 2.45 - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
		}

		return bitmap;
	}
}
