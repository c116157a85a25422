/*
 * Shows a multi-level map as a set of pages, one for each map id sent by
 * MultiLevelMapSelectorFragment together with a title and a type. onCreate stores the ids and the
 * type before the base activity is created. setupMapPages looks up each id's configuration for the
 * current account and builds a BasicMapFragment page for PNG maps or a ProFestMapFragment page for
 * GPS maps. The onlyBasicMaps flag set there decides whether onCreateOptionsMenu adds the pin
 * menu.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.view.Menu;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;

import java.util.ArrayList;
import java.util.List;

public class MultiLevelMapTabActivity extends MapTabActivity {

    private String mapType;
    private int[] mapIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that mapType and mapIds are already set if
        // the base class builds the pages while it is being created.
        Bundle bundle = getIntent().getExtras();

        String mapTitle = bundle.getString("MAP_TITLE");
        mapIds = bundle.getIntArray("MAP_IDS");
        mapType = bundle.getString("MAP_TYPE");

        super.onCreate(savedInstanceState);

        setTitle(mapTitle);

        tabsEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "Map");
    }

    @Override
    public final void setupMapPages() {
        List<TabPagerAdapter.TabInfo> tabs = new ArrayList<TabPagerAdapter.TabInfo>();

        onlyBasicMaps = true;
        // onlyBasicMaps starts true and is cleared by any GPS page. Each page gets a copy of all
        // intent extras plus its own configuration, and a type that is not exactly "PNG" or "GPS"
        // produces no pages at all.
        for (int id : mapIds) {
            Bundle args = new Bundle();
            args.putAll(getIntent().getExtras());

            MapConfiguration mapConfiguration = MapConfiguration.TABLE.queryByAppAndId(PrefsRegistry.getAccountPrefs().index, id);
            if (mapType.equals("PNG")) {
                args.putParcelable("map_configuration", mapConfiguration);
                TabPagerAdapter.TabInfo tabInfo = new TabPagerAdapter.TabInfo(BasicMapFragment.class,
                        mapConfiguration.getLocalizedDisplayName(), "simple_fest", args);
                tabs.add(tabInfo);
            } else if (mapType.equals("GPS")) {
                args.putParcelable("map_configuration", mapConfiguration);
                TabPagerAdapter.TabInfo tabInfo = new TabPagerAdapter.TabInfo(ProFestMapFragment.class,
                        mapConfiguration.getLocalizedDisplayName(), "profest", args);
                tabs.add(tabInfo);
                onlyBasicMaps = false;
            }
        }

        pagerAdapter = new TabPagerAdapter(this, tabs);
        setPagerAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Pins appear only when at least one GPS page exists and the account's resource flag
        // allows them.
        boolean showMapPins = !onlyBasicMaps && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MULTI_LEVEL_MAP_PINS_ENABLED);
        if (showMapPins) {
            getMenuInflater().inflate(R.menu.pin_menu, menu);
        }
        return true;
    }

}
