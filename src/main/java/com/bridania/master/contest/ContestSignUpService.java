/*
 * Sends a contest sign-up as a POST of raw JSON text to the server's Newsletter.svc/signup
 * endpoint through the shared Volley request queue, and reports the result through
 * ResponseCallback2. send stores its context and listener in the static RequestState before
 * queuing. The response handlers read the listener from there when they run, so each result goes
 * to whichever listener the most recent send stored.
 */
package com.bridania.master.contest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bridania.master.api.RequestQueueManager;
import com.bridania.master.config.PrefsRegistry;

import org.json.JSONObject;

public class ContestSignUpService {
    static final String TAG = ContestSignUpService.class.getSimpleName();

    // Context and callback of the most recent sign-up request
    static final class RequestState {
        static ResponseCallback2 listener;
        static Context context;
    }

    public interface ResponseCallback2 {
        void onSuccess();
        void onError(String errMsg);
    }

    /**
     * The context is kept statically and used to reach the RequestQueueManager instance that
     * queues the request.
     */
    public static void send(Context context, JSONObject json, ResponseCallback2 listener) {
        RequestState.context = context;
        RequestState.listener = listener;

        final String url = PrefsRegistry.getConfig().getServerUrl() + "/api/Newsletter.svc/signup";
        final String postBody = json.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful response counts as success. The body text is ignored.
                        RequestState.listener.onSuccess();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message may be null. The sign-up fragment's onError replaces a null
                        // message with its own text.
                        String errMsg = error.getMessage();
                        VolleyLog.d(TAG, "Error: " + errMsg);
                        RequestState.listener.onError(errMsg);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return postBody.getBytes();
            }
        };

        RequestQueueManager.getInstance(RequestState.context).getRequestQueue().add(stringRequest);
    }
}
