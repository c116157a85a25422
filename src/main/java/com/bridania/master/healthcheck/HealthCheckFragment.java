/*
 * Shows a dialog with up to three status rows (Bluetooth on, location services on, location
 * permission granted), each starting as a button and turned into a grayed, non-clickable checkmark
 * row once its condition holds. The arguments pick which rows are visible, and onViewCreated binds
 * the views before the first status pass. onClick handles each row's action, and refreshStatus
 * then runs again from three places: the Bluetooth polling loop, the permission result, and
 * onResume when the user returns from the system location settings screen. refreshStatus only ever
 * moves a row to the done state; nothing here switches a row back.
 */
package com.bridania.master.healthcheck;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestTextView;

public class HealthCheckFragment extends BaseDialogFragment {
    public static String TAG = HealthCheckFragment.class.getSimpleName();
    /**
     * Argument keys read in onViewCreated. A missing key counts as true, so both check groups show
     * unless the caller passes false explicitly.
     */
    public static String CHECK_BLUETOOTH_KEY = "check_bluetooth";
    public static String CHECK_LOCATION_KEY = "check_location";
    public static String ARG_FIRST_TIME = "first_time";

    /**
     * Copied from the arguments in onViewCreated; refreshStatus reads these to skip rows that were
     * hidden.
     */
    boolean showBluetoothCheck;
    boolean showLocationCheck;

    private RelativeLayout enableBluetoothButton;
    private RelativeLayout enableLocationButton;
    private RelativeLayout grantLocationPermissionButton;
    private CheckBox onsiteAlertCheckbox;
    private FestTextView bluetoothText;
    private FestTextView locationText;
    private FestTextView locationPermissionText;
    private ImageView bluetoothIcon;
    private ImageView locationIcon;
    private ImageView locationPermissionIcon;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.health_check_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Needs an arguments Bundle on the fragment; without one getArguments() returns null and
        // this line throws.
        showBluetoothCheck = getArguments().getBoolean(CHECK_BLUETOOTH_KEY, true);
        showLocationCheck = getArguments().getBoolean(CHECK_LOCATION_KEY, true);

        enableBluetoothButton = (RelativeLayout) view.findViewById(R.id.enable_bluetooth_btn);
        enableLocationButton = (RelativeLayout) view.findViewById(R.id.enable_location_btn);
        grantLocationPermissionButton = (RelativeLayout)view.findViewById(R.id.grant_location_permission_btn);
        onsiteAlertCheckbox = (CheckBox) view.findViewById(R.id.onsite_alert_checkbox);
        bluetoothText = (FestTextView) view.findViewById(R.id.bluetooth_text);
        locationText = (FestTextView) view.findViewById(R.id.location_text);
        locationPermissionText = (FestTextView) view.findViewById(R.id.location_permission_text);
        bluetoothIcon = (ImageView) view.findViewById(R.id.bluetooth_icon);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
        locationPermissionIcon = (ImageView) view.findViewById(R.id.location_permission_icon);

        if(!showBluetoothCheck){
            enableBluetoothButton.setVisibility(View.GONE);
        }

        // One flag controls both location rows, because services and permission are checked as a
        // pair in refreshStatus.
        if(!showLocationCheck){
            enableLocationButton.setVisibility(View.GONE);
            grantLocationPermissionButton.setVisibility(View.GONE);
        }

        // Must run after all views are bound, since refreshStatus writes icons, text and
        // backgrounds into them.
        refreshStatus();

        // onClick below dispatches on exactly these four ids.
        setClickListeners(R.id.enable_bluetooth_btn);
        setClickListeners(R.id.enable_location_btn);
        setClickListeners(R.id.grant_location_permission_btn);
        setClickListeners(R.id.onsite_alert_ok_btn);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs once per click: at the end for every branch, or early for the
        // no-adapter case, which returns right after it.
        int id = view.getId();
        if(id == R.id.enable_bluetooth_btn) {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

            // getDefaultAdapter returns null on devices without Bluetooth, and there is then
            // nothing to enable.
            if (ba == null) {
                super.onClick(view);
                return;
            }
            // enable() returns before the adapter is actually on, which is why the runnable below
            // polls instead of refreshing right away.
            ba.enable();
            // Waits until the adapter reports enabled, then refreshes the status rows
            final Handler h = new Handler();
            Runnable refresh = new Runnable() {
                @Override
                public void run() {

                    // Checks again every 100 ms until the adapter reports enabled, without
                    // blocking the UI thread.
                    if (!AppUtils.isBluetoothEnabled()) {
                        h.postDelayed(this, 100);
                        return;
                    }
                    // The fragment may be detached by the time the adapter comes up, and
                    // refreshStatus needs the activity for resources and colors.
                    if(getActivity()!=null) {

                        refreshStatus();
                    }
                }
            };
            // The first check runs synchronously. If the adapter is already on, the rows refresh
            // at once; otherwise the 100 ms polling starts here.
            refresh.run();

        } else if(id == R.id.enable_location_btn) {
            // The result arrives through onResume, which calls refreshStatus when the user comes
            // back from the settings screen.
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(myIntent);

        }else if(id == R.id.grant_location_permission_btn) {
            if (!PermissionUtils.hasLocationPermission(getActivity().getApplicationContext())) {
                // Uses the fragment's own requestPermissions so the answer is delivered to this
                // fragment's onRequestPermissionsResult, where 123 is the matched request code.
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
        } else if (id == R.id.onsite_alert_ok_btn) {
            // The preference is written only when the box is ticked; an unticked box leaves it as
            // it was. The dialog closes either way.
            if(onsiteAlertCheckbox.isChecked()) {
                PrefsRegistry.getConfig().hideOnsiteAlert();
            }
            this.dismiss();
        }

        super.onClick(view);
    }

    /**
     * Each row changes only when its group is shown and its condition holds; a row whose condition
     * is false keeps its current look. The null checks on the buttons skip a row if its views were
     * never bound.
     */
    final void refreshStatus() {
        boolean locationPermissionGranted = false;

        if(showBluetoothCheck) {
            if (AppUtils.isBluetoothEnabled()) {
                if(enableBluetoothButton != null) {
                    // The text_field background plus setClickable(false) make the row read as
                    // finished and ignore further taps.
                    enableBluetoothButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
                    enableBluetoothButton.setClickable(false);

                    bluetoothIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));

                    bluetoothText.setTextColor(this.getActivity().getResources().getColor(R.color.medium_gray));
                    bluetoothText.setText(getString(R.string.bluetooth_enabled));
                }
            }
        }

        if(showLocationCheck) {
            if (isLocationEnabled()) {
                if (enableLocationButton != null) {
                    enableLocationButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
                    enableLocationButton.setClickable(false);
                    locationIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));

                    locationText.setTextColor(this.getActivity().getResources().getColor(R.color.medium_gray));
                    locationText.setText(getString(R.string.location_services_enabled));
                }
            }
            // Checked independently of location services, so the permission row can show granted
            // while services are still off.
            if(ContextCompat.checkSelfPermission(this.getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationPermissionGranted = true;
            }
            if(locationPermissionGranted){
                markLocationPermissionGranted();
            }
        }

    }

    /**
     * Shared by refreshStatus and the permission result so both produce the same granted look.
     */
    private void markLocationPermissionGranted(){
        if(grantLocationPermissionButton != null) {
            grantLocationPermissionButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
            grantLocationPermissionButton.setClickable(false);
            locationPermissionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));

            locationPermissionText.setTextColor(this.getActivity().getResources().getColor(R.color.medium_gray));
            locationPermissionText.setText(getString(R.string.location_permission_granted));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only this fragment's own request code is handled here; any other code goes to super.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // refreshStatus would mark this row too, now that the permission is granted;
                    // the call also updates the other rows.
                    markLocationPermissionGranted();
                    refreshStatus();
                } else {
                    // After a denial, shouldShowRequestPermissionRationale returns false once the
                    // user has chosen not to be asked again. In that case the app's own dialog is
                    // shown instead of the short toast.
                    if (!this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                        PermissionUtils.buildLocationPermissionDialog(this.getActivity()).show();
                        // Leaves the case here so the toast is not shown on top of the dialog.
                        break;
                    }
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Any mode other than LOCATION_MODE_OFF counts as enabled, for example a battery-saving mode.
     * If the setting cannot be found, the result is false.
     */
    private boolean isLocationEnabled() {
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(this.getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onResume() {
        // Runs on every resume, covering the return from the location settings screen, which has
        // no other callback here.
        super.onResume();

        refreshStatus();
    }
}
