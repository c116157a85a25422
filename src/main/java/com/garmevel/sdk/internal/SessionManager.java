package com.garmevel.sdk.internal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmevel.sdk.internal.models.SessionResponse;

import java.net.UnknownHostException;

import retrofit2.Response;

/**
 * Process-wide session holder; sessionId is null while no session is known or while a start is in
 * flight.
 */
public class SessionManager {
    protected static SessionManager instance;
    private Application application;
    private String sessionId = null;
    ConnectivityManager connectivityManager;

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on every connectivity broadcast while registered, but acts only once a
            // connected network is reported.
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                // Unregistered before starting the session so a second connectivity broadcast
                // cannot start a duplicate session.
                application.unregisterReceiver(connectivityReceiver);
                if (sessionId == null) {
                    startSession(new ResultCallback<SessionResponse>() {
                        @Override
                        public void onResult(boolean success, Throwable t, Response<SessionResponse> response) {
                            if (success && response != null) {
                                // A fresh session triggers a rule refresh through the scheduler's
                                // refresh receiver.
                                application.sendBroadcast(new Intent(SmartListeningScheduler.ruleUpdateAction));
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Private; create only through getInstance so the connectivity receiver stays single.
     */
    private SessionManager(Application application) {
        this.application = application;
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The Application passed on the first call is kept; later arguments are ignored.
     */
    public static SessionManager getInstance(Application application) {
        if (instance == null) {
            instance = new SessionManager(application);
        }
        return instance;
    }

    public void startSession(final ResultCallback<SessionResponse> callback) {
        // Cleared first so the connectivity receiver treats the session as absent until the new id
        // arrives.
        sessionId = null;
        ApiClient.getInstance().createSession(InstallIdStore.getInstance(application).getInstallUuid(), new ResultCallback<SessionResponse>() {
            @Override
            public void onResult(boolean success, Throwable t, Response<SessionResponse> response) {
                if (success) {
                    // Assumes a 2xx response always carries a body; a null body would throw here.
                    sessionId = response.body().sessionId();
                } else {
                    // Host lookup failed while offline: retry once connectivity returns
                    if (UnknownHostException.class.isInstance(t)) {
                        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                        // Waits for connectivity only when the device is offline; a DNS failure
                        // while connected is reported without retry.
                        if (netInfo == null || !netInfo.isConnected()) {
                            application.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                        }
                    }
                }

                // The caller is told the outcome even when a retry has been queued.
                callback.onResult(success, t, response);
            }
        });
    }

}
