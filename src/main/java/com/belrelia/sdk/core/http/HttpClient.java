package com.belrelia.sdk.core.http;

import android.os.Handler;
import android.os.Looper;

import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.managers.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON over HTTP against one host. The params map goes into the query string, the headers map into
 * request headers; the reply is parsed with Gson into the given class (String keeps the raw text).
 * Unless synchronous, the request runs on a worker thread and the callback runs on the main thread.
 */
public class HttpClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MILLIS = 15000;

    private final String host;

    public HttpClient(String host) {
        this.host = host;
    }

    public void get(String path, Map<String, Object> params, boolean synchronous, Class<?> responseClass, HttpClientCallback callback) {
        execute("GET", path, params, null, null, synchronous, responseClass, callback);
    }

    public void post(String path, Map<String, Object> params, String body, boolean synchronous, Class<?> responseClass, HttpClientCallback callback) {
        execute("POST", path, params, null, body, synchronous, responseClass, callback);
    }

    public void post(String path, Map<String, Object> params, Map<String, Object> headers, String body, boolean synchronous, Class<?> responseClass, HttpClientCallback callback) {
        execute("POST", path, params, headers, body, synchronous, responseClass, callback);
    }

    public void put(String path, Map<String, Object> params, Map<String, Object> headers, String body, boolean synchronous, Class<?> responseClass, HttpClientCallback callback) {
        execute("PUT", path, params, headers, body, synchronous, responseClass, callback);
    }

    private void execute(final String method, final String path, final Map<String, Object> params, final Map<String, Object> headers,
                         final String body, boolean synchronous, final Class<?> responseClass, final HttpClientCallback callback) {
        if (synchronous) {
            deliver(request(method, path, params, headers, body, responseClass), callback, false);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request(method, path, params, headers, body, responseClass), callback, true);
            }
        });
    }

    private static void deliver(final Object result, final HttpClientCallback callback, boolean onMainThread) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (result instanceof NetworkException) {
                    callback.onFailure((NetworkException) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        };
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(answer);
        } else {
            answer.run();
        }
    }

    /** Returns the parsed reply, or a NetworkException. */
    private Object request(String method, String path, Map<String, Object> params, Map<String, Object> headers, String body, Class<?> responseClass) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(host).append(path);
            String query = params != null ? encode(params) : "";
            if (!query.isEmpty()) {
                url.append(path.contains("?") ? '&' : '?').append(query);
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (status >= 400) {
                return new NetworkException(text.isEmpty() ? connection.getResponseMessage() : text, status);
            }
            if (responseClass == null || responseClass == String.class) {
                return text;
            }
            return ResourceManager.getInstance().getGsonInstance().fromJson(text, responseClass);
        } catch (IOException | RuntimeException e) {
            return new NetworkException(String.valueOf(e.getMessage()), 0);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The params as a URL-encoded form ("a=1&b=2"); null values are left out. */
    public static String encode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
