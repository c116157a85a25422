/*
 * Turns a JSON array of Facebook feed posts into FacebookPost objects, skipping entries with no
 * content. parseList walks the array and hands each object to parse2, which fills the fields or
 * returns null for a post to drop.
 */
package com.bridania.master.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookPost {
    public String link;
    public String message;
    private String icon;
    public String picture;
    public String authorName;
    public String postId;
    public Date createdTime;

    private FacebookPost() {} // don't allow instantiation outside of parsing

    /**
     * Any JSONException, such as an element that is not an object or a post lacking from or id,
     * propagates and discards the whole list.
     */
    public static List<FacebookPost> parseList(JSONArray arr) throws JSONException {
        List<FacebookPost> list = new ArrayList<FacebookPost>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            final JSONObject o = arr.getJSONObject(i);
            FacebookPost post = parse2(o);
            if (post != null) {
                list.add(post);
            }
        }
        return list;
    }

    private static FacebookPost parse2(JSONObject o) throws JSONException {
        // skip posts that have no message, picture, or link
        FacebookPost post = new FacebookPost();
        post.message = o.optString("message");
        post.picture = o.optString("picture");
        post.link = o.optString("link");
        // optString yields an empty string for a missing key and isEmpty treats that as absent, so
        // a post survives if any one of the three is present.
        if (TextUtils.isEmpty(post.message) && TextUtils.isEmpty(post.picture) && TextUtils.isEmpty(post.link)) {
            return null;
        }
        
        try
        {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);        	
        	String facebookDateString = o.getString("created_time");
        	// A date that fails to parse is only logged, leaving createdTime null while the post
        	// is still kept.
        	post.createdTime = sdf.parse(facebookDateString);        	
        }
        catch(ParseException e)
        {
        	e.printStackTrace();
        }
        JSONObject from = o.getJSONObject("from");
        post.authorName = from.getString("name");
        post.icon = o.optString("icon");
        post.postId = o.getString("id");
        return post;
    }
}
