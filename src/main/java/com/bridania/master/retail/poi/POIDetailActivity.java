/*
 * Shows the detail profile of one POI, named by the poi_id extra, and sends the fragment's social,
 * link and map actions to other activities. createFragment loads the POI and the type of its map
 * pin from ModelCore. If either load throws, it finishes the activity and returns null.
 * createIntent builds the launch intent that carries the poi_id this activity reads.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;

public class POIDetailActivity extends ProfileActivity implements POIDetailFragment.PoiActionListener {

    @Override
    public final ProfileFragment createFragment() {
        Bundle intentExtras = getIntent().getExtras();
        long poiId = BundleUtils.getRequired("poi_id", intentExtras);

        POI poi;

        try {
            // The third getModel argument is false when favoriting is enabled and true otherwise.
            if(PrefsRegistry.getConfig().getResBoolean(R.bool.POI_FAVORITING_ENABLED)){
                poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, poiId, false);
            }else{
                poi = (POI) ModelCore.getInstance().getModel(Model.ModelType.POI, poiId, true);
            }
        } catch (Exception e) {
            com.b.a.a_2.a("PoiId: " + poiId);
            finish();
            return null;
        }

        // The pin type id is looked up in the active database by the POI id, and only then is its
        // model loaded.
        long mapPinId = DatabaseQueries.getMapPinTypeIdForPin(DatabaseManager.getActiveAppDatabase(), poiId);
        MapPinType pinType;

        try {
            pinType = (MapPinType)ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, mapPinId, true);
        } catch (Exception e) {
            com.b.a.a_2.a("MapPinTypeId: " + mapPinId);
            finish();
            return null;
        }

        // The menu flags are passed only when poi_my_menu is present; if poi_my_vendro_menu is
        // absent, Bundle.getBoolean reads it as false.
        if(intentExtras.containsKey("poi_my_menu")) {
            return POIDetailFragment.newInstance(poi, pinType, intentExtras.getBoolean("poi_my_menu"), intentExtras.getBoolean("poi_my_vendro_menu"));
        } else {
            return POIDetailFragment.newInstance(poi, pinType);
        }
    }

    /**
     * Only poi_id is set, so an activity started from this intent builds its fragment with the
     * two-argument newInstance.
     */
    public static Intent createIntent(Context context, long poiId) {
        Intent toLaunch = new Intent(context, POIDetailActivity.class);
        toLaunch.putExtra("poi_id", poiId);

        return toLaunch;
    }

    @Override
    public final void onSocialClick(String handle) {
        // The handle is appended to a fixed Twitter address, and the page opens in the in-app
        // WebActivity through the same webview_url extra as plain links.
        String url = "https://www.twitter.com/" + handle;

        Intent externalUrl = new Intent(this, WebActivity.class);
        externalUrl.putExtra("webview_url", url);
        startActivity(externalUrl);
    }

    @Override
    public final void onLinkClick(String url) {
        Intent externalUrl = new Intent(this, WebActivity.class);
        externalUrl.putExtra("webview_url", url);
        startActivity(externalUrl);
    }

    @Override
    public void onClickMap(long mapPinId, double latitude, double longitude) {
        // A coordinate of exactly 0 on either axis, or the clickable-header flag being off, makes
        // the tap do nothing. Otherwise the map opens on this pin, with mapPinId sent as ModelId
        // and "POI" as ModelType.
        if (latitude != 0 && longitude != 0 && PrefsRegistry.getConfig().getResBoolean(R.bool.GP_RETAIL_CLICKABLE_HEADER)) {
            Intent openMap = new Intent(this, MapTabActivity.class);
            openMap.putExtra("show_location", true);
            openMap.putExtra("ModelType", "POI");
            openMap.putExtra("ModelId", mapPinId);
            startActivity(openMap);
        }
    }
}
