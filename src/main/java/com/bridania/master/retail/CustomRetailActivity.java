/*
 * Builds a launch intent from a caller-given string of category ids and a caller-given title,
 * instead of reading every category from the table. Exclusions, the store web tab and the extras
 * follow the parent builders.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomRetailActivity extends ConfigurableRetailTabActivity {

    //region Intent Builders
    public static Intent createCustomIntent(Context context, String poiIds, String title) {


        boolean hasWhatsHot = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
        boolean hasMyMenu = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_ENABLED);
        boolean isPoiEnabled = PrefsRegistry.getConfig().getStoreDisplayMode() == GlobalPrefs.StoreDisplayMode.POI;

        String[] excludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);

        List<Long> ids = AppUtils.parseLongList(poiIds);
        List<Long> pinCategories = new ArrayList<>();

        // The ids are copied into a new list, so the removals below change only this list.
        for (long catId : ids) {
            pinCategories.add(catId);
        }

        boolean includeExcludedCategories = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES);

        if (!includeExcludedCategories) {

            for (int i = 0; i < excludedCategories.length; i++) {

                try {
                    long catId = DatabaseQueries.getMapPinCategoryIdByName(DatabaseManager.getActiveAppDatabase(), excludedCategories[i]);
                    // As in the parent builders, a long argument selects remove(Object), which
                    // removes by id value; lookups that throw are logged and skipped.
                    pinCategories.remove(catId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayList<WebInfo> webInfos = new ArrayList<>();

        String storeUrl = PrefsRegistry.getAccountPrefs().getRetailUrl();

        if (isPoiEnabled && storeUrl.length() > 0) {
            webInfos.add(new WebInfo(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_RETAIL_STORE_TITLE), storeUrl));
        }

        // The inherited buildIntent targets ConfigurableRetailTabActivity, so the intent starts
        // that class, not this one.
        return buildIntent(context, pinCategories, webInfos, hasWhatsHot, hasMyMenu, title);
    }
    //endregion
}
