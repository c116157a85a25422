package com.bridania.master.util;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiHelper {

    ////////////////////////////////////// FIELDS //////////////////////////////////////

    public static GoogleApiClient client;

    /////////////////////////////////////// PUBLIC ///////////////////////////////////////

    /**
     * Disconnects the Google API client if it is connected.
     */
    public static void disconnectIfConnected() {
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
}
