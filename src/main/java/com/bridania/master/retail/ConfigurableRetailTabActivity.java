/*
 * Shows a tabbed retail screen whose pages come from launch-intent extras: an optional My Menu
 * tab, one POIFragment per map pin category id, and one WebFragment per WebInfo. Tabs go into a
 * map keyed by sort order and are added to the pager in ascending key order. The static builders
 * collect category ids, drop configured exclusions, add the store web page when allowed, and pack
 * everything into the extras that onCreate reads. Menu clicks, the add action and a delayed start
 * selection all move the pager through selectPage.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.MapPinCategory;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurableRetailTabActivity extends PagerActivity implements MyMenuFragment.EmptyStateListener {

    /**
     * Extra keys shared by the intent builders and onCreate; writer and reader must use the same
     * key for a value to arrive.
     */
    protected static String poiIdsExtra = "poi_ids";
    protected static String webInfosExtra = "web_infos";
    protected static String whatsHotExtra = "whats_hot";
    public static String myMenuExtra = "my_menu";
    public static String retailTabTitleExtra = "retail_tab_title";
    public static String retailSelectedTabExtra = "retail_selected_tab";
    /**
     * Created in onCreate; the click handlers and trackFragmentAt look tabs up in it.
     */
    protected TabPagerAdapter tabAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BundleUtils.getRequired(poiIdsExtra, getIntent().getExtras());
        BundleUtils.getRequired(webInfosExtra, getIntent().getExtras());

        setTitle(getIntent().getStringExtra(retailTabTitleExtra));

        List<TabPagerAdapter.TabInfo> tabInfos = new ArrayList<>();
        Map<Integer, TabPagerAdapter.TabInfo> tabInfosSorted = new HashMap<>();

        // My Menu sits at its configured sort order. A later POI tab with the same sort order
        // replaces it, since the map keeps one tab per key.
        if (getIntent().getBooleanExtra(myMenuExtra, false)) {

            int sortOrder = PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_MY_MENU_SORT_ORDER);
            tabInfosSorted.put(sortOrder, new TabPagerAdapter.TabInfo(MyMenuFragment.class,
                    getString(R.string.my_menu_title),
                    getString(R.string.my_menu_title)

            ));
        }

        long[] poiIds = getIntent().getLongArrayExtra(poiIdsExtra);

        // Each category id becomes a POIFragment tab whose title and sort order come from the
        // database. The id is passed to the fragment as an int under PIN_CATEGORY_ID.
        for (int i = 0; i < poiIds.length; i++){

            int poiCategoryId = (int)poiIds[i];

            Bundle args = new Bundle();
            args.putInt("PIN_CATEGORY_ID", poiCategoryId);

            String title = DatabaseQueries.getMapPinCategoryNameForId(DatabaseManager.getActiveAppDatabase(), poiIds[i]);
            int sortOrder = DatabaseQueries.getMapPinCategorySortOrder(DatabaseManager.getActiveAppDatabase(), poiIds[i]);
            tabInfosSorted.put(sortOrder, new TabPagerAdapter.TabInfo(POIFragment.class, title, title, args));
        }

        Parcelable[] webInfos = getIntent().getParcelableArrayExtra(webInfosExtra);

        if (webInfos != null) {
            // copyOf builds a WebInfo[] from the Parcelable[] the intent returns. An element that
            // is not a WebInfo throws ArrayStoreException.
            WebInfo[] webInfoArray = Arrays.copyOf(webInfos, webInfos.length,
                    WebInfo[].class);

            for (int i = 0; i < webInfoArray.length; i++){
                WebInfo webInfo = webInfoArray[i];

                Bundle args = new Bundle();
                args.putString("webview_url", webInfo.url);
                args.putBoolean("show_progress", false);

                // Web tabs take the key map size + 1, or the next key after it that no tab holds,
                // so they never replace a tab.
                int webKey = tabInfosSorted.size() + 1;
                // Example: keys {2, 4, 5} give size 3, so the search starts at 4, skips 4 and 5,
                // and the web tab gets key 6.
                while (tabInfosSorted.containsKey(webKey)) {
                    webKey++;
                }
                tabInfosSorted.put(webKey, new TabPagerAdapter.TabInfo(WebFragment.class, webInfo.title, webInfo.title, args));
            }
        }

        // Sorting fixes the page order, which HashMap iteration alone does not. Example: keys 6,
        // 1, 3 become pages 0, 1 and 2 in key order 1, 3, 6.
        List<Integer> keys = new ArrayList<>(tabInfosSorted.keySet());
        Collections.sort(keys);

        for (Integer key : keys) {

            if (tabInfosSorted.get(key) != null) {
                tabInfos.add(tabInfosSorted.get(key));
            }
        }

        tabAdapter = new TabPagerAdapter(this, tabInfos);
        setPagerAdapter(tabAdapter);

        String activeTab = BundleUtils.getOrDefault(retailSelectedTabExtra, null, getIntent().getExtras());
        // Position of the tab whose name matches the retail_selected_tab extra. A negative result
        // is raised to 0 when the delayed switch runs.
        final int pagerIndex = tabAdapter.findTabPosition(activeTab);
        selectPage(pagerIndex);

        // Only buildIntentWithTab sets this extra; intents from buildIntent lack it, so -1 means
        // no start page was requested.
        final int selectedTab = getIntent().getIntExtra("selected_tab", -1);

        // Switch to the requested tab after a short delay.
        final Handler handler = new Handler();

        Runnable runnableSwitchTab = new Runnable() {
            @Override
            public void run() {
                int index = selectedTab != -1 ? selectedTab : Math.max(pagerIndex, 0);
                selectPage(index);
            }
        };

        // After 100 ms the "selected_tab" index is selected, or else the tab named by
        // "retail_selected_tab" (page 0 when none is named) again.
        handler.postDelayed(runnableSwitchTab, 100);
    }

    /**
     * The clicked view's tag names a tab, and an unknown name selects the first page. The menu is
     * closed afterwards.
     */
    @Override
    public void onClickFood(View v) {
        String tag = (String) v.getTag();

        int selectedTabIndex = tabAdapter.findTabPosition(tag);

        if (selectedTabIndex == -1) {
            selectedTabIndex = 0;
        }

        selectPage(selectedTabIndex);

        onClickCloseMenu(v);
    }

    @Override
    public void onClickSelectTab(View v) {
        // The tag must hold an integer category id; any other text throws NumberFormatException.
        final int tabIndex = Integer.parseInt(v.getTag().toString());

        final Handler handler = new Handler();

        Runnable runnableSwitchTab = new Runnable() {
            @Override
            public void run() {

                int index = -1;
                if (tabIndex != -1) {
                    // The category's sort order is used as a 1-based page position. Example: sort
                    // order 3 selects page 2, while sort order 0 gives -1 and falls back to page
                    // 0.
                    index = getTabIndex(tabIndex) - 1;
                }

                if (index == -1) {
                    index = 0;
                }

                selectPage(index);
            }
        };

        // The page changes after 100 ms, while the menu closes right away.
        handler.postDelayed(runnableSwitchTab, 100);

        onClickCloseMenu(v);
    }

    @Override
    protected void onResume() {
        super.onResume();

        org.a.a.a_2.a(this, PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_RATING_VIEW_POI_EVENT_WEIGHT));

        // Open the POI passed in the launch intent.
        String poiId = getIntent().getStringExtra("poi_id");
        // The "poi_id" extra is removed once used, so the POI detail screen opens only once.
        if (poiId != null && !"".equalsIgnoreCase(poiId)) {
            getIntent().removeExtra("poi_id");
            // Opens the detail screen for the POI id given in the launch intent.
            Intent intent = new Intent(this, POIDetailActivity.class);
            intent.putExtra("poi_id", poiId);
            startActivity(intent);
        }
    }

    @Override
    protected final void trackFragmentAt(int position) {
        // Reports the page as "POI Section: " plus the title of the tab at that position.
        AnalyticsTracker.trackScreen(this, "POI Section: " + tabAdapter.tabs.get(position).title.toString());
    }

    /**
     * Title and URL for one web tab, carried between activities inside the intent.
     */
    public static class WebInfo implements Parcelable {
        String title;
        String url;

        public WebInfo(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public WebInfo(Parcel in) {
            title = in.readString();
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the same order the Parcel constructor reads them; changing one order
            // without the other swaps title and URL.
            dest.writeString(title);
            dest.writeString(url);
        }

        public static final Creator<WebInfo> CREATOR = new Creator<WebInfo>() {
            @Override
            public WebInfo createFromParcel(Parcel in) {
                return new WebInfo(in);
            }

            @Override
            public WebInfo[] newArray(int size) {
                return new WebInfo[size];
            }
        };
    }

    //region Intent Builders
    public static Intent createIntent(Context context) {


        // Builds the default launch intent: every pin category id minus the excluded ones, plus
        // the store web tab, titled with the eat_drink_shop string.
        boolean hasWhatsHot = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
        boolean hasMyMenu = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_ENABLED);
        boolean isPoiEnabled = PrefsRegistry.getConfig().getStoreDisplayMode() == GlobalPrefs.StoreDisplayMode.POI;

        String[] excludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);

        MapPinCategory.MapPinCategoryTable table = MapPinCategory.table;
        List<Long> pinCategories = MapPinCategory.MapPinCategoryTable.getAllIds();

        boolean includeExcludedCategories = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES);

        // Excluded category names are removed unless the account is set to keep them.
        if (!includeExcludedCategories) {

            for (int i = 0; i < excludedCategories.length; i++) {

                try {
                    long catId = DatabaseQueries.getMapPinCategoryIdByName(DatabaseManager.getActiveAppDatabase(), excludedCategories[i]);
                    // catId is a primitive long, so remove(Object) is chosen and the matching id
                    // value is removed, not an element at an index. A lookup that throws is logged
                    // and skipped.
                    pinCategories.remove(catId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayList<WebInfo> webInfos = new ArrayList<>();

        String storeUrl = PrefsRegistry.getAccountPrefs().getRetailUrl();

        // The store page becomes a web tab only in POI display mode and only with a non-empty
        // retail URL.
        if (isPoiEnabled && storeUrl.length() > 0) {
            webInfos.add(new WebInfo(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_RETAIL_STORE_TITLE), storeUrl));
        }

        String title = context.getString(R.string.eat_drink_shop_title);

        return buildIntent(context, pinCategories, webInfos, hasWhatsHot, hasMyMenu, title);
    }

    /**
     * Same as createIntent, but the intent also asks for a start page, which onCreate selects
     * after 100 ms. Here a failed category lookup is not caught and ends the method with the
     * exception.
     */
    public static Intent createIntentForTab(Context context, int tabType) {


        boolean hasWhatsHot = PrefsRegistry.getConfig().getResBoolean(R.bool.GP_RETAIL_WHATS_HOT_ENABLED);
        boolean hasMyMenu = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_ENABLED);
        boolean isPoiEnabled = PrefsRegistry.getConfig().getStoreDisplayMode() == GlobalPrefs.StoreDisplayMode.POI;

        String[] excludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);

        MapPinCategory.MapPinCategoryTable table = MapPinCategory.table;
        List<Long> pinCategories = MapPinCategory.MapPinCategoryTable.getAllIds();

        boolean includeExcludedCategories = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES);

        if (!includeExcludedCategories) {

            for (int i = 0; i < excludedCategories.length; i++) {

                long catId = DatabaseQueries.getMapPinCategoryIdByName(DatabaseManager.getActiveAppDatabase(), excludedCategories[i]);
                pinCategories.remove(catId);
            }
        }

        ArrayList<WebInfo> webInfos = new ArrayList<>();

        String storeUrl = PrefsRegistry.getAccountPrefs().getRetailUrl();

        if (isPoiEnabled && storeUrl.length() > 0) {
            webInfos.add(new WebInfo(PrefsRegistry.getAccountPrefs().getResString(R.string.AP_RETAIL_STORE_TITLE), storeUrl));
        }

        String title = context.getString(R.string.eat_drink_shop_title);
        return buildIntentWithTab(context, pinCategories, webInfos, hasWhatsHot, hasMyMenu, title, tabType);
    }

    /**
     * Same steps as buildIntent, plus the selected_tab extra. A null id list gives an empty array,
     * but webInfos must not be null.
     */
    private static Intent buildIntentWithTab(Context context, List<Long> poiIds, List<WebInfo> webInfos, boolean enableWhatsHot,
                                       boolean enableMyMenu, String retailTabTitle, int startTabIndex) {

        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        long[] poiIdsArray = new long[poiIds != null ? poiIds.size() : 0];
        WebInfo[] webInfoArray = new WebInfo[webInfos.size()];

        for (int i = 0; i < poiIdsArray.length; i++) {
            poiIdsArray[i] = poiIds.get(i);
        }

        for (int j = 0; j < webInfoArray.length; j++) {
            webInfoArray[j] = webInfos.get(j);
        }

        intent.putExtra(poiIdsExtra, poiIdsArray);
        intent.putExtra(webInfosExtra, webInfoArray);
        intent.putExtra(retailTabTitleExtra, retailTabTitle);
        intent.putExtra(whatsHotExtra, enableWhatsHot);
        intent.putExtra(myMenuExtra, enableMyMenu);
        intent.putExtra("selected_tab", startTabIndex);

        return intent;
    }

    /**
     * The lists are copied into a long[] and a WebInfo[] because onCreate reads them back with
     * getLongArrayExtra and getParcelableArrayExtra.
     */
    public static Intent buildIntent(Context context, List<Long> poiIds, List<WebInfo> webInfos, boolean enableWhatsHot,
                                     boolean enableMyMenu, String retailTabTitle) {

        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        long[] poiIdsArray = new long[poiIds != null ? poiIds.size() : 0];
        WebInfo[] webInfoArray = new WebInfo[webInfos.size()];

        for (int i = 0; i < poiIdsArray.length; i++) {
            poiIdsArray[i] = poiIds.get(i);
        }

        for (int j = 0; j < webInfoArray.length; j++) {
            webInfoArray[j] = webInfos.get(j);
        }

        intent.putExtra(poiIdsExtra, poiIdsArray);
        intent.putExtra(webInfosExtra, webInfoArray);
        intent.putExtra(retailTabTitleExtra, retailTabTitle);
        intent.putExtra(whatsHotExtra, enableWhatsHot);
        intent.putExtra(myMenuExtra, enableMyMenu);

        return intent;
    }
    //endregion

    protected static int getTabIndex(long pinCatId){
        return DatabaseQueries.getMapPinCategorySortOrder(DatabaseManager.getActiveAppDatabase(), pinCatId);
    }

    @Override
    public final void onAddClick() {
        // Jumps to the page index set in account config, with no lookup by tab name.
        int selectedTabIndex = PrefsRegistry.getAccountPrefs().getResInteger(R.integer.AP_EAT_DRINK_INDEX);
        selectPage(selectedTabIndex);
    }
}
