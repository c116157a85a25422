/*
 * Festival map fragment built on the shared pro-map base class. It supplies the layout, a
 * FestMapAdapter, clustering, a legend view and a reset of the stored pin state, and it takes the
 * pins-enabled setting from the app config. The pin menu appears only when the
 * AP_MAP_PRO_FEST_LOAD_PINS resource is true and the host is not a MapTabActivity. The same test
 * guards the drawer handling for that item. Once loading is done, selectInitialItem focuses the
 * stage or POI given by modelType and selectedId.
 */
package com.bridania.master.map.pro.fest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

/**
 * Fragment that displays a Pro Map based on a MapConfiguration
 */
public class ProFestMapFragment extends SingleConfigProMapFragment {

	public static final String TAG = ProFestMapFragment.class.getSimpleName();

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
		// attachToRoot is false because the framework adds the returned view to the container.
		return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
	}
	
	//Menu functions
	//---------------------------------------------------
	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// The pin menu needs both conditions: the build must allow loading pins, and the host
		// activity must not be a MapTabActivity. The same test is repeated when the item is
		// handled.
		if(super.getResources().getBoolean(R.bool.AP_MAP_PRO_FEST_LOAD_PINS) && !(super.getActivity() instanceof MapTabActivity)){
			inflater.inflate(R.menu.pin_menu, menu);
		}
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		// The pins item counts as handled even when the guard fails or the right drawer is closed
		// and nothing opens.
		if (item.getItemId() == R.id.menu_pins) {
			if(super.getResources().getBoolean(R.bool.AP_MAP_PRO_FEST_LOAD_PINS) && !(super.getActivity() instanceof MapTabActivity)) {
				// If the right drawer is open, open the left one
				if (((BaseActivity) super.getActivity()).isDrawerOpen(BaseActivity.DrawerSide.RIGHT)) {
					((BaseActivity) super.getActivity()).openDrawer(BaseActivity.DrawerSide.LEFT);
				}
			}
			handled = true;

		} else if(item.getItemId() == R.id.menu_tutorial){
			super.showTutorial();
			handled = true;
		} else if(item.getItemId() == R.id.menu_clear_save) {
			super.pinManager.clearSavedPins();
			handled = true;
		} else if (item.getItemId() == android.R.id.home) {

			// Home opens the right drawer unless the left one is locked, and the base handler's
			// result decides whether the item counts as handled.
			if(!((BaseActivity) super.getActivity()).isDrawerLocked(BaseActivity.DrawerSide.LEFT)){
				((BaseActivity) super.getActivity()).openDrawer(BaseActivity.DrawerSide.RIGHT);
			}
			handled = super.onOptionsItemSelected(item);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	//---------------------------------------------------
	
	@Override protected final MapPinManager createPinManager() {
		// -2147483648 is Integer.MIN_VALUE, the same no-selection value the category fragment
		// passes; -1 means nothing was selected.
		long model_id = this.selectedId != -1L ? this.selectedId : -2147483648L;
		
		return new FestMapAdapter(super.getActivity(), this.mapConfiguration, this.map, model_id);
	}

	@Override protected final boolean isClusteringEnabled() {
		return true;
	}

	@Override protected final boolean isPinsEnabled() {
		// Unlike the category map, whether pins are enabled follows the config returned by
		// PrefsRegistry.getConfig().
		return PrefsRegistry.getConfig().isPinsEnabled();
	}

	@Override protected final ProOverlayManager createOverlayManager() {
		return new ProOverlayManager(super.getResources().getAssets(), this.mapConfiguration, this.map);
	}

	@Override protected final void addLegend(LinearLayout view, LayoutInflater inflater) {
		// The legend is inflated without a parent and then added to the end of the given layout.
		view.addView(inflater.inflate(R.layout.map_pro_fest_legend, null));
	}

	@Override protected final void resetPinState() {
		PrefsRegistry.getConfig().resetPinState();
	}

	@Override protected final boolean selectInitialItem() {
		boolean selected = false;
		final MapPinManager adapter = this.pinManager;
		// Only "Stage" or "POI" with a selectedId other than -1 focuses an item. A model built
		// from the id alone tells focusOnModel what to centre on, and the return value reports
		// whether that happened.
		if("Stage".equals(this.modelType) && selectedId != -1L) {
			
			adapter.focusOnModel(new Stage(this.selectedId), map);
			selected = true;
		}
		else if("POI".equals(this.modelType) && selectedId != -1L) {
			adapter.focusOnModel(new com.bridania.master.model.POI(this.selectedId), map);
			selected = true;
		}
		
		return selected;
	}
}
