/* Stand-in for Twitter Kit's UrlEntity (see com.twitter.sdk.android.Twitter): a link inside a tweet's text. */
package com.twitter.sdk.android.core.models;

public class UrlEntity {

    public final String url;
    public final String expandedUrl;
    public final String displayUrl;
    public final int start;
    public final int end;

    public UrlEntity(String url, String expandedUrl, String displayUrl, int start, int end) {
        this.url = url;
        this.expandedUrl = expandedUrl;
        this.displayUrl = displayUrl;
        this.start = start;
        this.end = end;
    }
}
