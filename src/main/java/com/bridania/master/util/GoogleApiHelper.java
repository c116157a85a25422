/*
 * Holds one shared Google API client and listener classes that run a connect, use, disconnect
 * cycle on it. The static client must be assigned before either listener fires, because both reach
 * it through disconnectIfConnected. On success the callback receives the client. Since
 * disconnectWhenDone is always true, the client is disconnected right after the callback returns,
 * so any work that needs the connection must finish inside onConnected.
 */
package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiHelper {

    ////////////////////////////////////// FIELDS //////////////////////////////////////

    public static GoogleApiClient client;

    /////////////////////////////////////// PUBLIC ///////////////////////////////////////

    /**
     * Disconnects the Google API client if it is connected.
     */
    public static void disconnectIfConnected() {
        // Throws NullPointerException if client was never assigned.
        if (client.isConnected()) {
            client.disconnect();
        }
    }

    /////////////////////////////////////// NESTED ///////////////////////////////////////

    public interface ClientCallback {
        /**
         * Called to provide the client instance once the connection is established.
         *
         * @param client the connected client.
         */
        void onConnected(GoogleApiClient client);
    }

    public static final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        final GoogleApiHelper.ClientCallback callback;
        final boolean disconnectWhenDone;

        public ConnectionFailedListener(GoogleApiHelper.ClientCallback callback) {
            this.callback = callback;
            this.disconnectWhenDone = true;
        }

        @Override
        public final void onConnectionFailed(ConnectionResult connectionResult) {
            // On failure the callback is not invoked; the client is only disconnected.
            if (disconnectWhenDone) {
                GoogleApiHelper.disconnectIfConnected();
            }
        }
    }

    public static final class ConnectionListener implements GoogleApiClient.ConnectionCallbacks {

        final GoogleApiHelper.ClientCallback callback;
        final boolean disconnectWhenDone;

        public ConnectionListener(GoogleApiHelper.ClientCallback callback) {
            this.callback = callback;
            this.disconnectWhenDone = true;
        }

        @Override
        public final void onConnected(Bundle bundle) {
            callback.onConnected(GoogleApiHelper.client);
            if (disconnectWhenDone) {
                GoogleApiHelper.disconnectIfConnected();
            }
        }

        /**
         * A suspended connection triggers no action here.
         */
        @Override
        public final void onConnectionSuspended(int i) {
        }
    }
}
