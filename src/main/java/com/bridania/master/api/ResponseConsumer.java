/*
 * Forwards a Retrofit response to an ItemCallback: the body on HTTP 200, and null for any other
 * status or a null response, so a 304 or 204 also reports null.
 */
package com.bridania.master.api;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class ResponseConsumer implements Consumer<Response<String>> {

    private final FestApiClient.ItemCallback callback;

    public ResponseConsumer(FestApiClient.ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Response<String> response) {
        if (response != null && response.code() == 200) {
            callback.onResult(response.body());
        } else {
            callback.onResult(null);
        }
    }
}
