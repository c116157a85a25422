package com.bridania.master.api;

import b.b.p;
import b.b.r;

public final class CallbackSubscriber implements p {

    private final FestApiClient.ItemCallback callback;

    public CallbackSubscriber(FestApiClient.ItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignores the emitter and always reports a null result to the callback.
     */
    @Override
    public final void subscribe(r emitter) {
        callback.onResult(null);
    }
}
