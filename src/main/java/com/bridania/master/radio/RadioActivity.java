/*
 * Hosts RadioFragment and carries out its callbacks: it opens the history screen, opens the
 * configured website, and posts a status-bar notification for the current song. On pause it stops
 * the shared stream unless the account allows background audio.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.util.NotificationDismissedReceiver;

public class RadioActivity extends BaseActivity implements RadioFragment.RadioFragmentCallbacks {

    NotificationManager notificationManager;
    Notification notification;
    NotificationCompat.Builder notificationBuilder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(com.bridania.master.R.string.radio_title);

        // Side drawers are enabled only in SLIDEIN menu mode.
        if (PrefsRegistry.getConfig().getMenuMode() == GlobalPrefs.MenuMode.SLIDEIN) {
            setDrawersEnabled(true);
        } else {
            setDrawersEnabled(false);
        }

        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on a fresh start; adding it again would create a second copy.
        if (savedInstanceState == null) {
            // Create the fragment
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(com.bridania.master.R.id.content_frame, Fragment.instantiate(this, RadioFragment.class.getName()));

            ft.commit();
        }
    }

    @Override
    public void openHistory() {
        startClassClosingDrawer(this, RadioHistoryActivity.class);
    }

    @Override
    public void openWebsite() {
        final Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefsRegistry.getAccountPrefs().getRadioBannerUrl()));
        startActivity(websiteIntent);
    }

    /**
     * Builds the notification on first use, with the app's display name as the title and a tap
     * action that brings RadioActivity forward with CLEAR_TOP. Later calls change only the song
     * text. A null title or artist is shown as an empty string.
     */
    @Override
    public void showNotification(String songTitle, String songArtist) {
        final String artistString = songArtist == null ? "" : songArtist;
        final String titleString = songTitle == null ? "" : songTitle;

        final Context context = this.getApplicationContext();

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            AppConfiguration.AppConfigurationTable tbl = AppConfiguration.TABLE;
            AppConfiguration config = tbl.loadById(PrefsRegistry.getConfig().getAppId());

            final String appName = config.displayName;

            final Intent resultIntent = new Intent(context, RadioActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1000, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(com.bridania.master.R.drawable.status_bar_ic).setContentTitle(appName).setContentText(titleString).setSubText(artistString).setContentIntent(resultPendingIntent);
        } else {
            notificationBuilder.setContentText(titleString).setSubText(artistString);
        }

        final NotificationCompat.Builder mBuilder = notificationBuilder;
        final Intent notificationDismissed = new Intent(context, NotificationDismissedReceiver.class);
        // The id 123 matches the one passed to notify below, so the dismiss receiver learns which
        // notification was removed.
        notificationDismissed.putExtra(NotificationDismissedReceiver.NOTIFICATION_ID_KEY, 123);
        // Request code 1000 is also used for the activity intent above, but one is a broadcast
        // pending intent and the other an activity pending intent, so neither replaces the other.
        final PendingIntent deletedPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1000, notificationDismissed, 0);
        mBuilder.setDeleteIntent(deletedPendingIntent);


        notification = mBuilder.build();

        // Reusing id 123 replaces the previous song's notification instead of adding another.
        notificationManager.notify(123, notification);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared stream when the screen is left, unless AP_HAS_BACKGROUND_AUDIO is true.
        if (!PrefsRegistry.getAccountPrefs().getResBoolean(com.bridania.master.R.bool.AP_HAS_BACKGROUND_AUDIO)) {
            RadioStreamPlayer.getInstance(getApplicationContext()).stop();
        }
    }
}
