package com.bridania.master.proximity;

import com.bridania.master.proximity.presence.PresenceClient;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PresenceRoutes;
import standin.StandInServer;

import static com.bridania.master.proximity.ProximityTestSupport.*;
import static org.junit.Assert.assertEquals;

/** Logs that could not be posted are kept in files and resent, as BaseActivity.onCreate asks; a configuration that failed to arrive is asked for again. */
@RunWith(RobolectricTestRunner.class)
public class PresenceLogsTest {

    @Test
    public void logsPostedWhileTheServerIsDownAreStoredAndResentUntilAccepted() throws Exception {
        PresenceRoutes routes = setUp();
        init(configuration(beaconRule(1, "ENTRY", 7, 1, 0), group(10, "OR", 1), reaction(100, "Message", "Hi", 10, 5)));
        StandInServer.stop();
        try {
            ProximityManager.getInstance().onProximityEvent("1", true, -70);
            await(() -> storedLogs().length == 1);
        } finally {
            StandInServer.start();
        }
        assertEquals(0, routes.logs.size());

        // A refused resend keeps the file for a later pass.
        StandInServer.Route refuse = request -> request.path.endsWith("/logs") ? StandInServer.Response.text(503, "down") : null;
        StandInServer.addRoute(refuse);
        int before = requests("/logs").size();
        PresenceClient.resendStoredLogs();
        await(() -> requests("/logs").size() == before + 1);
        Thread.sleep(200);
        assertEquals(1, storedLogs().length);

        StandInServer.removeRoute(refuse);
        PresenceClient.resendStoredLogs();
        await(() -> routes.logs.size() == 1 && storedLogs().length == 0);
        assertEquals(1, new org.json.JSONObject(routes.logs.get(0)).getJSONArray("rules").getJSONObject(0).getLong("id"));
    }

    @Test
    public void aConfigurationWhoseBodyFailedToParseIsAskedForInFullAgain() throws Exception {
        PresenceRoutes routes = setUp();
        String rules = configuration(beaconRule(1, "ENTRY", 7, 9, 0), "", "");
        routes.configuration = rules;
        String etag = routes.etag();
        StandInServer.Route cut = request -> request.path.endsWith("/configurations") ? StandInServer.Response.json(200, rules.substring(0, 30)).header("Etag", etag) : null;
        StandInServer.addRoute(cut);
        init(rules);
        StandInServer.removeRoute(cut);
        init(rules);
        assertEquals(1, BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getMonitoredRegions().size());
    }
}
