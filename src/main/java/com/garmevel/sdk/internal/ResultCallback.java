package com.garmevel.sdk.internal;

import retrofit2.Response;

/**
 * success is true only for a 2xx response; on transport failure t is set and response is null.
 */
public abstract class ResultCallback<T> {
    public abstract void onResult(boolean success, Throwable t, Response<T> response);
}
