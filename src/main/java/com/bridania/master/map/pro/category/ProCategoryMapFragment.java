/*
 * Connects the category adapter to the shared pro-map base class. It supplies the layout and a
 * CategoryMapAdapter built from the current configuration and map, turns clustering on and pins
 * off, and adds no legend and no pin state to reset. Once the pins are loaded, selectInitialItem
 * focuses the stage or POI named by modelType and selectedId. The options menu adds the pin menu
 * and sends the pins and home items to the activity's left and right drawers.
 */
package com.bridania.master.map.pro.category;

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
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

/**
 * Fragment that displays a Pro Map based on a MapConfiguration
 */
public class ProCategoryMapFragment extends SingleConfigProMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
    }

    @Override
    protected final MapPinManager createPinManager() {
        // -1 means nothing is selected; it is replaced by Integer.MIN_VALUE, so in that case the
        // adapter receives -2147483648 rather than -1.
        long model_id = selectedId != -1L ? selectedId : Integer.MIN_VALUE;
        return new CategoryMapAdapter(getActivity(), mapConfiguration, map, model_id);
    }

    @Override
    protected final boolean isClusteringEnabled() {
        return true;
    }

    @Override
    protected final boolean isPinsEnabled() {
        return false;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), mapConfiguration, map);
    }

    @Override
    protected final void addLegend(LinearLayout view, LayoutInflater inflater) {
        // Nothing to add
    }

    @Override
    protected final void resetPinState() {
    }

    @Override
    protected final boolean selectInitialItem() {
        boolean selected = false;
        MapPinManager adapter = this.pinManager;
        // Only the exact strings "Stage" and "POI" are recognised. Any other type, or a selectedId
        // of -1, focuses nothing and returns false.
        if("Stage".equals(modelType) && selectedId != -1L) {

            // The Stage is built from the id alone and only tells focusOnModel which item to
            // centre on.
            adapter.focusOnModel(new Stage(selectedId), map);
            selected = true;
        }
        else if("POI".equals(modelType) && selectedId != -1L) {
            adapter.focusOnModel(new com.bridania.master.model.POI(selectedId), map);
            selected = true;
        }

        return selected;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.pin_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The pins item is always reported as handled, even when the right drawer is closed and
        // nothing opens.
        if(itemId == R.id.menu_pins) {
            // If the right drawer is open, open the left one
            if(((BaseActivity)getActivity()).isDrawerOpen(BaseActivity.DrawerSide.RIGHT)) {
                ((BaseActivity)getActivity()).openDrawer(BaseActivity.DrawerSide.LEFT);
            }

            return true;
        }
        else if(itemId == android.R.id.home) {
            // Home opens the right drawer unless the left one is locked, and the item is then
            // still passed to the base class.
            if(!((BaseActivity)getActivity()).isDrawerLocked(BaseActivity.DrawerSide.LEFT)){
                ((BaseActivity)getActivity()).openDrawer(BaseActivity.DrawerSide.RIGHT);
            }
            return super.onOptionsItemSelected(item);
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
