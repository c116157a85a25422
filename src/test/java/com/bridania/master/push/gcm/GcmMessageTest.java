package com.bridania.master.push.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.social.news.NewsDetailActivity;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A received push message becomes a News row and a notification that opens the news screen. */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess();
        app = RuntimeEnvironment.getApplication();
        PrefsRegistry.getConfig().setPushEnabled(true);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Bundle message(String key, String text, String id) {
        Bundle extras = new Bundle();
        extras.putString(key, text);
        if (id != null) {
            extras.putString("id", id);
        }
        return extras;
    }

    private boolean newsRowExists(long id) {
        Cursor c = DatabaseManager.getActiveAppDatabase().rawQuery("SELECT NewsText FROM News WHERE NewsId = " + id);
        try {
            return c.moveToFirst() && "Doors open at 5".equals(c.getString(0));
        } finally {
            c.close();
        }
    }

    @Test
    public void messagePushIsStoredAsNewsAndNotifiedWithTheNewsScreen() {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.a(message("message", "Doors open at 5", "42"));

        assertTrue(newsRowExists(-42));
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Doors open at 5", opened.getStringExtra("push_message"));
    }

    @Test
    public void defaultPushOnlyNotifiesAndDisabledPushDropsTheMessage() {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.a(message("default", "Rain expected", null));
        assertEquals(1, shadowOf(notifications).size());

        PrefsRegistry.getConfig().setPushEnabled(false);
        service.a(message("message", "Doors open at 5", "43"));
        assertFalse(newsRowExists(-43));
        assertEquals(1, shadowOf(notifications).size());
    }
}
