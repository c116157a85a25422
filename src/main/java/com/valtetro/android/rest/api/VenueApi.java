/*
 * Retrofit interface for venue, event, level, seat, vendor and menu lookups; every call is an
 * asynchronous GET whose result or error message arrives through an ErrorMessageCallback. Several
 * paths come in with-seat and without-seat forms, where the seat form narrows vendors or items by
 * level, section and row segments. Some URLs are declared twice with different result types, so
 * the callback type decides how the same response is parsed.
 */
package com.valtetro.android.rest.api;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.EventDetail;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.LevelParent;
import com.valtetro.android.data.LevelParentCombined;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.SectionSeatRowParent;
import com.valtetro.android.data.Venue;
import com.valtetro.android.data.VenueResponse;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface VenueApi {
    /**
     * Each of the five ids becomes a path segment; for example, venue 7, level 2, section 105, row
     * C and vendor 9 give /venues/7/levels/2/sections/105/rows/C/vendors/9/all_items.
     */
    @GET("/venues/{venue_id}/levels/{level_id}/sections/{section_id}/rows/{row_id}/vendors/{vendor_id}/all_items")
    void getAllItemsWithSeat(@Path("venue_id") final String venueId, @Path("level_id") final String levelId, @Path("section_id") final String sectionId,
                             @Path("row_id") final String rowId, @Path("vendor_id") final String vendorId,
                             @Query("api_key") final String apiKey, ErrorMessageCallback<ArrayList<Item>> callback);

    @GET("/venues/{venue_id}/vendors/{vendor_id}/all_items")
    void getAllItemsWithoutSeat(@Path("venue_id") final String venueId, @Path("vendor_id") final String vendorId,
                                @Query("api_key") final String apiKey, ErrorMessageCallback<ArrayList<Item>> callback);

    /**
     * The int event id is written into the path as decimal text, so 15 gives /eventdetails/15.
     */
    @GET("/eventdetails/{event_id}")
    void getEventDetail(@Path("event_id") final int eventId, @Query("api_key") final String apiKey, ErrorMessageCallback<EventDetail> callback);

    /**
     * Latitude and longitude are passed as strings, and a null coordinate or venue id is left out
     * of the query.
     */
    @GET("/eventwelcome")
    void getEvents(@Query("venue_id") final String venueId, @Query("api_key") final String apiKey, @Query("latitude") final String latitude, @Query("longitude") final String longitude, ErrorMessageCallback<ArrayList<Event>> callback);

    /**
     * Same URL as getLevelsV3, but this variant expects a single LevelParent object rather than a
     * list.
     */
    @GET("/venues/{venue_id}/levels")
    void getLevels(@Path("venue_id") final String venueId, @Query("api_key") final String apiKey, ErrorMessageCallback<LevelParent> callback);

    @GET("/venues/{venue_id}/levels")
    void getLevelsV3(@Path("venue_id") final String venueId, @Query("api_key") final String apiKey, ErrorMessageCallback<ArrayList<Level>> callback);

    /**
     * Same URL as getSectionSeatRowForVendor, but the reply is parsed as a LevelParentCombined.
     */
    @GET("/venues/{venue_id}/vendors/{vendor_id}/seats")
    void getLevelsForVendor(@Path("venue_id") final String venueId, @Path("vendor_id") final String vendorId, @Query("api_key") final String apiKey, ErrorMessageCallback<LevelParentCombined> callback);

    @GET("/venues/{venue_id}/levels/{level_id}/seats")
    void getSectionSeatRow(@Path("venue_id") final String venueId, @Path("level_id") final String level_id, @Query("api_key") final String apiKey, ErrorMessageCallback<SectionSeatRowParent> callback);

    @GET("/venues/{venue_id}/vendors/{vendor_id}/seats")
    void getSectionSeatRowForVendor(@Path("venue_id") final String venueID, @Path("vendor_id") final String vendorId, @Query("api_key") final String apiKey, ErrorMessageCallback<ArrayList<Level>> callback);

    /**
     * seat_text is URL-encoded as a query value, so free text containing spaces can be passed as
     * typed.
     */
    @GET("/venues/{venue_id}/seats")
    void getSeatObjectFromSuggestedSeatText(@Path("venue_id") final String venueId, @Query("seat_text") final String seatText, @Query("api_key") final String apiKey, ErrorMessageCallback<SeatInfo> callback);

    @GET("/venues/{path}/vendors")
    void getVendorsWithoutSeat(@Path("path") final String venueId, @Query("api_key") final String apiKey, ErrorMessageCallback<ArrayList<Counter>> callback);

    @GET("/venues/{venue_id}/levels/{level_id}/sections/{section_id}/rows/{row_id}/vendors")
    void getVendorsWithSeat(@Path("venue_id") final String venueId, @Path("level_id") final String level_id, @Path("section_id") final String sectionId,
                            @Path("row_id") final String rowId,
                            @Query("api_key") final String apiKey, ErrorMessageCallback<ArrayList<Counter>> callback);

    /**
     * Singular counterpart of the vendor listings: it fetches one vendor by id, returned as a
     * Counter.
     */
    @GET("/venues/{venue_id}/vendors/{vendor_id}")
    void getVendorWithoutSeats(@Path("venue_id") final String venueId, @Path("vendor_id") final String vendorId,
                               @Query("api_key") final String apiKey, ErrorMessageCallback<Counter> callback);

    @GET("/venues/{venue_id}")
    void getVenue(@Path("venue_id") final String venueId, @Query("api_key") final String apiKey, ErrorMessageCallback<Venue> callback);

    /**
     * The only call that takes no venue id; the coordinates go as query values and the reply is
     * one VenueResponse.
     */
    @GET("/welcome")
    void getVenues(@Query("api_key") final String apiKey, @Query("latitude") final String latitude, @Query("longitude") final String longitude, ErrorMessageCallback<VenueResponse> callback);

}
