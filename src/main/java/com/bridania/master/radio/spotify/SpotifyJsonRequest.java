/*
 * Sends a Volley GET to the Spotify API with the stored bearer token and a gzip request, then
 * decompresses the body itself before turning it into a JSONObject.
 */
package com.bridania.master.radio.spotify;

import com.bridania.master.config.PrefsRegistry;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class SpotifyJsonRequest extends JsonObjectRequest {

    /**
     * No request body is sent; only the URL and the listeners vary.
     */
    public SpotifyJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, (JSONObject) null, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        StringBuilder content = new StringBuilder();

        try {
            if (response.data != null) {
                // The body is always treated as gzip. A body that is not gzip throws IOException,
                // and the request fails with a ParseError.
                InputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
                InputStreamReader reader = new InputStreamReader(gzipStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line;
                // Lines are joined without separators, which keeps JSON text valid.
                while (( line = bufferedReader.readLine()) != null) {
                    content.append(line);
                }
                reader.close();
                bufferedReader.close();
                gzipStream.close();
            }
        } catch (IOException e) {
            return Response.error(new ParseError());
        }

        JSONObject obj = null;

        // An empty body, or text that is not valid JSON, still yields success with a null object,
        // so listeners receive null.
        if (content.length() > 0) {
            try {
                obj = new JSONObject(content.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read from prefs each time headers are built, so the latest stored token is
        // sent.
        headers.put("Authorization", "Bearer " + PrefsRegistry.getAppPrefs().getSpotifyToken());
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
