/*
 * Shows the parking map as a single-configuration pro map, supplying its pin manager, overlay
 * manager, layout and extra parking buttons. The buttons route to this fragment's onClick, which
 * opens the parking list or a traffic web page. When the map is opened with a parking id under the
 * "Parking" category, focusParkingMarker centers the pin manager on that lot. Whether pins are
 * enabled, and the resetting of their state, are handled by the config from PrefsRegistry.
 */
package com.bridania.master.map.pro.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pins.MapPinManager;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.web.WebActivity;

public class ProParkingMapFragment extends SingleConfigProMapFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parking_pro_activity_v2, container, false);
    }

    @Override
    protected final MapPinManager createPinManager() {
        // A modelId of -1 is replaced by -2147483648L before it reaches the pin manager, and any
        // other id is passed unchanged.
        return new ParkingPinManager(getActivity(), mapConfiguration, map, modelId != -1 ? modelId : -2147483648L);
    }

    @Override
    protected final boolean shouldShowPins() {
        return true;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), mapConfiguration, map);
    }

    @Override
    protected final void addParkingButtons(LinearLayout parkingLayout, LayoutInflater inflater) {


        // The layout is inflated without a parent, so the layout parameters on its root are
        // ignored until addView attaches it to parkingLayout.
        View container = inflater.inflate(R.layout.parking_buttons_layout, null);

        parkingLayout.addView(container);

        // Both buttons report to this fragment's onClick, which tells them apart by view id.
        FragmentHelper.setOnClickListeners(this, new View[]{
            container.findViewById(R.id.parking_list_btn),
            container.findViewById(R.id.parking_traffic_btn)});

    }

    @Override
    protected final boolean isFeatureEnabled() {
        return PrefsRegistry.getConfig().isPinsEnabled();    }

    @Override
    protected final void refreshFeature() {
        // Refreshing resets the pin state kept in the shared config rather than reloading pins
        // here.
        PrefsRegistry.getConfig().resetPinState();
    }


    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.parking_list_btn)
            startActivity(new Intent(getContext(), ParkingListActivity.class));
        else if(view.getId() == R.id.parking_traffic_btn ){
            Intent webIntent = new Intent(getContext(), WebActivity.class);
            // WebActivity receives the traffic page address under the "webview_url" extra.
            webIntent.putExtra("webview_url", "http://links.example/traffic");
            startActivity(webIntent);

        }else{
            // Any other clicked view only shows a short toast.
            Toast.makeText(getActivity(), "No matching Id found", Toast.LENGTH_SHORT).show();
        }
    }

    // Moves the map to the parking lot given by modelId when the map was opened for one.
    @Override
    protected final boolean focusParkingMarker() {
        MapPinManager pinManager = getPinManager();
        // Both conditions must hold: the category is exactly "Parking" and modelId is not -1. The
        // lot is looked up through a Parking built from the id alone, and returning false tells
        // the caller that nothing was focused.
        if ("Parking".equals(categoryName) && modelId != -1) {
            Model model = new Parking(modelId);
            pinManager.focusOnModel(model, map);
            return true;
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int itemId = item.getItemId();

        // The pins item is consumed here without reaching super, and it opens the left drawer only
        // when the right drawer is enabled.
        if(itemId == R.id.menu_pins) {
            if (((BaseActivity)getActivity()).isDrawerEnabled(BaseActivity.DrawerSide.RIGHT))
                ((BaseActivity)getActivity()).openDrawer(BaseActivity.DrawerSide.LEFT);
            result = true;
        } else {
            // Home opens the right drawer unless the left one is already open, then still falls
            // through to super for the default handling.
            if(itemId == android.R.id.home){
                if(!((BaseActivity)getActivity()).isDrawerOpen(BaseActivity.DrawerSide.LEFT))
                    ((BaseActivity)getActivity()).openDrawer(BaseActivity.DrawerSide.RIGHT);
            }

            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
