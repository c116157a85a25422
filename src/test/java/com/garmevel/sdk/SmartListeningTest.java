package com.garmevel.sdk;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.GarmevelRoutes;
import standin.StandInServer;

import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.INACTIVE;
import static com.garmevel.sdk.GarmevelManager.GARMEVEL_STATUS.LISTENING;
import static com.garmevel.sdk.GarmevelSmartListeningManager.ACTION_SMART_LISTENING_OFFLINE;
import static com.garmevel.sdk.GarmevelSmartListeningManager.PORTAL_STATUS.ENABLED;
import static com.garmevel.sdk.GarmevelSmartListeningManager.PORTAL_STATUS.OFFLINE;
import static com.garmevel.sdk.GarmevelTestSupport.app;
import static com.garmevel.sdk.GarmevelTestSupport.await;
import static com.garmevel.sdk.GarmevelTestSupport.configure;
import static com.garmevel.sdk.GarmevelTestSupport.heard;
import static com.garmevel.sdk.GarmevelTestSupport.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart-listening schedule: rule windows from the server drive alarms and listening. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartListeningTest {

    @After
    public void tearDown() {
        GarmevelTestSupport.tearDown();
    }

    @Test
    public void ruleWindowsScheduleListeningAndTheTimeoutStopsIt() throws Exception {
        GarmevelRoutes routes = setUp();
        DateTime now = DateTime.now(DateTimeZone.UTC);
        DateTime current = now.minusHours(1);
        DateTime later = now.plusHours(2);
        routes.addRule("past", now.minusHours(3).toString(), now.minusHours(2).toString())
                .addRule("current", current.toString(), now.plusHours(1).toString())
                .addRule("later", later.toString(), later.plusHours(1).toString());
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GarmevelManager manager = configure();
        GarmevelSmartListeningManager smart = new GarmevelSmartListeningManager(manager);
        await(() -> smart.getPortalStatus() == ENABLED && smart.nextRuleStart() != null);
        assertEquals(later.getMillis(), smart.nextRuleStart().getTime());

        smart.setEnabledOnSdk(true);
        assertTrue(smart.isSmartListeningRuleActive());
        await(() -> manager.getCurrentStatus() == LISTENING);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        Set<Long> ruleAlarms = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.type == AlarmManager.RTC_WAKEUP && alarm.interval == 0) ruleAlarms.add(alarm.triggerAtTime);
        }
        // The ended rule gets none.
        assertEquals(new HashSet<>(Arrays.asList(current.getMillis(), now.plusHours(1).getMillis(),
                later.getMillis(), later.plusHours(1).getMillis())), ruleAlarms);

        smart.setToneTimeout(60000);
        ShadowAlarmManager.ScheduledAlarm timeout = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.type == AlarmManager.RTC) timeout = alarm;
        }
        assertTrue(timeout.triggerAtTime - System.currentTimeMillis() > 50000);
        alarms.fireAlarm(timeout);
        await(() -> manager.getCurrentStatus() == INACTIVE);
    }

    @Test
    public void unreachablePortalIsReportedOffline() throws Exception {
        GarmevelRoutes routes = setUp(ACTION_SMART_LISTENING_OFFLINE);
        GarmevelManager manager = configure();
        StandInServer.removeRoute(routes);
        GarmevelSmartListeningManager smart = new GarmevelSmartListeningManager(manager);
        await(() -> smart.getPortalStatus() == OFFLINE);
        assertEquals(1, heard(ACTION_SMART_LISTENING_OFFLINE).size());
    }
}
