package com.bridania.master.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiHelper$1 implements GoogleApiClient.OnConnectionFailedListener {

        final GoogleApiHelper.ClientCallback callback;
        final boolean disconnectWhenDone;

        public GoogleApiHelper$1(GoogleApiHelper.ClientCallback callback) {
            this.callback = callback;
            // Always true here, so a failed connection always triggers a disconnect of the shared
            // client.
            this.disconnectWhenDone = true;
        }

        @Override
        public final void onConnectionFailed(ConnectionResult connectionResult) {
            if (disconnectWhenDone) {
                GoogleApiHelper.disconnectIfConnected();
            }
        }
    }
