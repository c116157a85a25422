package com.belrelia.sdk.core.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared resources of the SDK; the Gson instance reads the servers' dates as yyyy-MM-dd'T'HH:mm:ss.
 */
public class ResourceManager {

    private static ResourceManager instance;
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public Gson getGsonInstance() {
        return gson;
    }
}
