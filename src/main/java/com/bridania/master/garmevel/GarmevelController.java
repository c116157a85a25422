/*
 * Each construction starts the Garmevel SDK listener and registers two local broadcast receivers.
 * The first handles heard ID tones: it forwards the tone to ProximityManager as a beacon event, or
 * asks the SDK to fetch the tone's content. The second turns fetched content into a notification
 * and a stored News row. The enable flag chooses both the mode and the action listened for:
 * per-iteration tone broadcasts in proximity mode, first-appearance broadcasts otherwise. SDK
 * setup errors are printed, and setup continues.
 */
package com.bridania.master.garmevel;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.model.Rule;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.TimeUtils;
import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelContentManager;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelImageContent;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.GarmevelSmartListeningManager;
import com.garmevel.sdk.GarmevelVideoContent;
import com.garmevel.sdk.GarmevelWebContent;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.exceptions.RecordingPermissionMissingException;
import com.garmevel.sdk.exceptions.RecordingUnavailableException;

/**
 * Sets up GARMEVEL tone listening and routes heard tones either to proximity rules or to content
 * notifications. State is static, so each new instance replaces the previous manager.
 */
public class GarmevelController {
    private static final String tag = GarmevelController.class.getSimpleName();
    private static Context appContext = null;
    private static GarmevelManager garmevelManager = null;

    /**
     * Both receivers read this static flag when a broadcast arrives, so every receiver registered
     * so far follows the value from the latest construction.
     */
    private static boolean proximityEnabled = false;

    private static ProximityManager proximityManager = null;


    public GarmevelController(Application app, boolean enable) {
        proximityEnabled = enable;
        appContext = app.getApplicationContext();

        garmevelManager = GarmevelManager.getConfiguredInstance(PrefsRegistry.getAccountPrefs().getGarmevelApiKey(), app);

        try {
            // Failures to start listening (missing recording permission, invalid configuration,
            // unavailable recording) are printed and not rethrown, so the receivers below are
            // still registered.
            garmevelManager.startListening();
        } catch (RecordingPermissionMissingException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        } catch (RecordingUnavailableException e) {
            e.printStackTrace();
        }

        if (proximityEnabled) {
            // Reuses the existing ProximityManager singleton, or initialises it with the
            // application context first.
            if (ProximityManager.getInstance() != null) {
                proximityManager = ProximityManager.getInstance();
            } else {
                ProximityManager.init(appContext);
                proximityManager = ProximityManager.getInstance();
            }
        }

        GarmevelSmartListeningManager smartListeningManager = new GarmevelSmartListeningManager(garmevelManager);
        try {
            smartListeningManager.setEnabledOnSdk(true);
        }
        catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        // Whether listening continues in the background follows the account preference at
        // construction time.
        garmevelManager.setPersistentListeningEnabled(PrefsRegistry.getAccountPrefs().isGarmevelBackgroundEnabled());

        BroadcastReceiver idToneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                GarmevelIDTone idTone = b.getParcelable("EXTRA_ID_TONE_HEARD");
                new StringBuilder("Tone received: ").append(String.valueOf(idTone.getToneId()));

                if (proximityEnabled) {
                    // Forward the heard tone to the proximity manager as a beacon event
                    String beaconId = findBeaconId(String.valueOf(idTone.getToneId()));
                    proximityManager.onProximityEvent(beaconId, true, 0);
                } else {
                    // Content is fetched only when Garmevel notifications are enabled in the
                    // account preferences; otherwise the tone is ignored.
                    if (PrefsRegistry.getAccountPrefs().isGarmevelNotificationsEnabled()) {
                        GarmevelContentManager manager = new GarmevelContentManager(garmevelManager);

                        try {
                            manager.fetchContentForId(idTone.getToneId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };
        IntentFilter idToneIntentFilter;
        // Proximity mode listens for ACTION_ID_TONE_HEARD_ITERATION and content mode for
        // ACTION_ID_TONE_DID_APPEAR.
        if (proximityEnabled) {
            idToneIntentFilter = new IntentFilter("ACTION_ID_TONE_HEARD_ITERATION");
        } else {
            idToneIntentFilter = new IntentFilter("ACTION_ID_TONE_DID_APPEAR");
        }
        LocalBroadcastManager.getInstance(app.getApplicationContext()).registerReceiver(idToneReceiver, idToneIntentFilter);

        BroadcastReceiver contentFetchedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                GarmevelContent content = b.getParcelable("EXTRA_PORTAL_CONTENT_OBJECT");

                // This one timestamp serves as the News id, the PendingIntent request code and the
                // notification id, so all three refer to the same item. The casts to int keep only
                // its low 32 bits.
                long time = TimeUtils.getServerTimeMillis();

                NotificationManager notificationManager =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                String contentTitle;
                String contentMsg;
                String contentUrl = null;
                // Content that is not video, image or web keeps the type "notification" and a null
                // URL.
                String contentType = "notification";
                contentTitle = content.getTitle();
                contentMsg = content.getNotificationText();

                if (content instanceof GarmevelVideoContent) {
                    contentUrl = ((GarmevelVideoContent) content).getVideoUrl();
                    contentType = "video";
                } else if(content instanceof GarmevelImageContent) {
                    contentUrl = ((GarmevelImageContent) content).getImageUrl();
                    contentType = "image";
                } else if (content instanceof GarmevelWebContent) {
                    contentUrl = ((GarmevelWebContent) content).getUrl();
                    contentType = "web";
                }

                Intent i = new Intent(appContext, NewsDetailActivity.class);

                // OpenNewsItemById carries the same time value that becomes the stored NewsId
                // below.
                i.putExtra("OpenNewsItemById", time);
                i.putExtra("showTitle", false);
                i.putExtra("from_notification", true);
                i.putExtra("garmevel_content_type", contentType);
                i.putExtra("garmevel_content_url", contentUrl);

                // A different request code per time value keeps PendingIntents for separate
                // notifications from replacing one another. FLAG_ONE_SHOT lets each one be used
                // only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        appContext,
                        (int) time,
                        i,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                );

                Notification n = new NotificationCompat.Builder(appContext)
                        .setSmallIcon(com.bridania.master.R.drawable.status_bar_ic)
                        .setContentTitle(contentTitle)
                        .setContentIntent(pendingIntent)
                        .setContentText(contentMsg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentMsg))
                        .build();

                // Adds the default sound and vibration, and the notification dismisses itself when
                // tapped.
                n.defaults |= Notification.DEFAULT_SOUND;
                n.defaults |= Notification.DEFAULT_VIBRATE;
                n.flags |= Notification.FLAG_AUTO_CANCEL;

                PrefsRegistry.getAccountPrefs();
                AppPreferences.getUnsetValue();
                // Both time fields of the News row get the current wall-clock time in seconds,
                // while its id uses the server time in milliseconds.
                long now = System.currentTimeMillis() / 1000;
                News news = new News(time, contentTitle, contentMsg, now, now, contentType, contentUrl);
                ModelCore.getInstance();
                Database db = DatabaseManager.getActiveAppDatabase();
                // The News row is inserted or updated by NewsId before the notification is posted.
                ModelCore.upsert(db, "News", "NewsId", news.fillContentValues(new ContentValues()));
                notificationManager.notify((int) time, n);
            }
        };
        IntentFilter contentFetchedFilter = new IntentFilter("ACTION_PORTAL_CONTENT_FETCHED");
        LocalBroadcastManager.getInstance(app.getApplicationContext()).registerReceiver(contentFetchedReceiver, contentFetchedFilter);
    }

    /**
     * Returns the matching rule's ruleId as a string, or "0" when Rule.findByToneId finds no rule
     * for the tone id.
     */
    public static String findBeaconId(String payload) {

        String beaconId = "0";
        Rule rule = null;

        rule = Rule.findByToneId(payload);
        if (rule != null) {
            beaconId = String.valueOf(rule.ruleId);
        }

        return beaconId;
    }

    /**
     * The new instance is not kept; all of its effects live in the static fields and the
     * registered receivers.
     */
    public static final void start(Application app, boolean enable){
        new GarmevelController(app, enable);
    }
}
