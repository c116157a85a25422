/*
 * Handles incoming push payloads in a(Bundle) and does nothing when push is disabled in config. A
 * payload with a "message" extra is saved as a News row with a negated id and then shown as a
 * notification. A payload without one is shown using its "default" extra instead. showNotification
 * builds an intent for NewsDetailActivity and wraps it in a one-shot PendingIntent. One random
 * number serves as both the request code and the notification id.
 */
package com.bridania.master.push.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.News;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ProcessUtils;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class GCMIntentService extends GcmListenerService {

    /**
     * Maps the raw "push_action" extra onto a constant through each constant's value string.
     */
    public enum PushAction {
        NO_ACTION("no_action"),
        REFRESH_DATA("refresh_data");

        public String value;

        PushAction(String value) {
            this.value = value;
        }

        /**
         * Compares each constant's value with equals and falls back to NO_ACTION when nothing
         * matches, including for null input. For example, "refresh_data" gives REFRESH_DATA and
         * "other" gives NO_ACTION.
         */
        public static PushAction fromValue(String push_action) {
            PushAction[] actions = PushAction.values();

            for(PushAction action : actions) {
                if(action.value.equals(push_action)) {
                    return action;
                }
            }
            return PushAction.NO_ACTION;
        }
    }

	/**
	 * Looked up again on every showNotification call before it is used.
	 */
	private NotificationManager notificationManager;
	
	@Override
    public final void a(Bundle extras) {

		// An early return here means the payload is neither stored nor shown.
		if(!PrefsRegistry.getConfig().isPushEnabled()) return;

        // pushes without a "message" carry their text in "default"; pushes with one are stored as news
        if(extras.getString("message", null) == null) {
            // Null when "default" is absent, and showNotification then posts nothing.
            String message = extras.getString("default");

            PushAction pushAction = PushAction.fromValue(extras.getString("push_action"));
            showNotification(message);
        } else {

            // The value from account prefs' getNextPollTime is passed as the last News constructor
            // argument.
            long feedId = PrefsRegistry.getAccountPrefs().getNextPollTime();
            String newsId = extras.getString("id", null);

            // Seconds since the epoch, used for both timestamps of the stored row.
            long requestUnixTime = System.currentTimeMillis() / 1000;

            // Stays 999999 when "id" is missing or does not parse. A parse failure is only logged,
            // so the push is still stored.
            long id = 999999;
            if(newsId != null) {
                try {
                    id = Long.parseLong(newsId);
                } catch (Exception e) {
                    Log.e("GCM Service", "Not a valid long: " + newsId, e);
                }
            }

            String message = extras.getString("message");

            // The id is negated, so "id"="42" is stored as -42 and a missing id as -999999.
            News news = new News(
                    id * -1,
                    message,
                    message,
                    requestUnixTime,
                    requestUnixTime,
                    feedId
            );

            // The row goes into the "News" table from the content values filled by the News
            // object, before the notification is posted.
            DatabaseManager.getActiveAppDatabase().insertRow("News", news.fillContentValues(new ContentValues()));

            showNotification(message);
        }
	}

    private void showNotification(String message) {
        // A null message posts nothing and skips the manager lookup.
        if(message != null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            //detect if the app is in the background or foreground and pass that on to the news screen
            boolean inForeground = ProcessUtils.isAppInImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) || ProcessUtils.isAppInImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

            PushAction action = PushAction.REFRESH_DATA;

            // A value from 0 to 999, used as the PendingIntent request code and the notification
            // id. Since notify replaces a notification that has the same id, two pushes drawing
            // the same number show as one.
            int random = new Random().nextInt(1000);
            long requestUnixTime = System.currentTimeMillis() / 1000;

            // The intent carries the random number, the current time in seconds, the message and
            // the foreground flag computed above.
            Intent newsIntent = NewsDetailActivity.createIntent(this, random, requestUnixTime, message, inForeground);

            // The notification id is also the request code. FLAG_ONE_SHOT lets each pending
            // intent fire only once.
            PendingIntent pending = PendingIntent.getActivity(this, random, newsIntent, PendingIntent.FLAG_ONE_SHOT);

            // The title is the festival name from account prefs. BigTextStyle shows the whole
            // message when expanded, and auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(PrefsRegistry.getAccountPrefs().getFestivalName())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true);

            mBuilder.setContentIntent(pending);
            notificationManager.notify(random, mBuilder.build());
        }   
    }
}
