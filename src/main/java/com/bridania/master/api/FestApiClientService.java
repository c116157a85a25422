/*
 * Retrofit endpoints resolved against FestApiClient's base URL; getFestItem yields only the body,
 * while downloadPackage keeps the full response so its status code can be checked.
 */
package com.bridania.master.api;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FestApiClientService {

    @GET("{model}/{id}")
    Observable<String> getFestItem(@Path("model") String model, @Path("id") long id);

    @GET("{packages}/{appId}")
    Observable<Response<String>> downloadPackage(@Path("packages") String packages, @Path("appId") int appId, @Query("loc") String loc);
}
