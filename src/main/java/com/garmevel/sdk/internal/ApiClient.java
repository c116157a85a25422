package com.garmevel.sdk.internal;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garmevel.sdk.internal.api.ApiService;
import com.garmevel.sdk.internal.models.ApplicationResponse;
import com.garmevel.sdk.internal.models.ContentResponse;
import com.garmevel.sdk.internal.models.DevicesRequest;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.RulesResponse;
import com.garmevel.sdk.internal.models.SessionResponse;
import com.garmevel.sdk.internal.models.UserIdResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client for the SDK's backend API. The HTTP client and service are built on initialization and are
 * used to make requests to the API on behalf of the SDK.
 */
public class ApiClient {

    /**
     * Applies only to establishing the connection; read and write timeouts keep the OkHttp
     * defaults.
     */
    private final int timeoutSeconds = 6;
    /**
     * Lazily created singleton with no synchronization; init must run before any request method,
     * since service stays null until then.
     */
    protected static ApiClient instance;
    private OkHttpClient httpClient;
    private ApiService service;
    private String apiKey;
    private String sdkVersion;
    private String appIdentifier;
    private String baseUrl = com.garmevel.sdk.BuildConfig.HOST;
    private String sdkPlatform = "android";
    private String deviceId;
    private String advertisingId;
    private String userId;

    public ApiClient() {
    }

    /**
     * Returns the shared client, creating it on first call; it is unusable for requests until init
     * has been called.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Every request method follows the same contract: onResponse reports success as the HTTP
     * status being 2xx with a null throwable, and onFailure reports a transport error with a null
     * response. Callbacks run on Retrofit's callback executor, not the calling thread.
     */
    protected void getContent(long contentId, final ResultCallback<ContentResponse> callback) {
        service.getContents(String.valueOf(contentId)).enqueue(new Callback<ContentResponse>() {
            @Override
            public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<ContentResponse> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }

    protected void getApplication(final ResultCallback<ApplicationResponse> callback) {
        service.getApplication().enqueue(new Callback<ApplicationResponse>() {
            @Override
            public void onResponse(Call<ApplicationResponse> call, Response<ApplicationResponse> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<ApplicationResponse> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }

    /**
     * The session timestamp is the current instant converted to UTC and rendered in ISO-8601 form,
     * despite the local name.
     */
    protected void createSession(String installId, final ResultCallback<SessionResponse> callback) {
        String localTime = new DateTime().toDateTime(DateTimeZone.UTC).toString();
        service.createSession(installId, localTime).enqueue(new Callback<SessionResponse>() {
            @Override
            public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<SessionResponse> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }

    /**
     * Stores identity values, then builds the HTTP stack. May be called again: the header values
     * are read from the fields at request time, so new values take effect, but the first
     * OkHttpClient is kept.
     */
    public void init(String apiKey, String appIdentifier, String sdkVersion, String deviceId, String advertisingId, String userId) {
        this.apiKey = apiKey;
        this.appIdentifier = appIdentifier;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.advertisingId = advertisingId;
        this.userId = userId;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Reads the fields through ApiClient.this on every request rather than capturing them, so
        // a later init changes the headers of the reused client.
        Interceptor authInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", "APIKEY " + ApiClient.this.apiKey)
                        .addHeader("App-Identifier", ApiClient.this.appIdentifier)
                        .addHeader("SDK-Version", ApiClient.this.sdkVersion)
                        .addHeader("SDK-Platform", ApiClient.this.sdkPlatform)
                        .addHeader("Platform-Version", Build.VERSION.RELEASE)
                        .build();
                return chain.proceed(request);
            }
        };

        // Reusing an existing client means its interceptors and timeout from the first init stay
        // in place on later calls.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .addNetworkInterceptor(authInterceptor)
                    .addInterceptor(logging)
                    .build();
        }

        // Retrofit requires the base URL to end with '/', which the constant satisfies; the
        // service is rebuilt on every init. Retrofit posts callbacks to the main thread only where
        // it detects Dalvik, so the executor is given here for every VM.
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(ApiService.class);
    }

    protected void sendEvents(List<IntLogEvent> events, final ResultCallback<Void> callback) {
        service.postDetections(events).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }

    protected void getRules(final ResultCallback<RulesResponse> callback) {
        service.getSmartListens().enqueue(new Callback<RulesResponse>() {
            @Override
            public void onResponse(Call<RulesResponse> call, Response<RulesResponse> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<RulesResponse> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }

    /**
     * Overwrites the stored userId before the request, so it changes even when the update call
     * fails.
     */
    protected void registerUser(String userId, final ResultCallback<UserIdResponse> callback) {
        this.userId = userId;
        DevicesRequest devicesRequest = new DevicesRequest();
        devicesRequest.type = this.sdkPlatform;
        devicesRequest.advertisingId = this.advertisingId;
        devicesRequest.userId = this.userId;
        // Reports whether RECORD_AUDIO is currently granted; SdkCore must already hold an
        // Application or this throws.
        devicesRequest.microphone_access = android.support.v4.content.ContextCompat.checkSelfPermission(SdkCore.getInstance().getApplication(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // deviceId is the value passed to init; a null there produces a request with a null path
        // segment.
        service.updateDevice(deviceId, devicesRequest).enqueue(new Callback<UserIdResponse>() {
            @Override
            public void onResponse(Call<UserIdResponse> call, Response<UserIdResponse> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<UserIdResponse> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }

    protected void uploadEvents(List<IntLogEvent> events, final ResultCallback<Void> callback) {
        service.postBroadcasts(events).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResult(response.isSuccessful(), null, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onResult(false, t, null);
            }
        });
    }
}
