/*
 * Declares one asynchronous GET that fetches SDK configuration for a template and API key,
 * delivering the raw response through a ResponseCallback.
 */
package com.valtetro.android.rest.api;

import retrofit.ResponseCallback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ConfigApi {
    @GET("/sdkconf/templates/{template_id}/api_key/{api_key}")
    public void getConfiguration(@Path("template_id") String templateId, @Path("api_key") String api_key, ResponseCallback callback);
}
