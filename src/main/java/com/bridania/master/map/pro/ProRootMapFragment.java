package com.bridania.master.map.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.pro.pins.ClusterNode;
import com.bridania.master.map.pro.pins.MapMarker;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.util.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Host of a Google map page: it puts the map into the layout's map_fragment_holder, moves the camera to the
 * default center and zoom, loads the overlays and the pins of the pin manager, fills the pin caddy and handles
 * marker taps, saved pins and the item the map was opened for (extras ModelType/ModelId). Subclasses supply the
 * configuration through the hooks below.
 */
public abstract class ProRootMapFragment extends BaseFragment {

    /** The host that holds the right drawer with the pin caddy (pin_types_holder). */
    public interface MapViewProvider {
        View getRightDrawerView();
    }

    protected GoogleMap map;
    protected MapPinManager pinManager;
    protected ProOverlayManager overlayManager;
    protected View tappedView;
    protected MapViewProvider mapViewProvider;
    protected long selectedId = -1L;
    protected long modelId = -1L;
    protected String modelType;
    protected String categoryName;

    private boolean pinsLoaded;
    private boolean initialItemSelected;
    private MapView mapView;

    //region hooks

    protected abstract MapPinManager createPinManager();

    protected abstract ProOverlayManager createOverlayManager();

    protected abstract float getDefaultZoom();

    protected abstract LatLng getDefaultCenter();

    protected void configureOverlay(View view) {
    }

    /** Called after a camera move when pins are grouped or shown, to recompute what is visible. */
    protected void applyPinVisibility() {
    }

    /** Rebinds the caddy row of the saved pins after the user added one. */
    protected void addSelectedCategory() {
    }

    protected void clearPinTypes() {
    }

    protected void populatePinTypes() {
    }

    /** Called once the map is ready, and again after an update was downloaded. */
    public void onMapUpdated() {
    }

    public void onFragmentVisible() {
    }

    protected boolean isClusteringEnabled() {
        return false;
    }

    protected boolean shouldShowPins() {
        return false;
    }

    /** Whether a long press drops a saved pin of the user's own. */
    protected boolean isPinsEnabled() {
        return false;
    }

    protected boolean isFeatureEnabled() {
        return false;
    }

    protected void resetPinState() {
    }

    protected void refreshFeature() {
    }

    protected void addLegend(LinearLayout view, LayoutInflater inflater) {
    }

    protected void addCaddyButtons(LinearLayout layout, LayoutInflater inflater) {
    }

    protected void addParkingButtons(LinearLayout parkingLayout, LayoutInflater inflater) {
    }

    protected LinearLayout inflatePinCaddyItem(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
    }

    protected void bindPinHolder(MapPinManager.PinHolder pinHolder) {
    }

    /** Focuses the item the map was opened for; true when one was selected. */
    protected boolean selectInitialItem() {
        return false;
    }

    protected boolean focusParkingMarker() {
        return false;
    }

    protected boolean supportsPinSharing() {
        return true;
    }

    protected boolean arePinsClickable() {
        return true;
    }

    protected boolean shouldShowInstructions() {
        return false;
    }

    protected void onInstructionsShown() {
    }

    public void onMarkerSelected(Marker marker) {
    }

    public void loadPathUrls() {
    }

    //endregion

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MapViewProvider) {
            mapViewProvider = (MapViewProvider) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        modelType = args.getString("ModelType");
        modelId = args.getLong("ModelId", -1L);
        selectedId = modelId;
        // The parking screens open the map with show_parking_map and the lot's ModelId.
        categoryName = args.getBoolean("show_parking_map") ? "Parking" : modelType;

        resetPinState();
        refreshFeature();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = new MapView(getActivity());
        mapView.onCreate(savedInstanceState);
        ((FrameLayout) view.findViewById(R.id.map_fragment_holder)).addView(mapView);
        map = mapView.getMap();
        configureOverlay(view);

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                onCameraMoved(position);
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return onMarkerTapped(marker);
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                onInfoWindowTapped(marker);
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                if (pinManager != null && supportsPinSharing() && (isPinsEnabled() || isFeatureEnabled())) {
                    pinManager.addPin("", point, map);
                    if (tappedView != null) {
                        addSelectedCategory();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subclasses read their configuration in onViewCreated, so the map is set up from here.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(getDefaultCenter(), getDefaultZoom()));
        overlayManager = createOverlayManager();
        pinManager = createPinManager();
        overlayManager.reload(getDefaultZoom());
        onMapUpdated();
        onFragmentVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        map = null;
        pinsLoaded = false;
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    public View getRootView() {
        return mapViewProvider != null ? mapViewProvider.getRightDrawerView() : getView();
    }

    public MapPinManager getPinManager() {
        return pinManager;
    }

    /** Brings the page up to date when it becomes visible. */
    public void refreshMap() {
        if (map != null && pinManager != null) {
            onFragmentVisible();
        }
    }

    /** Loads the pins when they were never loaded or when forced (after an update); else only rebuilds the caddy. */
    protected final void reloadPins(boolean force) {
        if (force || !pinsLoaded) {
            refreshPins();
        } else {
            populatePinTypes();
        }
    }

    /**
     * Rebuilds overlays, paths and pins: the pin manager reads its data off the main thread, the markers are added
     * on it.
     */
    protected final void refreshPins() {
        if (map == null || pinManager == null) {
            return;
        }
        pinsLoaded = true;
        AppUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                pinManager.onRefresh();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (map == null) {
                    return;
                }
                map.clear();
                overlayManager.reload(map.getCameraPosition().zoom);
                loadPathUrls();
                pinManager.addSavedPins();
                pinManager.updateClusters();
                clearPinTypes();
                populatePinTypes();
                if (!initialItemSelected) {
                    initialItemSelected = selectInitialItem() || focusParkingMarker();
                }
            }
        });
    }

    protected void onCameraMoved(CameraPosition position) {
        if (overlayManager != null) {
            overlayManager.updateState(position.zoom);
            overlayManager.applyVisibility();
        }
        if (pinManager != null && pinsLoaded) {
            pinManager.updateCamera(position, null);
            if (isClusteringEnabled() || shouldShowPins()) {
                applyPinVisibility();
            }
        }
    }

    /** A tap on a group zooms in on it; a tap on a pin opens its info window when pins are clickable. */
    protected boolean onMarkerTapped(Marker marker) {
        MapMarker pin = pinManager != null ? pinManager.findPinForMarker(marker) : null;
        if (pin != null && pin.model instanceof ClusterNode.ClusterPinNode) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom + 2));
            return true;
        }
        if (!arePinsClickable()) {
            return true;
        }
        onMarkerSelected(marker);
        return false;
    }

    /** The info window of a saved pin lets the user edit its note or remove it. */
    protected void onInfoWindowTapped(final Marker marker) {
        final MapMarker pin = pinManager != null ? pinManager.findPinForMarker(marker) : null;
        if (pin == null || pin.model != null || getActivity() == null) {
            return;
        }
        final EditText note = new EditText(getActivity());
        note.setText(pin.snippet);
        new AlertDialog.Builder(getActivity())
                .setTitle(MapPinManager.savedPinName)
                .setView(note)
                .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pin.snippet = note.getText().toString();
                        pinManager.updatePinSnippet(marker, pin);
                    }
                })
                .setNegativeButton(getString(R.string.map_remove_pin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pinManager.removeSavedPin(marker, pin);
                    }
                })
                .show();
    }

    public void showInstructions() {
        showTutorial();
        onInstructionsShown();
    }

    public void showTutorial() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.map_title))
                    .setMessage(getString(R.string.map_tutorial_message))
                    .setPositiveButton(getString(R.string.general_ok), null)
                    .show();
        }
    }
}
