/*
 * Runnable that, when run, shows the Google Play services error dialog for its stored error code
 * over its stored activity, with request code 9000.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class PlayServicesErrorRunnable implements Runnable {

    final int errorCode;
    final Activity activity;

    public PlayServicesErrorRunnable(int errorCode, Activity activity) {
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000).show();
    }
}
