/*
 * Keeps two Google Maps overlays on one map: a tile overlay fed by MapTileProvider, and an
 * optional ground overlay image. Both read from an update directory on disk when
 * config.hasUpdatePath() is true, or from bundled assets otherwise. reload refreshes the config,
 * probes for the ground image, scans numeric zoom folders for a min and max zoom, replaces both
 * overlays, and then sets visibility for the current zoom. Below minZoom the ground image shows
 * and the tiles hide; at or above it the tiles show. updateState must run before applyVisibility,
 * which only acts when the state changed.
 */
package com.bridania.master.map.pro;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

public class ProOverlayManager {
    private static final String logTag = ProOverlayManager.class.getSimpleName();

    private AssetManager assets;
    private MapConfiguration config;
    private GoogleMap map;
    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;

    /**
     * Holds ZoomState constants; previousState lets applyVisibility skip work when the zoom band
     * has not changed.
     */
    private int state;
    private int previousState;

    /**
     * Both are found by calculateZoomRange; they stay -1 when no numeric zoom folder is found, and
     * keep their old values when the disk directory is missing.
     */
    private int minZoom;
    private int maxZoom;

    private boolean hasGroundOverlay;

    public ProOverlayManager(AssetManager assets, MapConfiguration config, GoogleMap map) {
        this.assets = assets;
        this.config = config;
        this.map = map;
    }

    /**
     * Rebuilds everything from a freshly loaded config. Both states are reset to UNSET so that the
     * updateState call at the end leaves previousState UNSET and state TILE or GROUND, which
     * always differ, so applyVisibility applies visibility after every reload.
     */
    public final void reload(float currentZoom) {
        this.config.loadUpdate();

        this.state = ZoomState.UNSET;
        this.previousState = ZoomState.UNSET;
        if (this.config.hasUpdatePath()) {
            // Disk mode checks that the file exists; asset mode opens and closes the asset only as
            // a probe, and any exception counts as absent.
            this.hasGroundOverlay = (new File(this.config.getGroundOverlayPath())).exists();
        } else {
            try {
                this.assets.open(this.config.getGroundOverlayPath()).close();
                this.hasGroundOverlay = true;
            } catch (Exception ex) {
                Log.e(logTag, "didn't find GroundOverlay");

                this.hasGroundOverlay = false;
            }
        }
        Log.e(logTag, "hasGroundOverlay:" + this.hasGroundOverlay);

        // Must come before updateState, which compares the zoom against minZoom.
        this.calculateZoomRange();

        try {
            // The old overlay is cleared and removed first, because addTileOverlay adds another
            // layer rather than replacing one.
            if(this.tileOverlay != null) {
                this.tileOverlay.clearTileCache();
                this.tileOverlay.remove();
                this.tileOverlay = null;
            }

            this.tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new MapTileProvider(this.assets, this.config)));
        } catch (OutOfMemoryError ome) {
            Log.e(logTag, "addTileOverlay memory issue", ome);
        }

        try {
            if (this.hasGroundOverlay) {
                if (this.groundOverlay != null) {
                    this.groundOverlay.remove();
                    this.groundOverlay = null;
                }

                GoogleMap googleMap = map;
                GroundOverlayOptions options = new GroundOverlayOptions();

                if (this.config.hasUpdatePath()) {
                    options.image(BitmapDescriptorFactory.fromPath(this.config.getGroundOverlayPath()));
                } else {
                    options.image(BitmapDescriptorFactory.fromAsset(this.config.getGroundOverlayPath()));
                }

                // Update mode positions the image with the update corner coordinates; asset mode
                // uses the base southwest and northeast corners.
                options.positionFromBounds(this.config.hasUpdatePath() ?
                                new LatLngBounds(new LatLng(this.config.updateSwLat, this.config.updateSwLon), new LatLng(this.config.updateNeLat, this.config.updateNeLon))
                                :
                                new LatLngBounds(new LatLng(this.config.swLat, this.config.swLon), new LatLng(this.config.neLat, this.config.neLon))
                );

                this.groundOverlay = googleMap.addGroundOverlay(options);
            }
        } catch (OutOfMemoryError ome) {
            Log.e(logTag, "addGroundOverlay memory issue", ome);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The zoom passed in picks the first state, so the overlays match the camera at once.
        this.updateState(currentZoom);
        this.applyVisibility();
    }

    /**
     * Finds the lowest and highest zoom level by reading folder names under the base path as
     * integers. For example, entries "12", "14" and "tmp" give minZoom 12 and maxZoom 14, and
     * "tmp" is ignored. The -1 sentinel marks that no level has been seen yet.
     */
    private void calculateZoomRange() {
        if (this.config.hasUpdatePath()) {
            File mapDir = new File(this.config.getBasePath());

            StringBuilder log = new StringBuilder();
            log.append("Map directory: ").append(this.config.getBasePath());
            if (mapDir.exists()) {
                // Only directories with numeric names hold zoom levels
                File[] zoomDirs = mapDir.listFiles(new FileFilter() {
                    @Override
                    public final boolean accept(File pathname) {
                        if (pathname.isDirectory()) {
                            try {
                                Integer.valueOf(pathname.getName());

                                String logTag = ProOverlayManager.logTag;
                                StringBuilder log = new StringBuilder();
                                log.append("Zoom Directory Found: ").append(pathname.getName());

                                return true;
                            } catch (NumberFormatException nfe) {
                                String logTag = ProOverlayManager.logTag;
                                StringBuilder log = new StringBuilder();
                                log.append("Non-Zoom Directory Found: ").append(pathname.getName());
                            }
                        }

                        return false;
                    }
                });

                // listFiles returns null when the path can't be listed; min and max are then left
                // as they were.
                if (zoomDirs != null) {
                    this.maxZoom = -1;
                    this.minZoom = -1;

                    for (File dir : zoomDirs) {
                        // This parse can't fail, because the filter above already accepted only
                        // names that parse.
                        int zoom = Integer.valueOf(dir.getName());
                        // The first folder seeds both bounds; later folders only widen them.
                        if (this.minZoom == -1 || this.maxZoom == -1) {
                            this.maxZoom = zoom;
                            this.minZoom = zoom;
                        }
                        if (zoom < this.minZoom) {
                            this.minZoom = zoom;
                        }
                        if (zoom > this.maxZoom) {
                            this.maxZoom = zoom;
                        }
                    }

                    log = new StringBuilder();
                    log.append("Min tile zoom: ").append(this.minZoom);
                    log = new StringBuilder();
                    log.append("Max tile zoom: ").append(this.maxZoom);
                } else {
                    Log.e(logTag, "Zoom directories seem to no exist!");
                }
            }
        } else {
            try {
                // Asset listing gives names only, with no directory check, so any entry with a
                // numeric name counts as a zoom level.
                String[] zoomDirs = assets.list(this.config.getBasePath());
                this.maxZoom = -1;
                this.minZoom = -1;
                ArrayList<Integer> zoomDirsInt = new ArrayList<>();
                for (String s : zoomDirs) {
                    try {
                        int zoom = Integer.valueOf(s);
                        zoomDirsInt.add(zoom);
                    } catch (NumberFormatException nfe) {
                    }
                }

                for (int zoom : zoomDirsInt) {
                    if (this.minZoom == -1 || this.maxZoom == -1) {
                        this.maxZoom = zoom;
                        this.minZoom = zoom;
                    }
                    if (zoom < this.minZoom) {
                        this.minZoom = zoom;
                    }
                    if (zoom > this.maxZoom) {
                        this.maxZoom = zoom;
                    }
                }

                StringBuilder log = new StringBuilder();
                log.append("Min tile zoom: ").append(this.minZoom);
                log = new StringBuilder();
                log.append("Max tile zoom: ").append(this.maxZoom);
            } catch (IOException e) {
                Log.e(logTag, "Zoom directories seem to no exist!", e);
            }
        }
    }

    /**
     * Sorts the zoom into one of two bands. With minZoom 12, a zoom of 11.5 gives GROUND and 12.0
     * gives TILE. If minZoom stayed -1, every zoom from 0 up gives TILE. HIDDEN is never chosen
     * here.
     */
    final void updateState(float currentZoom) {
        this.previousState = this.state;

        if (currentZoom < this.minZoom) {
            this.state = ZoomState.GROUND;
        } else {
            this.state = ZoomState.TILE;
        }
    }

    /**
     * Does nothing unless the last updateState moved to a new state. Each branch reads the current
     * visibility before setting it, so only real changes reach the overlays.
     */
    final void applyVisibility() {
        if (this.state != this.previousState) {
            if (map == null) {
                Log.e(logTag, "GoogleMap is somehow null");
            } else {
                if (this.state == ZoomState.TILE) {
                    if (this.tileOverlay != null && !this.tileOverlay.isVisible()) {
                        this.tileOverlay.setVisible(true);
                    }
                    if (this.groundOverlay != null && this.groundOverlay.isVisible()) {
                        this.groundOverlay.setVisible(false);
                    }
                } else if (this.state == ZoomState.GROUND) {
                    if (this.tileOverlay != null && this.tileOverlay.isVisible()) {
                        this.tileOverlay.setVisible(false);
                    }
                    if (this.groundOverlay != null && !this.groundOverlay.isVisible()) {
                        this.groundOverlay.setVisible(true);
                    }
                } else {
                    if (this.tileOverlay != null && this.tileOverlay.isVisible()) {
                        this.tileOverlay.setVisible(false);
                    }
                    if (this.groundOverlay != null && this.groundOverlay.isVisible()) {
                        this.groundOverlay.setVisible(false);
                    }
                }
            }
        }

    }


    /**
     * Parcels the manager's zoom fields, a groundVisible flag and the config. writeToParcel and
     * the private constructor must keep the same field order: state, previousState,
     * hasGroundOverlay, minZoom, maxZoom, groundVisible, config.
     */
    public static class SavedState implements Parcelable {
        /**
         * Both creator methods go through the package-level constructor, whose byte argument is
         * ignored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                return new SavedState(parcel, (byte) 0);
            }

            @Override
            public final Object[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private MapConfiguration config;
        private boolean groundVisible;
        private int maxZoom;
        private int minZoom;
        private int previousState;
        private int state;
        private boolean hasGroundOverlay;

        private SavedState(Parcel parcel) {
            // The state is stored as an index into ZoomState.values(), which is why writeToParcel
            // subtracts one. TILE (1) is written as 0 and read back as VALUES[0] = 1; UNSET (4) is
            // written as 3 and read back as 4.
            this.state = ZoomState.values()[parcel.readInt()];
            this.previousState = ZoomState.values()[parcel.readInt()];
            // Booleans travel as ints, with 1 for true and any other value for false.
            this.hasGroundOverlay = parcel.readInt() == 1;
            this.minZoom = parcel.readInt();
            this.maxZoom = parcel.readInt();
            this.groundVisible = parcel.readInt() == 1;
            this.config = parcel.readParcelable(MapConfiguration.class.getClassLoader());
        }

        SavedState(Parcel parcel, byte unused) {
            this(parcel);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The minus one must match the ZoomState.VALUES order, where the constant with value n
            // sits at index n - 1.
            parcel.writeInt(this.state - 1);
            parcel.writeInt(this.previousState - 1);
            parcel.writeInt(this.hasGroundOverlay ? 1 : 0);
            parcel.writeInt(this.minZoom);
            parcel.writeInt(this.maxZoom);
            parcel.writeInt(this.groundVisible ? 1 : 0);
            parcel.writeParcelable(this.config, flags);
        }
    }

    /**
     * Int constants from 1 to 4 stand in for an enum. The order of VALUES matters, because
     * SavedState turns each value into an index.
     */
    public static final class ZoomState {
        public static final int GROUND;
        public static final int HIDDEN;
        public static final int TILE;
        public static final int UNSET;
        private static final int[] VALUES;

        static {
            TILE = 1;
            GROUND = 2;
            HIDDEN = 3;
            UNSET = 4;
            VALUES = new int[]{TILE, GROUND, HIDDEN, UNSET};
        }

        protected ZoomState() {
        }

        public static int[] values() {
            // Returns a copy, so callers can't reorder the shared VALUES array that SavedState
            // relies on.
            return VALUES.clone();
        }
    }
}
