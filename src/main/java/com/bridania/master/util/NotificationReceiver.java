package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bridania.master.R;

/**
 * Receives the alarm an artist alert sets and posts the "artist starts soon" notification, one per event.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "artist_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        String artist = intent.getStringExtra("alert_artist_name");
        String timeUntil = intent.getStringExtra("alert_time_until_show");
        String stage = intent.getStringExtra("alert_stage_name");
        long eventId = intent.getLongExtra("alert_event_id", 0);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.artist_set_alert), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String text = artist + " " + context.getString(R.string.artist_starts_in) + " " + timeUntil
                + (TextUtils.isEmpty(stage) ? "" : " @ " + stage);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(artist)
                .setContentText(text)
                .setAutoCancel(true);
        manager.notify((int) eventId, builder.build());
    }
}
