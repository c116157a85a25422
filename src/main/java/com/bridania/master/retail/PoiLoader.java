/*
 * Builds a holder that pairs a list of map pin items with the POI model for each item's mapPinId.
 * loadPoisFor fetches the items through AppUtils, then populate looks up each mapPinId in
 * ModelCore and stores the result in poisById under that id. A lookup that throws is logged and
 * skipped, so poisById can hold fewer entries than menuItems.
 */
package com.bridania.master.retail;

import android.util.Log;

import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiLoader implements ModelNode {
    private static final String logTag = PoiLoader.class.getSimpleName();

    public List<MapPinItem> menuItems;
    /**
     * Keyed by MapPinItem.mapPinId, not by the menu item id. Items sharing a mapPinId end up as
     * one entry.
     */
    public Map<Long, POI>  poisById;

    /**
     * Factory method which creates a PoiLoader for the given menu items.
     *
     * @param menuItemIds ids of the menu items
     * @return the populated loader
     */
    public static PoiLoader loadPoisFor(List<Long> menuItemIds) {

        List<MapPinItem> pois = AppUtils.loadMapPinItems(menuItemIds);
        return populate(pois);
    }

    private static PoiLoader populate(List<MapPinItem> pois) {
        ModelCore core = ModelCore.getInstance();
        PoiLoader val = new PoiLoader();

        if (null != val.menuItems) {
            val.menuItems.clear();
        }

        val.menuItems = pois;
        val.poisById = new HashMap<Long, POI>();

        for (MapPinItem item : val.menuItems) {
            Long itemId = item.mapPinId;
            try {
                // The catch also covers a ClassCastException if the returned model is not a POI,
                // so one bad id does not stop the remaining items loading.
                POI model = (POI) core.getModel(Model.ModelType.POI, itemId, true);
                val.poisById.put(itemId, model);
            } catch (Exception e) {
                Log.e(logTag, "Null POI model returned from id " + itemId, e);
            }
        }

        return val;
    }


}
