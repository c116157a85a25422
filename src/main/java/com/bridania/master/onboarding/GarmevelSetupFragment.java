/*
 * Onboarding step where the user chooses whether the Garmevel feature is on, with the toggle
 * checked by default. Pressing next with it off stores the feature as disabled and advances; with
 * it on, the needed runtime permissions are checked and, when missing, requested with code 101
 * (location and microphone, when the framework uses presence) or 102 (microphone only). The
 * permission result either advances through completeSetup or, on denial, unchecks the toggle,
 * clears the preference and shows a Snackbar while staying on the page. completeSetup enables the
 * feature and creates a GarmevelController only when the needed permissions are held, then logs
 * the toggle state and calls the host's onSetupComplete.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.garmevel.GarmevelController;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class GarmevelSetupFragment extends BaseFragment {

    /**
     * Host activity as SetupCallback, set in onAttach; completeSetup uses it to advance the pager.
     */
    private SetupCallback navigator;
    private FestToggle toggle;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        navigator = getActivityAs(SetupCallback.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_garmevel_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggle = (FestToggle) view.findViewById(R.id.onboarding_garmevel_toggle);
        toggle.setChecked(true);

        setClickListeners(new int[]{
                R.id.onboarding_garmevel_next_btn,
                R.id.onboarding_garmevel_toggle
        });

        TextView headerTxt = (TextView) view.findViewById(R.id.onboarding_garmevel_header_text);
        // The header joins the prefix, festival name and suffix strings with single spaces.
        headerTxt.setText(getString(R.string.onboarding_garmevel_header_text_prefix) + " "
                + getString(R.string.onboarding_garmevel_header_text_festival_name) + " "
                + getString(R.string.onboarding_garmevel_header_text_suffix));
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.onboarding_garmevel_next_btn) {

            // Toggle off: completeSetup clears the preference and advances without asking for any
            // permission.
            if(!toggle.checked) {
                completeSetup();

            }else{
                // Both shortcut checks require the preference to be enabled already. The second
                // also accepts presence mode with location missing; completeSetup then leaves the
                // preference as it is, creates no controller, and only logs and advances.
                if(PrefsRegistry.getAccountPrefs().isGarmevelNotificationsEnabled()
                        && PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence() && PermissionUtils.hasAudioPermission(getActivity())
                        && PermissionUtils.hasLocationPermission(getActivity())){
                    completeSetup();

                }else if (PrefsRegistry.getAccountPrefs().isGarmevelNotificationsEnabled()
                        && PermissionUtils.hasAudioPermission(getActivity())){
                    completeSetup();
                }
                else {
                // Only permissions not yet granted go into the request; each one also adds a
                // readable name.
                List<String> deniedPermissionsNames = new ArrayList<>();
                List<String> permissionsToRequest = new ArrayList<>();

                if(PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence()) {
                    if(addIfPermissionMissing(permissionsToRequest, Manifest.permission.ACCESS_FINE_LOCATION)){
                        deniedPermissionsNames.add("Location");
                    }
                    if(addIfPermissionMissing(permissionsToRequest, Manifest.permission.RECORD_AUDIO)){
                        deniedPermissionsNames.add("Microphone");
                    }
                    // No request is made when nothing is missing, so setup then completes at once.
                    if (permissionsToRequest.size() > 0 && deniedPermissionsNames.size() > 0) {
                        // Example: presence mode with location granted but the microphone not asks
                        // only for RECORD_AUDIO, still under code 101.
                        requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 101);
                    } else {
                        completeSetup();
                    }
                } else {
                    if(addIfPermissionMissing(permissionsToRequest, Manifest.permission.RECORD_AUDIO)){
                        deniedPermissionsNames.add("Microphone");
                    }
                    if (permissionsToRequest.size() > 0 && deniedPermissionsNames.size() > 0) {
                        // Without presence only the microphone matters, under its own request code
                        // 102.
                        requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 102);
                    } else {
                        completeSetup();
                    }
                }

                }
            }
        } else if(id == R.id.onboarding_garmevel_toggle){
            toggle.setChecked(!toggle.checked);

        } else {
            super.onClick(v);
        }
    }

    /**
     * Appends the permission and returns true only when ContextCompat reports it as not granted.
     */
    private boolean addIfPermissionMissing(List<String> listToAdd, String permission) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            listToAdd.add(permission);
            return true;
        }
        return false;
    }

    /**
     * Turns the feature off and unchecks the toggle without advancing, so pressing next again
     * continues with the feature off.
     */
    private void onMicrophoneDenied(){
        PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(false);
        toggle.setChecked(false);
        Snackbar.make(getView(), getResources().getString(R.string.microphone_permission_denied), Snackbar.LENGTH_LONG).show();
    }

    private void completeSetup(){
        if(toggle.checked){
            // The feature is enabled and the controller started only when audio is held, and also
            // location when the framework uses presence. Either way the step then advances.
            if(PermissionUtils.hasAudioPermission(getActivity())
                    && (!PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence() || PermissionUtils.hasLocationPermission(getActivity()))){
                PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(true);
                new GarmevelController(getActivity().getApplication(), PrefsRegistry.getAccountPrefs().isGarmevelFrameworkUsesPresence());
            }
            trackToggleAnalytics();
            navigator.onSetupComplete();
        } else {
            // Toggle off: the preference is cleared whatever permissions are currently held.
            PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(false);
            trackToggleAnalytics();
            navigator.onSetupComplete();
        }
    }

    /**
     * Logs on or off from the toggle's state at the moment of completion.
     */
    private void trackToggleAnalytics(){
        //Analytics
        if(toggle.checked){
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_onboarding_garmevel),
                    getString(R.string.analytics_action_on),
                    getString(R.string.analytics_label_on));
        }else{
            AnalyticsTracker.trackEventWithLabel(getActivity(),
                    getString(R.string.analytics_category_onboarding_garmevel),
                    getString(R.string.analytics_action_off),
                    getString(R.string.analytics_label_off));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty result, as when the request is interrupted, returns with the toggle and
        // preference unchanged.
        if(grantResults.length <= 0){
            return;
        }

        switch (requestCode) {
            case 101: {

                // Code 101 rechecks the current grants rather than reading grantResults; each
                // denial case unchecks the toggle, clears the preference and stays on the page,
                // with a message naming what is missing.
                if ((!PermissionUtils.hasLocationPermission(getActivity()) && !PermissionUtils.hasAudioPermission(getActivity()))) {
                    PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(false);
                    toggle.setChecked(false);
                    Snackbar.make(getView(), getResources().getString(R.string.multiple_permissions_denied), Snackbar.LENGTH_LONG).show();

                } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
                    PrefsRegistry.getAccountPrefs().setGarmevelNotificationsEnabled(false);
                    toggle.setChecked(false);
                    Snackbar.make(getView(), getResources().getString(R.string.location_permission_denied), Snackbar.LENGTH_LONG).show();

                } else if (!PermissionUtils.hasAudioPermission(getActivity())) {
                    onMicrophoneDenied();

                } else {
                    // Both granted: completeSetup enables the feature, creates the controller and
                    // advances.
                    completeSetup();

                }

                break;
            } case 102: {
                    // Code 102 depends on the microphone alone.
                    if(!PermissionUtils.hasAudioPermission(getActivity())){
                        onMicrophoneDenied();
                    } else {
                        completeSetup();
                    }
                break;
            } default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
