package com.bridania.master.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class CobraJsonRequest extends JsonObjectRequest {
    /**
     * Creates a new request.
     *  @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public CobraJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }
    public CobraJsonRequest(String url, JSONObject jsonRequest, RequestFuture<JSONObject> future, RequestFuture<JSONObject> errorFuture) {
        super(Method.POST, url, jsonRequest, future, errorFuture);
    }

    /**
     * Decodes the body itself, gunzipping when the server says gzip, because these requests ask
     * for gzip explicitly.
     */
    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        String url = getUrl();
        String statusCode = response.statusCode + "";

        StringBuilder sb = new StringBuilder();

        try {
            if (response.data != null) {
                // Any Content-Encoding value other than exactly "gzip" is treated as plain text in
                // the charset named by the headers.
                if (!response.headers.containsKey("Content-Encoding") || !response.headers.get("Content-Encoding").equals("gzip")) {
                    String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    sb.append(utf8String);

                } else {
                    GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(response.data));

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);

                    String read;
                    // readLine drops the line breaks, which is harmless for JSON but joins the
                    // lines of any other text.
                    while ((read = in.readLine()) != null) {
                        sb.append(read);
                    }

                    reader.close();
                    in.close();
                    gis.close();
                }
            }
        } catch (IOException e) {
            // A read or gunzip failure becomes a ParseError, which is passed to the error
            // listener.
            return Response.error(new ParseError());
        }

        // An empty body, or one that is not valid JSON, still counts as success, with an empty
        // JSONObject.
        JSONObject json = new JSONObject();

        try {
            if (sb.length() > 0) {
                json = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A 304 is reported as a success with a null result and no cache entry, so the listener
        // must handle null.
        if (response.statusCode != 304) {
            return Response.success(json,
                    HttpHeaderParser.parseCacheHeaders(response));
        } else {
            return Response.success(
                    null, null); //return a null response when a 304 is received, so that no error is thrown
        }
    }

    /**
     * Adds only the vendor Accept type and gzip, with no Authorization header. Sign-in and token
     * refresh use this request.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept","application/vnd.vendor.app.cobra+json");
        params.put("Accept-Encoding","gzip");

        return params;
    }
}
