package com.bridania.master.api;

import retrofit2.Response;

public final class ResponseConsumer implements b.b.d.f<Response<String>> {

    private final FestApiClient.ItemCallback callback;

    public ResponseConsumer(FestApiClient.ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Response<String> response) {
        // Only an HTTP 200 passes the body through; any other status, including other 2xx codes,
        // or a null response reports null.
        if (response != null && response.code() == 200) {
            callback.onResult(response.body());
        } else {
            callback.onResult(null);
        }
    }
}
