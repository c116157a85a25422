/*
 * Holds bingo card texts fetched with a single Volley GET in static fields shared across the
 * process. requestCards lazily creates one queue and sends the request. The response handler
 * parses an "official" and a "random" section, each with a "cards" array and a "centerCard"
 * string. Each section is parsed in its own try block, so if one fails, the other is still stored.
 * The getters read those fields and return null until a response has been parsed.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.util.Log;

import com.bridania.master.util.LocaleUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBingoCards {
    private static final String TAG = PhotoBingoCards.class.getSimpleName();

    /**
     * Resolved once when the class loads, so every later request uses that same URL.
     */
    private static final String url = LocaleUtils.getBingoCardsUrl();
    private static List<String> officialCards;
    private static List<String> randomCards;
    private static String officialCenterCard;
    private static String randomCenterCard;
    private static RequestQueue requestQueue;

    public static final void requestCards(Context context) {

        // One Volley queue is made on the first call and reused. Repeated landing screens each add
        // their own request.
        if (requestQueue == null) {
            // The queue holds the application context rather than the passed one, so it outlives
            // the screen that first asked for cards.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        // The explicit cast selects the constructor that takes a JSONObject body. With null, no
        // request body is sent.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public final void onResponse(JSONObject response) {


                        try {
                            // Cards are collected in a local list and assigned only after the
                            // whole array parses, so a bad entry leaves the previous list in
                            // place. The center card is set afterwards, so if "centerCard" is
                            // missing, the new list is kept with the old center card.
                            final List<String> tempOfficial = new ArrayList<>();
                            final JSONObject officialJson = response.getJSONObject("official");
                            final JSONArray officialArray = officialJson.getJSONArray("cards");
                            for (int i = 0; i < officialArray.length(); i++) {
                                tempOfficial.add(officialArray.getString(i));
                            }
                            officialCards = tempOfficial;
                            officialCenterCard = officialJson.getString("centerCard");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            final List<String> tempRandom = new ArrayList<>();
                            final JSONObject randomJson = response.getJSONObject("random");
                            final JSONArray randomArray = randomJson.getJSONArray("cards");
                            for (int i = 0; i < randomArray.length(); i++) {
                                tempRandom.add(randomArray.getString(i));
                            }
                            randomCards = tempRandom;
                            randomCenterCard = randomJson.getString("centerCard");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // Errors are only logged. The cached lists keep what they held before,
                        // which is null if nothing has loaded yet.
                        Log.e(TAG, "VolleyError: " + error.getMessage());
                    }
                });

        queue.add(jsObjRequest);

    }


    public static List<String> getOfficialCards( Boolean useCenterCard ) {
        if( officialCards != null ) {
            // With useCenterCard and more than 8 cards, a view of the first 9 is returned. The
            // stored list stays whole for later calls.
            if( officialCards.size() > 8 && useCenterCard ) {
                // For example, 25 cards with useCenterCard true give items 0 to 8, which is 9
                // strings. With 8 or fewer cards, the whole list comes back. The size test runs
                // first, so a null useCenterCard is unboxed only when there are more than 8 cards.
                return officialCards.subList(0, 9);
            }
            return officialCards;
        }

        return null;
    }

    public static String getOfficialCenterCard() {
        // Null until a response with an "official" center card has been parsed.
        return officialCenterCard;
    }

    public static List<String> getRandomCards( Boolean useCenterCard ) {
        if( randomCards != null ) {
            // The shared list itself is shuffled, so each call gives a new order. Lists returned
            // earlier are this list or views of it, so they see the new order too.
            Collections.shuffle(randomCards);
            if( randomCards.size() > 8 && useCenterCard ) {
                // As with the official cards, this is a 9-item view of the freshly shuffled list.
                return randomCards.subList(0, 9);
            } else {
                return randomCards;
            }
        }
        return null;
    }

    public static String getRandomCenterCard() {
        return randomCenterCard;
    }
}
