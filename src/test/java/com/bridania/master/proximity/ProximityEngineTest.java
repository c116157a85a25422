package com.bridania.master.proximity;

import android.app.Notification;
import android.content.Intent;
import android.location.Location;

import com.bridania.master.developer.RecordedRule;
import com.bridania.master.developer.RecordedRuleQueries;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.manager.geofence.GeofenceTransitions;
import com.google.android.gms.location.Geofence;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.PlayServicesGeofencing;
import standin.PresenceRoutes;

import static com.bridania.master.proximity.ProximityTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The proximity engine from ProximityManager.init: presence rules, beacon and geofence events, messages and logs. */
@RunWith(RobolectricTestRunner.class)
public class ProximityEngineTest {

    /** A log post still on its way would otherwise reach the next test's stand-in and count there. */
    @After
    public void tearDown() throws Exception {
        settle();
    }

    private static Beacon beacon(int major, int minor, int rssi) {
        return new Beacon.Builder().setId1(UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor)).setRssi(rssi).build();
    }

    @Test
    public void beaconInRangeShowsTheRuleMessageAndLogsTheHit() throws Exception {
        PresenceRoutes routes = setUp();
        init(configuration(beaconRule(1, "ENTRY", 7, 9, 0), group(10, "OR", 1), reaction(100, "Message", "Welcome to the stage", 10, 5)));
        BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        assertEquals(1, beacons.getMonitoredRegions().size());

        beacons.processScan(Arrays.asList(beacon(7, 8, -50)));
        beacons.processScan(Arrays.asList(beacon(7, 9, -61)));
        await(() -> routes.logs.size() == 1 && !RecordedRuleQueries.getRulesByType(RecordedRule.RuleType.beacon).isEmpty());
        assertEquals(Collections.singletonList("Welcome to the stage"), newsTitles());
        // the Notifications tab lists it as an on-site alert
        assertEquals(1, DatabaseQueries.getNotificationIds().stream().filter(id -> id > 1000000000).count());
        Notification notification = notifications().get(0);
        assertEquals("Welcome to the stage", shadowOf(notification).getContentText().toString());
        JSONObject log = new JSONObject(routes.logs.get(0));
        assertEquals(1, log.getJSONArray("rules").getJSONObject(0).getLong("id"));
        assertEquals(-61, log.getJSONArray("rules").getJSONObject(0).getInt("rssi"));
        assertEquals(100, log.getJSONArray("reactions").getJSONObject(0).getLong("id"));
        assertEquals(1, RecordedRuleQueries.getRulesByType(RecordedRule.RuleType.beacon).get(0).ruleId);
    }

    @Test
    public void configurationIsAskedAgainWithItsEtagAndKeptOnNotModified() throws Exception {
        PresenceRoutes routes = setUp();
        init(configuration(beaconRule(1, "ENTRY", 7, 9, 0), "", ""));
        init(configuration(beaconRule(1, "ENTRY", 7, 9, 0), "", ""));
        assertEquals(routes.etag(), requests("/configurations").get(requests("/configurations").size() - 1).header("If-None-Match"));
        assertEquals(1, BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getMonitoredRegions().size());

        init(configuration(beaconRule(2, "ENTRY", 7, 10, 0), "", ""));
        assertEquals("2", BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication())
                .getMonitoredRegions().iterator().next().getUniqueId());
    }

    @Test
    public void geofenceEntryFromPlayServicesShowsTheMessage() throws Exception {
        setUp();
        init(configuration(geoRule(3, "ENTRY", 40.71, -74.0), group(30, "OR", 3), reaction(300, "Message", "Gate A is open", 30, 5)));
        Location location = new Location("gps");
        location.setLatitude(40.71);
        location.setLongitude(-74.0);
        PlayServicesGeofencing.sendTransition(RuntimeEnvironment.getApplication(), GeofenceManager.instance.requester.getPendingIntent(),
                Geofence.GEOFENCE_TRANSITION_ENTER, location, "3");
        Intent sent;   // the app's start has started services of its own before
        do sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!GeofenceTransitions.class.getName().equals(sent.getComponent().getClassName()));
        Robolectric.buildIntentService(GeofenceTransitions.class, sent).handleIntent();
        await(() -> newsTitles().size() == 1);
        assertEquals("Gate A is open", newsTitles().get(0));
    }

    @Test
    public void ruleModesAndLoiterIntervalDecideWhichEventsFire() throws Exception {
        PresenceRoutes routes = setUp();
        init(configuration(geoRule(3, "ENTRY", 40.71, -74.0) + "," + geoRule(4, "EXIT", 40.72, -74.0) + ","
                        + beaconRule(5, "ENTRY", 7, 9, 60),
                group(30, "OR", 3, 4, 5), reaction(300, "Message", "Hello", 30, 10)));
        ProximityManager manager = ProximityManager.getInstance();
        manager.onProximityEvent("3", false, 0);   // exit of an entry-only fence: ignored
        manager.onProximityEvent("4", true, 0);    // entry of an exit-only fence: ignored
        manager.onProximityEvent("4", false, 0);   // fires
        manager.onProximityEvent("5", false, 0);   // beacon rules fire either way
        manager.onProximityEvent("5", true, -40);  // within the 60 s loiter interval: dropped
        await(() -> routes.logs.size() == 2);
        Thread.sleep(300);
        assertEquals(2, routes.logs.size());
        // each log is posted on the thread pool, so they may arrive in either order
        Set<Long> fired = new HashSet<>();
        for (String log : routes.logs) fired.add(new JSONObject(log).getJSONArray("rules").getJSONObject(0).getLong("id"));
        assertEquals(new HashSet<>(Arrays.asList(4L, 5L)), fired);
    }

    @Test
    public void andGroupFiresOnceEveryRuleHasFiredAndWindowLimitsDisplays() throws Exception {
        PresenceRoutes routes = setUp();
        init(configuration(beaconRule(1, "ENTRY", 7, 1, 0) + "," + beaconRule(2, "ENTRY", 7, 2, 0),
                group(10, "AND", 1, 2), reaction(100, "Message", "Both seen", 10, 1)));
        ProximityManager manager = ProximityManager.getInstance();
        manager.onProximityEvent("1", true, 0);
        assertTrue(newsTitles().isEmpty());
        manager.onProximityEvent("2", true, 0);
        assertEquals(1, newsTitles().size());
        manager.onProximityEvent("1", true, 0);
        manager.onProximityEvent("2", true, 0);
        await(() -> routes.logs.size() == 4);
        int fired = 0;
        for (String log : routes.logs) fired += new JSONObject(log).getJSONArray("reactions").length();
        assertEquals(1, fired);   // the time window allows one display
    }

    @Test
    public void skippedIdsInAGroupOrReactionLeaveTheRestOfTheConfigurationWorking() throws Exception {
        setUp();
        init(configuration(beaconRule(1, "ENTRY", 7, 1, 0), group(10, "OR", -1, 1),
                reaction(100, "Message", "Hello", 10, 5).replace("\"groupIds\":[10]", "\"groupIds\":[-1,10]")));
        ProximityManager.getInstance().onProximityEvent("1", true, 0);
        await(() -> newsTitles().size() == 1);
        assertEquals("Hello", newsTitles().get(0));
    }

    @Test
    public void liveMessageIsAskedFromTheServerAndNoneMeansNoNews() throws Exception {
        PresenceRoutes routes = setUp();
        init(configuration(beaconRule(1, "ENTRY", 7, 1, 0) + "," + beaconRule(2, "ENTRY", 7, 2, 0),
                group(10, "OR", 1) + "," + group(20, "OR", 2),
                reaction(100, "Live Message", "x", 10, 5) + "," + reaction(200, "Live Message", "y", 20, 5)));
        routes.liveMessages.put(100L, "{\"id\":100,\"mode\":\"Live Message\",\"content\":\"Encore at 11\"}");
        ProximityManager.getInstance().onProximityEvent("2", true, 0);
        ProximityManager.getInstance().onProximityEvent("1", true, 0);
        await(() -> requests("/live_messages/100").size() == 1 && newsTitles().size() == 1);
        assertEquals(1, requests("/live_messages/200").size());
        assertEquals("Encore at 11", newsTitles().get(0));
    }
}
