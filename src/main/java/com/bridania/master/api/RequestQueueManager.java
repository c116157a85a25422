/*
 * Process-wide holder for one Volley RequestQueue, created on first use and shared by every
 * ServerApi call.
 */
package com.bridania.master.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestQueueManager {
    public static final String TAG = RequestQueueManager.class.getSimpleName();

    private static RequestQueueManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        appContext = context;
    }

    /**
     * Only the first caller's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue gets a 5 MB disk cache in the app cache directory and 8 network dispatcher
            // threads. It is started before being returned, so added requests run at once.
            final int DISK_CACHE_SIZE = 5 * 1024 * 1024;
            Cache cache = new DiskBasedCache(appContext.getCacheDir(), DISK_CACHE_SIZE);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network, 8);

            requestQueue.start();
        }
        return requestQueue;
    }
}
