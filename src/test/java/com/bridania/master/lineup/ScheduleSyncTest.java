package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.saves.ScheduledEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.LineupRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Schedule sync with an account (the settings' log-in dialog, the background sync, the log-in flow). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {

    private LineupRoutes routes;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        routes = LineupTestSupport.setUp();
        routes.accounts.put("fan", "secret");
        routes.schedules.put("fan", new HashSet<>(Arrays.asList(1002L)));
        new ScheduledEvent(1001).markScheduled();
    }

    @Test
    public void loginDialogMergesLocalAndServerSchedules() throws Exception {
        ScheduleSync.showLoginDialog(LineupTestSupport.home(), results::add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username_box)).setText("fan");
        ((EditText) dialog.findViewById(R.id.password_box)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LineupTestSupport.await(() -> !results.isEmpty());

        assertEquals(Arrays.asList(0), results);
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), new HashSet<>(ScheduleSync.getScheduledEventIds()));
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), routes.schedules.get("fan"));
        assertTrue(PrefsRegistry.getAccountPrefs().isOfflineMode());
    }

    @Test
    public void badLoginKeepsLocalScheduleAndLogsOut() throws Exception {
        PrefsRegistry.getAccountPrefs().setFontName("fan");
        PrefsRegistry.getAccountPrefs().setPushToken("wrong");
        ScheduleSync.performSync(results::add);
        LineupTestSupport.await(() -> !results.isEmpty());

        assertEquals(Arrays.asList(2), results);
        assertEquals(Arrays.asList(1001L), ScheduleSync.getScheduledEventIds());
        assertFalse(PrefsRegistry.getAccountPrefs().isOfflineMode());
    }

    @Test
    public void syncAnswerWithoutUserEventsKeepsLocalSchedule() throws Exception {
        PrefsRegistry.getAccountPrefs().setFontName("fan");
        PrefsRegistry.getAccountPrefs().setPushToken("secret");
        StandInServer.Route empty = r -> r.path.endsWith("/Schedule.svc/sync") ? StandInServer.Response.json(200, "{}") : null;
        StandInServer.addRoute(empty);
        ScheduleSync.performSync(results::add);
        final List<ScheduleSync.SyncResponse> responses = new ArrayList<>();
        ScheduleSync.startSync(new ScheduleSync.SyncListener() {
            public void onStart() { }
            public void onFinished(ScheduleSync.SyncResponse response) { responses.add(response); }
        }, "fan", "secret", null);
        LineupTestSupport.await(() -> !results.isEmpty() && !responses.isEmpty());
        StandInServer.removeRoute(empty);

        assertEquals(Arrays.asList(1), results);
        assertEquals(ScheduleSync.SyncStatus.FAILED, responses.get(0).status);
        assertEquals(Arrays.asList(1001L), ScheduleSync.getScheduledEventIds());
    }

    @Test
    public void loginFlowReportsStatusAndReplacesSchedule() throws Exception {
        final List<ScheduleSync.SyncResponse> responses = new ArrayList<>();
        ScheduleSync.SyncListener listener = new ScheduleSync.SyncListener() {
            public void onStart() { }
            public void onFinished(ScheduleSync.SyncResponse response) { responses.add(response); }
        };
        ScheduleSync.startSync(listener, "fan", "wrong", null);
        LineupTestSupport.await(() -> responses.size() == 1);
        assertEquals(ScheduleSync.SyncStatus.UNAUTHORIZED, responses.get(0).status);
        assertEquals("Bad Login", responses.get(0).message);

        ScheduleSync.startSync(listener, "fan", "secret", null);
        LineupTestSupport.await(() -> responses.size() == 2);
        assertEquals(ScheduleSync.SyncStatus.SUCCESS, responses.get(1).status);
        assertEquals(Arrays.asList(1002L), ScheduleSync.getScheduledEventIds());
    }
}
