package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiHelper$2 implements GoogleApiClient.ConnectionCallbacks {

        final GoogleApiHelper.ClientCallback callback;
        final boolean disconnectWhenDone;

        public GoogleApiHelper$2(GoogleApiHelper.ClientCallback callback) {
            this.callback = callback;
            this.disconnectWhenDone = true;
        }

        @Override
        public final void onConnected(Bundle bundle) {
            // The callback gets the shared client first; it is disconnected right after, so the
            // client is only usable inside onConnected.
            callback.onConnected(GoogleApiHelper.client);
            if (disconnectWhenDone) {
                GoogleApiHelper.disconnectIfConnected();
            }
        }

        @Override
        public final void onConnectionSuspended(int i) {
        }
    }
