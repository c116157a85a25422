/*
 * Builds one pager tab per stored map configuration, picking the fragment class from the
 * configuration's tier, and adds a right drawer that pro map fragments fetch through
 * getRightDrawerView. onCreate reads the intent flags first, inflates the drawer, then calls
 * setupMapPages. That method copies the intent extras into each tab's bundle, adds the
 * configuration itself, and may choose a starting tab by map item id. The options menu shows the
 * pin item only while the current page is a ProRootMapFragment, and that item toggles the right
 * drawer.
 */
package com.bridania.master.map;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bridania.master.R;
import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.category.ProCategoryMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows every configured map as a tab, with a right side drawer for the pin view.
 */

public class MapTabActivity extends PagerActivity implements ProRootMapFragment.MapViewProvider {

    /**
     * True after setupMapPages only when no tab of a pro tier was added; a list holding only
     * SimpleFest maps, or no maps at all, leaves it true.
     */
    protected boolean onlyBasicMaps;
    protected TabPagerAdapter pagerAdapter;
    /**
     * Holds a map item id, not a pager position; setupMapPages turns it into a position through
     * the tab tags, and 0 means the first page stays selected.
     */
    private int initialTab;

    private boolean showLocation;
    private boolean showParkingMap;
    /**
     * Inflated once in onCreate from the drawer stub and handed to pro fragments through
     * getRightDrawerView.
     */
    protected View rightDrawerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The menu and the parking screens open the map without extras; the tabs copy them all.
		if (getIntent().getExtras() == null) getIntent().putExtras(new Bundle());
		super.onCreate(savedInstanceState);
		
		// Keeps one page on each side of the current one alive, so a neighbouring map is not
		// rebuilt on every swipe.
		pager.setOffscreenPageLimit(1);
		setTitle(getString(R.string.map_title));

		initialTab=getIntent().getIntExtra("initial_tab",0);

        // When set, the last ProFest tab added in setupMapPages becomes the starting tab,
        // overriding initial_tab.
        showLocation = getIntent().getBooleanExtra("show_location", false);
        // When set, the last ProPark tab added becomes the starting tab; it is checked after any
        // ProFest tab of an earlier configuration, so the later configuration in the list wins.
        showParkingMap = getIntent().getBooleanExtra("show_parking_map",false);


        //setup the right side drawer which will be used for the map overlay view
        int drawerId = R.layout.map_pin_caddy_slide_over;

        // The pin drawer takes half the screen width, for example 540 pixels on a 1080 pixel wide
        // screen, and the full height.
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(AppUtils.getScreenWidth(this)/2, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewStub rightDrawerStub = (ViewStub) findViewById(R.id.drawer_right_stub);
        // A ViewStub removes itself from the hierarchy once inflated, so a null here means the
        // drawer was already inflated into this layout.
        if (rightDrawerStub == null) {
            throw new IllegalStateException("The right drawer view has already been set.");
        }
        lp.gravity = Gravity.RIGHT;
        rightDrawerStub.setLayoutResource(drawerId);
        rightDrawerStub.setLayoutParams(lp);
        rightDrawerView = rightDrawerStub.inflate();

        setDrawerEnabled(false,true, DrawerSide.RIGHT);

        Bundle extras=getIntent().getExtras();

        // disable the main menu drawer when requested
        if (extras.getBoolean("disable_main_menu")) {

            setDrawerEnabled(false,false, DrawerSide.LEFT);
        }

		// Runs last because it reads initialTab and the two show flags and needs the pager and
		// drawer in place.
		setupMapPages();
	}

    @Override
    public void onResume() {
        super.onResume();

        org.a.a.a_2.a(this, PrefsRegistry.getConfig().getResInteger(
                R.integer.GP_APP_RATING_VIEW_MAP_EVENT_WEIGHT));

        AnalyticsTracker.trackScreen(this, "Map");

    }

    @Override
    public final void onDrawerOpened(DrawerSide side) {
        super.onDrawerOpened(side);

        if (side == DrawerSide.RIGHT) {
            AnalyticsTracker.trackScreen(this, getResources().getString(R.string.analytics_screen_map_pin_sidebar));
        }
    }

    //pro maps get the pin menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // An empty adapter has no current page to inspect, so the pin menu is then left out.
        if(pagerAdapter.getCount() != 0){
        	Object mapFragment=pagerAdapter.getItem(pager.getCurrentItem());
        	if(mapFragment instanceof ProRootMapFragment) {
                getMenuInflater().inflate(R.menu.pin_menu, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.menu_pins) {
            toggleDrawer(BaseActivity.DrawerSide.RIGHT);
            handled = true;
        } else if (item.getItemId() == android.R.id.home && !isDrawerLocked(BaseActivity.DrawerSide.LEFT)) {
            closeDrawer(BaseActivity.DrawerSide.RIGHT);
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public final View getRightDrawerView() {
        return rightDrawerView;
    }

	public void setupMapPages() {
        
		List<MapConfiguration> mapConfigurations = MapConfiguration.TABLE.queryAll();
		onlyBasicMaps = true;

        List<TabPagerAdapter.TabInfo> mapTabs = new ArrayList<TabPagerAdapter.TabInfo>();

		for(MapConfiguration mapConfiguration : mapConfigurations) {
	
			Bundle b = new Bundle();
			// Each tab gets its own copy of the intent extras, so the configuration added below
			// stays with that tab only.
			b.putAll(getIntent().getExtras());
			
			MapConfiguration.MapTier tier = MapConfiguration.MapTier.fromValue(mapConfiguration.typeKey);
			MapConfiguration.MapTier flag = MapConfiguration.MapTier.SimpleFest;
			
			switch(tier) {
			case SimpleFest:{
                b.putParcelable("map_configuration", mapConfiguration);
				mapTabs.add(new TabPagerAdapter.TabInfo(BasicMapFragment.class,
						mapConfiguration.getLocalizedDisplayName(), String.valueOf(mapConfiguration.getItemId()), b));
					break;
			}
			// The satellite view preference picks exactly one of ProFest and ProEmployee
			// configurations for display; both use ProFestMapFragment.
			case ProFest:
				//only applicable for non-employee user type
                if (!PrefsRegistry.getEventPrefs().isSatelliteView()) {
					b.putParcelable("map_configuration", mapConfiguration);
					mapTabs.add(new TabPagerAdapter.TabInfo(ProFestMapFragment.class, mapConfiguration.getLocalizedDisplayName(),String.valueOf(mapConfiguration.getItemId()), b));
					onlyBasicMaps = false;

					if(showLocation){
						initialTab=(int) mapConfiguration.getItemId();
					}
				}
				break;
			case ProEmployee:
				//handle other view for employee only
                if (PrefsRegistry.getEventPrefs().isSatelliteView()) {
					b.putParcelable("map_configuration", mapConfiguration);
					mapTabs.add(new TabPagerAdapter.TabInfo(ProFestMapFragment.class, mapConfiguration.getLocalizedDisplayName(),String.valueOf(mapConfiguration.getItemId()),b));
					onlyBasicMaps = false;
				}
				break;
				
			case ProLocation:
				b.putParcelable("map_configuration", mapConfiguration);
				mapTabs.add(new TabPagerAdapter.TabInfo(ProLocationMapFragment.class, mapConfiguration.getLocalizedDisplayName(),String.valueOf(mapConfiguration.getItemId()),b));
				onlyBasicMaps = false;
				break;

            case ProPark:
                b.putParcelable("map_configuration", mapConfiguration);
                mapTabs.add(new TabPagerAdapter.TabInfo(ProParkingMapFragment.class, mapConfiguration.getLocalizedDisplayName(),String.valueOf(mapConfiguration.getItemId()),b));
                onlyBasicMaps = false;

                if(showParkingMap){
                    initialTab=(int) mapConfiguration.getItemId();
                }

                break;
			case ProCategory:
				b.putParcelable("map_configuration", mapConfiguration);
				mapTabs.add(new TabPagerAdapter.TabInfo(ProCategoryMapFragment.class, mapConfiguration.getLocalizedDisplayName(),String.valueOf(mapConfiguration.getItemId()),b));
				onlyBasicMaps = false;
				break;
			case ProPath:
				b.putParcelable("map_configuration", mapConfiguration);
				mapTabs.add(new TabPagerAdapter.TabInfo(ProPathMapFragment.class, mapConfiguration.getLocalizedDisplayName(),String.valueOf(mapConfiguration.getItemId()),b));
				onlyBasicMaps = false;
                break;
			default:
				break;
		}
			
		}
		
		//if we only have one map to show, no need to show tabs
		if (mapTabs.size() == 1) {
			// tabsEnabled must be cleared before setPagerAdapter, which is where the pager is
			// handed its tabs.
			tabsEnabled = false;
		}

        pagerAdapter = new TabPagerAdapter(this, mapTabs);
		setPagerAdapter(pagerAdapter);

		// For example, initial_tab 12 selects the tab tagged "12"; with 0 no page is selected
		// here.
		if (initialTab != 0) {

			selectPage(pagerAdapter.findTabPosition(String.valueOf(initialTab)));

		}

	}

}
