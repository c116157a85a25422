/*
 * Lazily builds one Retrofit client and the FestApiClientService it creates. The OkHttp client has
 * a 10 MB disk cache under the Facebook SDK's cache directory, and the base URL is the configured
 * server plus "/api/Service.svc/". RxJava2 adapters make calls return Observables, and the scalars
 * converter delivers bodies as raw strings.
 */
package com.bridania.master.api;

import com.bridania.master.config.PrefsRegistry;
import com.facebook.FacebookSdk;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class FestApiClient {

    private static Retrofit retrofit;
    public static FestApiClientService service;

    private static FestApiClient instance;
    public Cache cache;

    private FestApiClient() {
        // Because the static retrofit field guards this block, cache is assigned only on the first
        // construction and service is created once.
        if (retrofit == null) {
            File httpCacheDirectory = new File(FacebookSdk.getCacheDir(), "retrofit_cache");
            cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024); // 10 MB.

            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(cache)
                    .build();

            retrofit = new Retrofit.Builder().baseUrl(PrefsRegistry.getConfig().getServerUrl() + "/api/Service.svc/")
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            service = retrofit.create(FestApiClientService.class);
        }
    }

    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }
        return instance;
    }

    /**
     * Receives a response body, or null when there is none to pass on.
     */
    public interface ItemCallback {
        void onResult(String result);
    }
}
