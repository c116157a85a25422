/*
 * Downloads a JSON array of tweets from a configured URL and turns it into Twitter SDK Tweet
 * objects. MassRelevanceTask runs fetchTweets on a background thread and hands the result to a
 * MassRelevanceCallback when it finishes. fetchTweets performs the HTTP GET and passes the body to
 * parseTweets, which builds each Tweet and uses parseMedia, parseVideoInfo, parseSizes and
 * parseUser for the nested objects. Failures come back as null rather than as exceptions: a failed
 * request or tweet parse gives a null list, a bad media item is dropped, and a bad user, sizes or
 * video block becomes a null field.
 */
package com.bridania.master.social;

import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.util.AppUtils;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetBuilder;
import com.twitter.sdk.android.core.models.TweetEntities;
import com.twitter.sdk.android.core.models.UrlEntity;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.models.UserBuilder;
import com.twitter.sdk.android.core.models.VideoInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MassRelevanceFetcher {
    private static final String TAG = MassRelevanceFragment.class.getSimpleName();
    /**
     * Set once by the constructor; a null or empty value makes every fetch return null without
     * sending a request.
     */
    private String url;

    /**
     * Called on the main thread with the parsed list, which may be null when the request or
     * parsing failed, so implementations must check for it.
     */
    public interface MassRelevanceCallback  {
        public void onTweetsLoaded(List<Tweet> tweets);
    }

    /**
     * Raw AsyncTask, so its parameters and result are plain Objects; the arguments passed to
     * execute are ignored.
     */
    final class MassRelevanceTask extends AsyncTask {
        MassRelevanceCallback callback;

        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // Keeps the blocking network call in fetchTweets off the UI thread.
            return fetchTweets();
        }

        @Override
        protected final void onPostExecute(Object posts)
        {
            // The cast holds because doInBackground only returns the List<Tweet>, or null, from
            // fetchTweets.
            List<Tweet> fbPosts = (List<Tweet>)posts;
            callback.onTweetsLoaded(fbPosts);
        }
        public MassRelevanceTask(MassRelevanceCallback cb) {
            super();
            callback = cb;
        }
    }

    public MassRelevanceFetcher(String massRelevanceUrl) {
        this.url = massRelevanceUrl;
    }

    /**
     * Blocking call that builds a new HTTP client from the app's shared parameters, sends a GET
     * and parses the body. It returns null when the URL is null or empty, when the status is
     * anything but 200, or when the request or read throws. Otherwise it returns whatever
     * parseTweets produces, which may also be null.
     */
    public final List<Tweet> fetchTweets() {
        List<Tweet> tweets = null;
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());

        try {

            if (url == null || url.isEmpty()) {
                Log.e(TAG, "Mass Relevance url is null or empty!");
            } else {
                HttpResponse response = client.execute(new HttpGet(url));
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    InputStream content = response.getEntity().getContent();

                    InputStreamReader input = new InputStreamReader(content);
                    BufferedReader reader = new BufferedReader(input);

                    String line = "";
                    // Lines are joined without their separators; JSON treats line breaks between
                    // tokens as whitespace, so the joined string parses the same.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    tweets = parseTweets(builder.toString());
                }
            }
        } catch (Exception exception) {
        }

        return tweets;
    }

    /**
     * Expects a top-level JSON array of tweet objects, each with text, entities, created_at,
     * id_str, id, user, truncated and source. If any of these is missing or has the wrong type,
     * the catch drops every tweet parsed so far and returns null. An empty array gives an empty
     * list.
     */
    private static List<Tweet> parseTweets(String tweetsJson) {
        List<Tweet> tweets = null;

        try {
            tweets = new ArrayList<Tweet>();
            JSONArray array = new JSONArray(tweetsJson);
            for (int i = 0; i < array.length(); i++) {
                // parse Tweet
                JSONObject tweetObject = array.getJSONObject(i);
                String tweetText = tweetObject.getString("text");

                List<MediaEntity> mediaList = new ArrayList<MediaEntity>();
                JSONObject entities = tweetObject.getJSONObject("entities");
                if (!entities.isNull("media")) {
                    JSONArray media = entities.getJSONArray("media");
                    // Media from "extended_entities", when present, replace those from "entities",
                    // so an item present in both appears once in mediaList.
                    mediaList.addAll(parseMedia(media));
                }

                if (!tweetObject.isNull("extended_entities")) {
                    JSONObject extMedia = tweetObject.getJSONObject("extended_entities");
                    if (!extMedia.isNull("media")) {
                        JSONArray media = extMedia.getJSONArray("media");
                        mediaList.clear();
                        mediaList.addAll(parseMedia(media));
                    }
                }

                // Only the media list carries data; the other four lists passed to TweetEntities
                // are empty.
                List<UrlEntity> urls = new ArrayList<UrlEntity>();
                List<Object> tags = new ArrayList<Object>();
                List<Object> symbols = new ArrayList<Object>();
                List<Object> polls = new ArrayList<Object>();
                TweetEntities entityData = new TweetEntities(urls, tags, mediaList, symbols, polls);

                // build Tweet
                TweetBuilder builder = new TweetBuilder();

                builder.setCreatedAt(tweetObject.getString("created_at"));
                builder.setIdStr(tweetObject.getString("id_str"));
                builder.setId(tweetObject.getLong("id"));
                builder.setText(tweetObject.getString("text"));
                // A malformed user does not fail the tweet: parseUser returns null and the Tweet
                // is built with a null user.
                builder.setUser(parseUser(tweetObject.getJSONObject("user")));
                builder.setTruncated(tweetObject.getBoolean("truncated"));
                builder.setSource(tweetObject.getString("source"));
                builder.setEntities(entityData);

                tweets.add(builder.build());
            }
        } catch (Exception exception) {
            tweets = null;

            exception.printStackTrace();
        }

        return tweets;
    }

    /**
     * Parses each element in its own try, so an element missing a required field is logged and
     * skipped while the others are kept. The required fields are indices, expanded_url,
     * display_url, id, id_str, media_url, media_url_https and sizes. The result is never null,
     * though it may be empty.
     */
    private static List<MediaEntity> parseMedia(JSONArray mediaJson) {
        List<MediaEntity> medias = new ArrayList<MediaEntity>();
        long sourceStatusId = 0;
        String sourceStatusIdStr = null;
        for (int mediaIndex = 0; mediaIndex < mediaJson.length(); mediaIndex++) {
            try {
                JSONObject mediaObject = mediaJson.getJSONObject(mediaIndex);

                JSONArray indicesJson = mediaObject.getJSONArray("indices");
                // indices holds the start and end offsets of the media link in the tweet text; for
                // example, [23, 46] gives start 23 and end 46. An array with fewer than two
                // entries throws, and the item is skipped.
                int start = indicesJson.getInt(0);
                int end = indicesJson.getInt(1);
                if (!mediaObject.isNull("source_status_id")) {
                    sourceStatusId = mediaObject.getLong("source_status_id");
                }
                if (!mediaObject.isNull("source_status_id_str")) {
                    sourceStatusIdStr = mediaObject.getString("source_status_id_str");
                }
                // url and type are optional; a missing or JSON-null value leaves them null instead
                // of skipping the item.
                String url = null;
                if (!mediaObject.isNull("url")) {
                    url = mediaObject.getString("url");
                }
                String type = null;
                if (!mediaObject.isNull("type")) {
                    type = mediaObject.getString("type");
                }
                MediaEntity media = new MediaEntity(
                        url,
                        mediaObject.getString("expanded_url"),
                        mediaObject.getString("display_url"),
                        start,
                        end,
                        mediaObject.getLong("id"),
                        mediaObject.getString("id_str"),
                        mediaObject.getString("media_url"),
                        mediaObject.getString("media_url_https"),
                        parseSizes(mediaObject.getJSONObject("sizes")),
                        sourceStatusId,
                        sourceStatusIdStr,
                        type,
                        parseVideoInfo(mediaObject)
                );
                medias.add(media);
            }catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return medias;
    }

    /**
     * Returns null for media without video_info, such as photos. It also returns null when
     * video_info lacks aspect_ratio, variants or a variant url, or when aspect_ratio has fewer
     * than two entries. A variant without a bitrate gets 0, and one without a content_type gets
     * null.
     */
    private static VideoInfo parseVideoInfo(JSONObject mediaObject) {
        VideoInfo info = null;
        if (!mediaObject.isNull("video_info")) {
            try {
                JSONObject videoInfo = mediaObject.getJSONObject("video_info");
                JSONArray aspectRatio = videoInfo.getJSONArray("aspect_ratio");

                // build aspect ratio
                List<Integer> aspectRatios = new ArrayList<Integer>();
                // Entries are copied in order, so [16, 9] becomes the list 16, 9.
                aspectRatios.add(aspectRatio.getInt(0));
                aspectRatios.add(aspectRatio.getInt(1));

                Long duration = null;
                if (!videoInfo.isNull("duration_millis")) {
                    duration = videoInfo.getLong("duration_millis");
                }

                // build list of variants
                JSONArray variants = videoInfo.getJSONArray("variants");
                List<VideoInfo.Variant> videoVariants = new ArrayList<VideoInfo.Variant>();
                for (int variantIndex = 0; variantIndex < variants.length(); variantIndex++) {
                    JSONObject variant = variants.getJSONObject(variantIndex);
                    long bitRate = 0;
                    if (!variant.isNull("bitrate")) {
                        bitRate = variant.getLong("bitrate");
                    }
                    String contentType = null;
                    if (!variant.isNull("content_type")) {
                        contentType = variant.getString("content_type");
                    }
                    String url = variant.getString("url");

                    VideoInfo.Variant videoVariant = new VideoInfo.Variant(bitRate, contentType, url);
                    videoVariants.add(videoVariant);
                }

                // create videoInfo
                info = new VideoInfo(aspectRatios, videoVariants);
            } catch (JSONException e) {
                info = null;

                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Requires all of medium, large, thumb and small, each with integer w, integer h and a resize
     * string. If any one is missing, the whole result is null, and parseMedia still builds the
     * MediaEntity with null sizes.
     */
    private static MediaEntity.Sizes parseSizes(JSONObject sizesObject) {
        MediaEntity.Sizes sizes = null;

        try {
            JSONObject mediumSizeJson = sizesObject.getJSONObject("medium");
            MediaEntity.Size mediumSize = new MediaEntity.Size(mediumSizeJson.getInt("w"), mediumSizeJson.getInt("h"), mediumSizeJson.getString("resize"));
            JSONObject largeSizeJson = sizesObject.getJSONObject("large");
            MediaEntity.Size largeSize = new MediaEntity.Size(largeSizeJson.getInt("w"), largeSizeJson.getInt("h"), largeSizeJson.getString("resize"));
            JSONObject thumbJson = sizesObject.getJSONObject("thumb");
            MediaEntity.Size smallSize = new MediaEntity.Size(thumbJson.getInt("w"), thumbJson.getInt("h"), thumbJson.getString("resize"));
            JSONObject smallJson = sizesObject.getJSONObject("small");
            MediaEntity.Size thumbnailSize = new MediaEntity.Size(smallJson.getInt("w"), smallJson.getInt("h"), smallJson.getString("resize"));
            sizes = new MediaEntity.Sizes(smallSize, thumbnailSize, mediumSize, largeSize);
        } catch (JSONException e) {
            sizes = null;

            e.printStackTrace();
        }

        return sizes;
    }

    /**
     * If any listed field is absent, including location or url, the method returns null rather
     * than a partial user.
     */
    private static User parseUser(JSONObject user) {
        User tweetUser = null;
        UserBuilder builder = new UserBuilder();

        try {
            builder.setIdStr(user.getString("id_str"));
            builder.setId(user.getLong("id"));
            builder.setName(user.getString("name"));
            builder.setScreenName(user.getString("screen_name"));
            builder.setLocation(user.getString("location"));
            builder.setUrl(user.getString("url"));
            builder.setProfileUseBackgroundImage(user.getBoolean("profile_use_background_image"));
            builder.setProfileImageUrl(user.getString("profile_image_url"));

            tweetUser = builder.build();
        } catch (JSONException e) {
            tweetUser = null;

            e.printStackTrace();
        }

        return tweetUser;
    }
}
