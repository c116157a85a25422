/*
 * Volley retry policy that allows one retry with a doubled timeout, and refreshes the token first
 * when the failure was a 401.
 */
package com.bridania.master.api;

import android.util.Log;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Retry policy that will refresh the token when a 401 is received
 */
public final class RefreshRetryPolicy implements RetryPolicy {

    /** The current timeout in milliseconds. */
    private int currentTimeoutMs = 30 * 1000; //30 sec
    private int retryCount = 0;
    private final int maxRetries = 1;
    private final float backoffMultiplier = 1.0f;

    public RefreshRetryPolicy() {}

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public final void retry(VolleyError error) throws VolleyError {
        // First failure: the count becomes 1 and the timeout 30000 + 30000 = 60000 ms, and since 1
        // <= 1 the request is retried. Second failure: a count of 2 exceeds maxRetries, so the
        // error is rethrown to Volley.
        retryCount++;
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        boolean hasAttemptRemaining = retryCount <= maxRetries;
        if (!hasAttemptRemaining) {
            throw error;
        } else {
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                Log.e("VOLLEY", "401");
                // Runs synchronously inside retry, so the retry waits until the refresh has stored
                // a new token or given up.
                ServerApi.refreshToken();
            }
        }

    }
}
