/*
 * Declares the remote endpoints as a Retrofit interface, so each method only builds a Call that
 * the caller must execute or enqueue before any request is sent. The paths are relative and
 * resolve against the base URL of the Retrofit instance that creates the implementation. The two
 * event uploads share one shape: a PUT with a JSON list of IntLogEvent and no response body.
 */
package com.garmevel.sdk.internal.api;

import com.garmevel.sdk.internal.models.ApplicationResponse;
import com.garmevel.sdk.internal.models.ContentResponse;
import com.garmevel.sdk.internal.models.DevicesRequest;
import com.garmevel.sdk.internal.models.IntLogEvent;
import com.garmevel.sdk.internal.models.RulesResponse;
import com.garmevel.sdk.internal.models.SessionResponse;
import com.garmevel.sdk.internal.models.UserIdResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("apps/me")
    Call<ApplicationResponse> getApplication();
    @GET("contents/")
    Call<ContentResponse> getContents(@Query("audioTag") String sonicLogo);
    @PUT("devices/{installId}")
    Call<UserIdResponse> updateDevice(@Path("installId") String installId, @Body DevicesRequest body);
    @FormUrlEncoded
    @POST("sessions/")
    Call<SessionResponse> createSession(@Field("installId") String installId, @Field("startDate") String startDate);
    @PUT("detections/")
    Call<Void> postDetections(@Body List<IntLogEvent> body);
    @GET("smart-listens/")
    Call<RulesResponse> getSmartListens();
    @PUT("broadcasts/")
    Call<Void> postBroadcasts(@Body List<IntLogEvent> body);

}
