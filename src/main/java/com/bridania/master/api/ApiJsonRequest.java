/*
 * Volley JSON request whose parsing decodes the raw body, inflating it when the server marks it
 * gzip, then parses it into a JSONObject and returns it with Volley cache headers. getHeaders adds
 * the stored upload key as an OAuth Authorization header, the vendor Accept type, gzip support and
 * the device id. ServerApi builds most of its calls on this class, and UserJsonRequest reuses its
 * parsing.
 */
package com.bridania.master.api;

import com.bridania.master.config.PrefsRegistry;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ApiJsonRequest  extends JsonObjectRequest {

    public ApiJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        String url = getUrl();
        String statusCode = response.statusCode + "";

        StringBuilder sb = new StringBuilder();

        try {
            if (response.data != null) {
                // Plain bodies are decoded with the charset named in Content-Type, and Volley
                // falls back to ISO-8859-1 when none is given; only an exact "gzip"
                // Content-Encoding value takes the inflating branch.
                if (!response.headers.containsKey("Content-Encoding") || !response.headers.get("Content-Encoding").equals("gzip")) {
                    String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    sb.append(utf8String);

                } else {
                    GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(response.data));

                    InputStreamReader reader = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(reader);

                    String read;
                    while ((read = in.readLine()) != null) {
                        sb.append(read);
                    }

                    reader.close();
                    in.close();
                    gis.close();
                }
            }
        } catch (IOException e) {
            // A corrupt gzip stream or a read failure becomes a ParseError, which Volley routes to
            // the error listener.
            return Response.error(new ParseError());
        }

        // An empty body, or one that is not a JSON object, leaves this empty object, so the
        // listener gets {} rather than an error; a malformed body is only logged.
        JSONObject json = new JSONObject();

        try {
            if (sb.length() > 0) {
                json = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On 304 the listener receives null and no cache entry is written; any other status that
        // reaches parsing is a success carrying the parsed object.
        if (response.statusCode != 304) {
            return Response.success(json,
                    HttpHeaderParser.parseCacheHeaders(response));
        } else {
            return Response.success(
                    null, null); //return a null response when a 304 is received, so that no error is thrown
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley builds these headers when it sends the request, so a key saved or cleared after
        // the request was created is still reflected.
        Map<String, String> params = new HashMap<>();
        if (PrefsRegistry.getAppPrefs().loadUploadKey() != null) {
            params.put("Authorization", "OAuth " + PrefsRegistry.getAppPrefs().loadUploadKey());
        }
        params.put("Accept","application/vnd.vendor.app.cobra+json");
        params.put("Accept-Encoding","gzip");
        params.put("X-Bridania-Deviceid", PrefsRegistry.getConfig().getUdid());
        params.put("Content-Type", "application/json");
        return params;
    }
}
