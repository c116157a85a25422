/*
 * Builds a single Retrofit RestAdapter over an OkHttp client and stores the venue, user and config
 * service proxies it creates in static fields shared by the whole process. initialize must run
 * before the getters, which otherwise return null. Calling initialize again rebuilds all three
 * proxies against the newly chosen base URL. Responses are parsed by ResponseConverter, and full
 * request logging goes to a no-op logger.
 */
package com.valtetro.android.rest;

import android.content.Context;

import com.valtetro.android.config.ConfigurationException;
import com.valtetro.android.rest.api.ConfigApi;
import com.valtetro.android.rest.api.UserApi;
import com.valtetro.android.rest.api.VenueApi;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public final class ApiClient {
    /**
     * Candidate base URLs; initialize picks staging or production when it builds the adapter.
     */
    private static String productionUrl     = "http://localhost:18080/v5";
    private static String stagingUrl        = "https://api.stg.service.example/v5";
    private static String testUrl           = "https://api.test.service.example/v5";

    private static Context context;
    private static boolean useProduction    = true;

    /**
     * Assigned only in initialize, all three together and from one adapter.
     */
    private static VenueApi venueApi;
    private static UserApi userApi;
    private static ConfigApi configApi;

    /**
     * Each getter overwrites the static context with its argument and returns the proxy from the
     * latest initialize call.
     */
    public static UserApi getUserApi(Context context) throws ConfigurationException {
        ApiClient.context = context;
        return userApi;
    }

    public static VenueApi getVenueApi(Context context) throws ConfigurationException {
        ApiClient.context = context;
        return venueApi;
    }

    public static ConfigApi getConfigApi(Context context) {
        ApiClient.context = context;
        return configApi;
    }

    // true selects the staging endpoint, false the production one
    public static void initialize(boolean useStaging) {
        OkHttpClient client = new OkHttpClient();
        RestAdapter.Builder rab = new RestAdapter.Builder()
                .setEndpoint(useStaging ? stagingUrl : productionUrl)
                .setConverter(new ResponseConverter())
                .setClient(new OkClient(client));

        // Log output is discarded
        rab.setLogLevel(RestAdapter.LogLevel.FULL).setLog(new RestAdapter.Log() {
            @Override
            public final void log(String s) {
            }
        });

        RestAdapter ra = rab.build();
        venueApi = ra.create(VenueApi.class);
        userApi = ra.create(UserApi.class);
        configApi = ra.create(ConfigApi.class);
    }
}
