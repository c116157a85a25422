/*
 * Builds Google Maps markers for parking lots, grouped by parking type. onRefresh reads every
 * ParkingType from the active database and loads each Parking of that type through ModelCore. For
 * each type it adds a PinGroup, a filter key and a pin list to the inherited collections.
 * addMarkers then turns the collected pins into map markers, caching one icon per lot name and
 * status in pinIcons. Each icon is drawn from a background, an optional status overlay and an
 * occupancy number, and each type's color reaches addMarkers through the pin's sortOrder field.
 */
package com.bridania.master.map.pro.parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pins.MapMarker;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.debug.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ParkingPinManager extends MapPinManager {

    private static final String TAG = ParkingPinManager.class.getSimpleName();

    public ParkingPinManager(Context context,
                             MapConfiguration mapConfig,
                             GoogleMap map,
                             long modelId) {
        super(context, mapConfig, map, true, true, new ArrayList<Long>(), modelId);
    }

    @Override
    public final void onRefresh() {

        // Runs before anything is appended to groups, filterKeys and pinsByKey below, which this
        // method only adds to.
        reset();

        ModelCore modelCore = ModelCore.getInstance();
        List<ParkingType> parkingTypeList = DatabaseQueries.getAllTableEntries(DatabaseManager.getActiveAppDatabase());


        for (ParkingType parkingType : parkingTypeList) {

            List<MapMarker> pins = new ArrayList<>();

            // Each type gets a group even when it has no usable lots, so its name still becomes a
            // filter key, with an empty pin list.
            PinGroup pinGroup = new MapPinManager.PinGroup(parkingType.name, getZoneColor(parkingType));

            List<Long> parkingIds = DatabaseQueries.getParkingIdsByType(DatabaseManager.getActiveAppDatabase(), parkingType.getItemId());

            if (parkingIds != null && parkingIds.size() > 0) {
                for (Long parkingId : parkingIds) {

                    Parking parking;

                    // A lot whose model fails to load is skipped after its stack trace is printed,
                    // and the remaining lots of the type still load.
                    try {
                        parking = (Parking)modelCore.getModel(Model.ModelType.PARKING, parkingId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    MapMarker pin = new MapMarker();
                    pin.model = parking;
                    if(pin.model == null) {
                        Log.e(TAG, "PARKING PIN MODEL NULL" );
                        continue;
                    }
                    pin.snippet = parking.name;
                    pin.position = new LatLng(parking.lat, parking.longitude);
                    // sortOrder carries the type's zone color, not an ordering; addMarkers reads
                    // it back as the tint for the rendered icon.
                    pin.sortOrder = getZoneColor(parkingType);

                    // Lots with a latitude or longitude of exactly 0 are dropped, as are pins
                    // already in the list by MapMarker equality.
                    if (parking.lat != 0 && parking.longitude != 0 && !pins.contains(pin)) {
                        pins.add(pin);
                    }
                }
            }

            groups.add(pinGroup);
            filterKeys.add(parkingType.name);
            pinsByKey.put(parkingType.name, pins);
        }
    }

    @Override
    public final void addMarkers() {
        List<MapMarker> markers = collectPins(false);



        for (MapMarker pin : markers) {

            MarkerOptions options = new MarkerOptions()
                    .title(pin.title)
                    .position(pin.position)
                    .snippet((pin.snippet == null || "".equalsIgnoreCase(pin.snippet)) ? " " : pin.snippet)
                    .a();



            Parking model = pin.model != null ? (Parking)pin.model : null;

            // pinKey stays -1 for a pin without a model, so all such pins share one cached icon
            // drawn on the car background with no overlay or number.
            int pinKey = -1;

            if(model != null){
                // The key depends only on name and status, so two lots both named "North" with
                // status "40%" share the key "North_40%".hashCode() and one cached icon.
                String markerId = model.name + "_" + model.status;
                pinKey = (new String(markerId)).hashCode();
            }





            BitmapDescriptor pinIcon;

            if (pinIcons.indexOfKey(pinKey) >= 0) {
                pinIcon = pinIcons.get(pinKey);
            } else {

                Bitmap markerBg = BitmapFactory.decodeResource(context.getResources(),  pinKey != -1 ? R.drawable.parking_map_pin : R.drawable.parking_map_car_ic);
                Bitmap markerFg = null;

                // An overlay is only drawn for a full lot (status null or "0%") or for status
                // "1%"; any other status gets -1 from getPinIconRes and shows a number instead.
                if(pinKey != -1 && getPinIconRes((Parking)pin.model) != -1)
                    markerFg = BitmapFactory.decodeResource(context.getResources(),  getPinIconRes((Parking)pin.model));


                int color = pin.sortOrder;

                String numberOf = null;

                // Example: status "40%" gives numberOf "40" and "05%" gives "5". Statuses "0%",
                // "1%" and null leave it null, so only the overlay shows. Any other status must be
                // a whole number with an optional % sign, or Integer.valueOf throws
                // NumberFormatException.
                if(model != null){
                    String status = model.status;
                    if (status != null && !status.equalsIgnoreCase("0%")) {
                        if (status.equalsIgnoreCase("1%")) {
                        } else {
                            numberOf = String.valueOf(Integer.valueOf(status.replace("%", "")));
                        }
                    }
                }


                Bitmap pinBitmap =  renderPin( markerBg, color, markerFg , numberOf);


                pinIcon = BitmapDescriptorFactory.fromBitmap(pinBitmap);

                pinIcons.put(pinKey, pinIcon);// cache the pinIcon

                // Cleanup. pinBitmap stays: the cached descriptor is built from it and is used
                // again for later markers of this key.
                markerBg.recycle();
                if (markerFg != null)
                    markerFg.recycle();

            }





            // Assign icon
            options.icon(pinIcon);

            // If the map runs out of memory while adding this marker, the error is logged and the
            // loop goes on with the next pin, leaving this pin without a new map marker.
            try {
                pin.icon = map.addMarker(options);
            }catch(OutOfMemoryError e){
                Log.e(TAG, "ProFestMapPinManager addMarker memory issue", e);
                DebugLog.log("ProFestMapPinManager addMarker memory issue");
            }

        }
    }

    /**
     * Maps a lot's status to its overlay drawable: null or "0%" gives the full icon, "1%" gives
     * the open icon, and anything else gives -1, meaning no overlay. Callers pass it only pins
     * whose model is set.
     */
    private static int getPinIconRes(Parking model) {
        String status = model.status;
        if (status != null && !status.equalsIgnoreCase("0%")) {
            if (status.equalsIgnoreCase("1%")) {
                return R.drawable.parking_map_pin_open;
            } else {
                return  -1;
            }
        }else{
            return R.drawable.parking_map_pin_full;
        }
    }

    /**
     * A six-character color without '#', such as "FF8800", is prefixed in place on the
     * ParkingType, becoming "#FF8800". A null color falls back to getCategoryColor(0L), and any
     * other string must already be a format Color.parseColor accepts, or it throws
     * IllegalArgumentException.
     */
    private int getZoneColor(ParkingType parkingType) {

        if(parkingType.color != null && parkingType.color.length() == 6 && !parkingType.color.contains("#")){
            parkingType.color = "#" +  parkingType.color;
        }

        String colorString = parkingType.color;

        return  colorString != null ? Color.parseColor(colorString) : getCategoryColor(0L);
    }

}
