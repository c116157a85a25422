/* Stand-in for Twitter Kit's UrlEntity (see com.twitter.sdk.android.Twitter): a link inside a tweet's text. */
package com.twitter.sdk.android.core.models;

public class UrlEntity {

    public UrlEntity(String url, String expandedUrl, String displayUrl, int start, int end) {
    }
}
