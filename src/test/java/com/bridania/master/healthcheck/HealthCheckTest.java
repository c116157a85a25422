package com.bridania.master.healthcheck;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health check dialog a screen shows on resume when on-site alerts need Bluetooth or location. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

    private FragmentActivity landing;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        AppStart.host();
        landing = (FragmentActivity) AppStart.toFirstScreen();
    }

    /** The check the first screen shows when the user comes back to it. */
    private HealthCheckFragment shownOnResume() {
        AppStart.controllerOf(landing).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return (HealthCheckFragment) landing.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
    }

    @Test
    public void missingBluetoothShowsTheCheckItsButtonTurnsItOnAndDontShowAgainSticks() {
        assertNull(shownOnResume());

        PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
        HealthCheckFragment check = shownOnResume();
        assertNotNull(check);

        View dialog = check.getView();
        dialog.findViewById(R.id.enable_bluetooth_btn).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Bluetooth on", ((TextView) dialog.findViewById(R.id.bluetooth_text)).getText().toString());

        ((CheckBox) dialog.findViewById(R.id.onsite_alert_checkbox)).setChecked(true);
        dialog.findViewById(R.id.onsite_alert_ok_btn).performClick();
        assertFalse(PrefsRegistry.getConfig().isShowOnsiteAlert());
        assertNull(shownOnResume());
    }

    @Test
    public void bluetoothButtonOnADeviceWithoutBluetoothKeepsTheCheckOpen() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
        HealthCheckFragment check = shownOnResume();
        check.getView().findViewById(R.id.enable_bluetooth_btn).performClick();
        assertTrue(check.isAdded());
    }
}
