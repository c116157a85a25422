package com.bridania.master.push;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.TagModel;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.ProximityTestSupport;
import com.bridania.master.view.FestToggle;
import com.zalrevel.access.AppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.FestRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push tag selection: the server's tags with the festival prefix, chosen and saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTagSelectionTest {

    private FestRoutes fest;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        fest = AppStart.host();
        AppStart.toFirstScreen();
    }

    @After
    public void tearDown() {
        StandInServer.removeRoute(fest);
    }

    @Test
    public void prefixedTagsAreListedAndTheChosenOneIsRegisteredOnSave() throws Exception {
        PrefsRegistry.getLoginPrefs().setRegistrationId("device-token");
        fest.tags.put("1001", Arrays.asList("fest_News", "fest_Lineup", "other_News"));
        fest.devices.put("device-token", new JSONObject().put("Tags", new JSONArray()));

        PushTagSelectionActivity screen = Robolectric.buildActivity(PushTagSelectionActivity.class,
                new Intent().putExtra("on_site_mode", false)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.push_tag_list_view);
        ProximityTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).performClick();
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        ProximityTestSupport.await(() -> fest.devices.get("device-token").getJSONArray("Tags").length() > 0);
        JSONArray registered = fest.devices.get("device-token").getJSONArray("Tags");
        assertEquals(1, registered.length());
        assertEquals(((TagModel) list.getAdapter().getItem(1)).name, registered.getString(0));
    }

    private static PushTagSelectionActivity open(boolean onSiteMode) {
        return Robolectric.buildActivity(PushTagSelectionActivity.class,
                new Intent().putExtra("on_site_mode", onSiteMode)).setup().get();
    }

    private static boolean checked(PushTagSelectionActivity screen, int toggleId) {
        return ((FestToggle) screen.findViewById(toggleId)).checked;
    }

    @Test
    public void pushToggleSwitchesEveryTagAndSaveSendsPushOnOrOff() throws Exception {
        PrefsRegistry.getLoginPrefs().setRegistrationId("device-token");
        fest.tags.put("1001", Arrays.asList("fest_News", "fest_Lineup"));
        fest.devices.put("device-token", new JSONObject().put("Tags", new JSONArray().put("fest_News")));

        PushTagSelectionActivity screen = open(false);
        final ListView list = (ListView) screen.findViewById(R.id.push_tag_list_view);
        ProximityTestSupport.await(() -> list.getAdapter() != null);
        assertTrue(checked(screen, R.id.push_tag_status_btn));
        screen.findViewById(R.id.push_tag_status_btn).performClick();
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        ProximityTestSupport.await(() -> !fest.devices.get("device-token").optBoolean("Enabled", true));
        assertEquals(0, fest.devices.get("device-token").getJSONArray("Tags").length());
        assertFalse(PrefsRegistry.getConfig().isPushEnabled());
        assertTrue(screen.isFinishing());

        final PushTagSelectionActivity again = open(false);
        ProximityTestSupport.await(() -> ((ListView) again.findViewById(R.id.push_tag_list_view)).getAdapter() != null);
        assertFalse(checked(again, R.id.push_tag_status_btn));
        again.findViewById(R.id.push_tag_status_btn).performClick();
        again.findViewById(R.id.push_tag_save_btn).performClick();
        ProximityTestSupport.await(() -> fest.devices.get("device-token").getBoolean("Enabled"));
        assertEquals(2, fest.devices.get("device-token").getJSONArray("Tags").length());
    }

    @Test
    public void onSiteToggleAsksForLocationPermission() {
        PushTagSelectionActivity screen = open(true);
        screen.findViewById(R.id.push_tag_on_site_status_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(checked(screen, R.id.push_tag_on_site_status_btn));

        // Android takes one permission request at a time per screen: the user asks again on a new one.
        screen = open(true);
        screen.findViewById(R.id.push_tag_on_site_status_btn).performClick();
        request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(checked(screen, R.id.push_tag_on_site_status_btn));
    }

    @Test
    public void savingOnSiteWithBluetoothOffAsksToEnableIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        // Cancelling the request turns on-site back off, and saving then leaves it off.
        PushTagSelectionActivity screen = open(true);
        screen.findViewById(R.id.push_tag_on_site_status_btn).performClick();
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checked(screen, R.id.push_tag_on_site_status_btn));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        assertFalse(PrefsRegistry.getConfig().isOnSiteNotificationsEnabled());
        assertTrue(screen.isFinishing());

        // Enabling Bluetooth from the dialog turns on-site notifications on (proximity started as the splash does).
        ProximityManager.init(app);
        screen = open(true);
        screen.findViewById(R.id.push_tag_on_site_status_btn).performClick();
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final PushTagSelectionActivity enabling = screen;
        ProximityTestSupport.await(() -> enabling.isFinishing());
        assertTrue(PrefsRegistry.getConfig().isOnSiteNotificationsEnabled());
        assertEquals(app.getString(R.string.onsite_bluetooth_enabled), ShadowToast.getTextOfLatestToast());
    }
}
