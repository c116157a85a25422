/*
 * Stand-in for the Twitter API calls behind Twitter Kit's timelines (see com.twitter.sdk.android.Twitter): loads one
 * page of tweets from the stand-in server (API_URL) off the main thread and answers on the main thread; an answer
 * other than 200 is a TwitterException.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

abstract class ApiTimeline implements Timeline<Tweet> {

    /** Where the Twitter API answers on this machine. */
    static final String API_URL = "http://localhost:18080/twitter/1.1/";

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** The API path and query of the newest page. */
    abstract String path();

    /** The tweets of an answer. */
    abstract JsonArray statuses(JsonElement answer);

    static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    @Override
    public void next(Long minPosition, final Callback<TimelineResult<Tweet>> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Tweet> tweets = new ArrayList<>();
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + path()).openConnection();
                    int status = connection.getResponseCode();
                    InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    String text = body.toString("UTF-8");
                    if (status != 200) {
                        error = status + " " + text;
                    } else {
                        for (JsonElement tweet : statuses(JsonParser.parseString(text))) {
                            tweets.add(GSON.fromJson(tweet, Tweet.class));
                        }
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.failure(new TwitterException(failure));
                        } else {
                            callback.success(new Result<>(new TimelineResult<>(tweets)));
                        }
                    }
                });
            }
        }).start();
    }
}
