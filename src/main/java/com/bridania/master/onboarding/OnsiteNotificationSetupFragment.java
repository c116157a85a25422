/*
 * Onboarding step enabling on-site proximity notifications, which rely on fine location and
 * Bluetooth. Next with the toggle on first requests location if missing (code 123), then runs
 * completeSetup, which shows a dialog when the toggle is on but Bluetooth is off. Accepting turns
 * Bluetooth on, stores the setting, initialises ProximityManager and advances at once, while a
 * background thread waits for Bluetooth and then shows a Toast; declining flips the toggle off and
 * leaves the page in place. With Bluetooth already on, or the toggle off, the preference is stored
 * directly and the pager advances.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.util.AppUtils;
import com.bridania.master.view.FestToggle;

public class OnsiteNotificationSetupFragment extends BaseFragment {

    /**
     * Host as SetupCallback, set in onAttach and used to advance.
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
        return inflater.inflate(R.layout.onboarding_onsite_notification_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggle = (FestToggle) view.findViewById(R.id.onboarding_onsite_notification_toggle);
        toggle.setChecked(true);

        setClickListeners(new int[]{
                R.id.onboarding_onsite_notification_next_btn,
                R.id.onboarding_onsite_notification_toggle
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.onboarding_onsite_notification_next_btn) {
            // Toggle on without location requests it; every other case goes straight to
            // completeSetup, which may still ask about Bluetooth.
            if(toggle.checked && !hasLocationPermission()) {
                if (!hasLocationPermission()){
                    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                            123);
                }
            } else completeSetup();

        } else if(id == R.id.onboarding_onsite_notification_toggle){
            toggleSwitch();

        } else {
            super.onClick(v);
        }
    }

    /**
     * True only when fine location is granted; coarse location alone does not count.
     */
    private boolean hasLocationPermission(){
        return (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void completeSetup(){
        if(toggle.checked && !AppUtils.isBluetoothEnabled()) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.onsite_bluetooth_message))
                    .setTitle(getString(R.string.onsite_bluetooth_enable));

            // Cancel flips the toggle off and takes no step; pressing next again then stores the
            // setting as disabled and advances.
            builder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    toggleSwitch();
                }
            });

            builder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Asks the adapter to turn on; the state change happens asynchronously, hence
                    // the polling below.
                    mBluetoothAdapter.enable();

                    // Waits until Bluetooth is on, then shows a confirmation on the UI thread
                    final Runnable toastRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on its own thread at background priority, polling
                            // isBluetoothEnabled until it returns true.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                            boolean enabled = AppUtils.isBluetoothEnabled();
                            while (!enabled) {
                                enabled = AppUtils.isBluetoothEnabled();
                            }

                            // The fragment may be detached by the time Bluetooth is on, for
                            // example once onboarding has moved on, so the Toast is shown only
                            // while an activity is attached.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };

                    dialog.dismiss();

                    // Created on the UI thread inside the dialog callback, so both posted
                    // runnables run on the main looper.
                    final Handler mHandler = new Handler();
                    // The poll thread starts 500 ms later, while the runnable posted next runs
                    // first, so the step advances without waiting for Bluetooth.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(toastRunnable).start();
                        }
                    }, 500);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the setting as enabled whether or not Bluetooth has finished
                            // turning on.
                            PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
                            ProximityManager.init(getActivity().getApplicationContext());

                            trackToggleAnalytics();
                            navigator.onSetupComplete();
                        }
                    });

                }
            });

            final AlertDialog dialog = builder.create();

            dialog.show();

        }else{
            // Here Bluetooth is already on or the toggle is off, so no dialog is needed.
            if(toggle.checked){
                PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
                ProximityManager.init(getActivity().getApplicationContext());
            }else{
                PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(false);
            }

            trackToggleAnalytics();
            navigator.onSetupComplete();
        }
    }

    private void trackToggleAnalytics(){
        //Analytics
        if(toggle.checked){
            AnalyticsTracker.trackEventWithLabel(getActivity(),
                    getString(R.string.analytics_category_onboarding_proximity),
                    getString(R.string.analytics_action_on),
                    getString(R.string.analytics_label_on));
        }else{
            AnalyticsTracker.trackEventWithLabel(getActivity(),
                    getString(R.string.analytics_category_onboarding_proximity),
                    getString(R.string.analytics_action_off),
                    getString(R.string.analytics_label_off));
        }
    }

    /**
     * Flips the toggle; used by both the toggle click and the dialog's cancel button.
     */
    private void toggleSwitch(){
        toggle.setChecked(!toggle.checked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // A grant continues to completeSetup, which can still show the Bluetooth dialog;
                // denial only shows a Toast and leaves the toggle on, so the next press requests
                // again.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    completeSetup();
                } else {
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
