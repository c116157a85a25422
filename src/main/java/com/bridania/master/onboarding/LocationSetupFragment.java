/*
 * Onboarding step offering location services through a toggle checked by default. Continue with
 * the toggle on advances at once if fine location is already granted, otherwise requests it with
 * code 123 and advances only after a grant; with the toggle off it advances without asking.
 * Completion only logs the on/off choice and calls the host's onSetupComplete; no preference is
 * stored here.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment {

    private SetupCallback navigator;

    private FestToggle toggle;

    /**
     * Plain factory; no arguments are set on the fragment.
     */
    public static LocationSetupFragment newInstance() {
        LocationSetupFragment fragment = new LocationSetupFragment();
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must implement SetupCallback; completeSetup calls it to move to the next page.
        navigator = getActivityAs(SetupCallback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_location_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggle = (FestToggle) view.findViewById(R.id.location_toggle);
        toggle.setChecked(true);

        setClickListeners(new int[]{
                R.id.location_continue_btn,
                R.id.location_continue_btn,
                R.id.location_toggle
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.location_toggle) {
            toggle.setChecked(!toggle.checked);

        } else if (id == R.id.location_continue_btn) {
            if(toggle.checked) {
                // A permission already held skips the system dialog.
                if(PermissionUtils.hasLocationPermission(getActivity())){
                    completeSetup();
                }else if (!PermissionUtils.hasLocationPermission(getActivity())) {
                    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                            123);
                }
            }else {
                // Toggle off advances without requesting anything.
                completeSetup();
            }
        } else {
            super.onClick(v);
        }
    }

    private void completeSetup(){
        //Analytics
        if(toggle.checked){
            AnalyticsTracker.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_onboarding_location_services),
                getString(R.string.analytics_action_on),
                getString(R.string.analytics_label_on));
        }else{
            AnalyticsTracker.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_onboarding_location_services),
                getString(R.string.analytics_action_off),
                getString(R.string.analytics_label_off));
        }
        navigator.onSetupComplete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Only one permission is requested, so index 0 is its result; an empty array, as
                // from an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    completeSetup();

                } else {
                    // Denial unchecks the toggle and stays on the page, so a second press on
                    // continue advances with location off.
                    toggle.setChecked(false);
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            } default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

}
