package com.bridania.master.healthcheck;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health check dialog a screen shows on resume when on-site alerts need Bluetooth or location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthCheckTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DatabaseManager.init2(app);
        PrefsRegistry.init(app);
    }

    private static HealthCheckFragment shownOn(NothingHereYetActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (HealthCheckFragment) screen.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG);
    }

    @Test
    public void missingBluetoothShowsTheCheckItsButtonTurnsItOnAndDontShowAgainSticks() {
        assertNull(shownOn(Robolectric.buildActivity(NothingHereYetActivity.class).setup().get()));

        PrefsRegistry.getConfig().setOnSiteNotificationsEnabled(true);
        HealthCheckFragment check = shownOn(Robolectric.buildActivity(NothingHereYetActivity.class).setup().get());
        assertNotNull(check);

        View dialog = check.getView();
        dialog.findViewById(R.id.enable_bluetooth_btn).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Bluetooth on", ((TextView) dialog.findViewById(R.id.bluetooth_text)).getText().toString());

        ((CheckBox) dialog.findViewById(R.id.onsite_alert_checkbox)).setChecked(true);
        dialog.findViewById(R.id.onsite_alert_ok_btn).performClick();
        assertFalse(PrefsRegistry.getConfig().isShowOnsiteAlert());
        assertNull(shownOn(Robolectric.buildActivity(NothingHereYetActivity.class).setup().get()));
    }
}
