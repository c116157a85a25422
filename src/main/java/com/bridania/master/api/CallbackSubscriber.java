/*
 * Observable source that, on each subscribe, reports a null result to the wrapped ItemCallback and
 * emits nothing to the observer.
 */
package com.bridania.master.api;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;

public final class CallbackSubscriber implements ObservableSource {

    private final FestApiClient.ItemCallback callback;

    public CallbackSubscriber(FestApiClient.ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void subscribe(Observer emitter) {
        callback.onResult(null);
    }
}
