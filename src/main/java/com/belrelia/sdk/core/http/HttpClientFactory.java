package com.belrelia.sdk.core.http;

public class HttpClientFactory {

    public static HttpClient create(String host) {
        return new HttpClient(host);
    }
}
