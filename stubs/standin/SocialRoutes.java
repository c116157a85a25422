/*
 * Stand-in for the social servers of com.bridania.master.social/facebook/sharing on the stand-in server:
 * - /parse/ : the Parse server behind schedule and location sharing (classes/<Class> create, update, find with
 *   equality and $in constraints, delete; GET/DELETE arrive as POST with "_method", as the Parse SDK sends them);
 * - /graph/ : the Facebook Graph calls the app makes itself (me/friends by access token), and the Facebook SDK's own
 *   object reads /graph/v<version>/<id or me>?fields=... (the fields asked for of a user or page it holds) and page
 *   feeds /graph/v<version>/<page>/posts?fields=... ({"data":[...]} of the posts it holds for that page, newest
 *   first, in pages of "limit" (25) after the "after" cursor, with paging.next naming the next page while more remain);
 *   an unknown access token, object or page is a Graph error;
 * - /api/Newsletter.svc/signup : the newsletter sign-up of the app's server (keeps each sign-up; an email without
 *   "@" is refused with 400 and a ResponseMessage);
 * - /social/massrelevance : the curated tweet feed (a JSON array of the tweets it holds);
 * - /twitter/1.1/ : the Twitter API behind Twitter Kit's timelines: statuses/user_timeline.json?screen_name= (the
 *   statuses of that user) and search/tweets.json?q= ({"statuses":[...]} whose text holds every word of the query).
 * It answers from the objects clients saved and the friends, tweets and sign-ups it holds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SocialRoutes implements StandInServer.Route {

    /** Parse objects by class name, then by objectId. */
    public final Map<String, Map<String, JsonObject>> parseObjects = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, JsonObject>>());
    /** Facebook friends ({id, name, cover:{source}}) by the access token of the user they belong to. */
    public final Map<String, List<JsonObject>> friendsByToken = Collections.synchronizedMap(new LinkedHashMap<String, List<JsonObject>>());

    /** Facebook Graph objects (users and pages) by id, and the user id each access token belongs to. */
    public final Map<String, JsonObject> graphObjects = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    public final Map<String, String> userIdByToken = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** Posts of Facebook pages ({id, message, from:{name}, created_time, link, picture}) by page id, newest first. */
    public final Map<String, List<JsonObject>> postsByPage = Collections.synchronizedMap(new LinkedHashMap<String, List<JsonObject>>());

    private static final Pattern GRAPH_OBJECT = Pattern.compile("/graph/v[0-9.]+/([^/]+)(/posts)?");

    /** Newsletter sign-ups as posted. */
    public final List<JsonObject> signups = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Tweets of the curated feed, in the JSON form of the Twitter API. */
    public final JsonArray tweets = new JsonArray();
    /** Tweets of the Twitter API (its user and search timelines), in the JSON form above, answered in the order held. */
    public final JsonArray statuses = new JsonArray();

    private final AtomicInteger nextId = new AtomicInteger(1);

    public SocialRoutes addFriend(String accessToken, String id, String name) {
        JsonObject friend = new JsonObject();
        friend.addProperty("id", id);
        friend.addProperty("name", name);
        List<JsonObject> friends = friendsByToken.get(accessToken);
        if (friends == null) {
            friends = Collections.synchronizedList(new ArrayList<JsonObject>());
            friendsByToken.put(accessToken, friends);
        }
        friends.add(friend);
        return this;
    }

    /** Stores a Parse object as if a client had saved it; returns its objectId. */
    public String saveParseObject(String className, JsonObject fields) {
        return create(className, fields);
    }

    /** The stored objects of a Parse class. */
    public List<JsonObject> parseObjects(String className) {
        Map<String, JsonObject> objects = parseObjects.get(className);
        return objects == null ? new ArrayList<JsonObject>() : new ArrayList<>(objects.values());
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (request.path.startsWith("/parse/classes/")) {
            return parse(request);
        }
        if (request.path.equals("/api/Newsletter.svc/signup") && request.method.equals("POST")) {
            JsonObject signup = JsonParser.parseString(request.body).getAsJsonObject();
            if (!signup.has("Email") || !signup.get("Email").getAsString().contains("@")) {
                return StandInServer.Response.json(400, "{\"ResponseMessage\":\"Please enter a valid email address.\"}");
            }
            signups.add(signup);
            return StandInServer.Response.json(200, "{\"ResponseMessage\":\"Thanks for signing up.\"}");
        }
        if (request.path.equals("/social/massrelevance")) {
            synchronized (tweets) {
                return StandInServer.Response.json(200, tweets.toString());
            }
        }
        if (request.path.equals("/twitter/1.1/statuses/user_timeline.json") || request.path.equals("/twitter/1.1/search/tweets.json")) {
            boolean search = request.path.endsWith("search/tweets.json");
            String wanted = request.query.get(search ? "q" : "screen_name");
            if (wanted == null || wanted.trim().isEmpty()) {
                return StandInServer.Response.json(400, "{\"errors\":[{\"code\":25,\"message\":\"Query parameters are missing.\"}]}");
            }
            JsonArray found = new JsonArray();
            synchronized (statuses) {
                for (JsonElement status : statuses) {
                    JsonObject tweet = status.getAsJsonObject();
                    boolean matches = search || wanted.equalsIgnoreCase(tweet.getAsJsonObject("user").get("screen_name").getAsString());
                    for (String word : search ? wanted.trim().toLowerCase(Locale.ROOT).split("\\s+") : new String[0]) {
                        matches &= tweet.get("text").getAsString().toLowerCase(Locale.ROOT).contains(word);
                    }
                    if (matches) {
                        found.add(tweet);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("statuses", found);
            return StandInServer.Response.json(200, search ? answer.toString() : found.toString());
        }
        Matcher graph = GRAPH_OBJECT.matcher(request.path);
        if (graph.matches()) {
            String userId = userIdByToken.get(request.query.get("access_token"));
            if (userId == null) {
                return StandInServer.Response.json(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
            }
            String id = graph.group(1).equals("me") ? userId : graph.group(1);
            JsonObject object = graphObjects.get(id);
            List<JsonObject> posts = postsByPage.get(id);
            if (graph.group(2) == null ? object == null : posts == null) {
                return StandInServer.Response.json(400, "{\"error\":{\"message\":\"Unsupported get request.\",\"type\":\"GraphMethodException\",\"code\":100}}");
            }
            String fields = request.query.get("fields");
            if (graph.group(2) == null) {
                return StandInServer.Response.json(200, fields(object, id, fields).toString());
            }
            // One page of "limit" posts (the Graph default, 25) after the post the "after" cursor names.
            int limit = request.query.containsKey("limit") ? Integer.parseInt(request.query.get("limit")) : 25;
            String after = request.query.get("after");
            JsonArray data = new JsonArray();
            boolean more;
            synchronized (posts) {
                int start = after == null ? 0 : posts.size();
                for (int i = 0; after != null && i < posts.size(); i++) {
                    start = posts.get(i).get("id").getAsString().equals(after) ? i + 1 : start;
                }
                for (int i = start; i < posts.size() && i < start + limit; i++) {
                    data.add(fields(posts.get(i), posts.get(i).get("id").getAsString(), fields));
                }
                more = start + limit < posts.size();
            }
            JsonObject page = new JsonObject();
            page.add("data", data);
            JsonObject paging = new JsonObject();
            if (data.size() > 0) page.add("paging", paging);
            if (more) {
                // The same request for the page after this one's last post.
                Map<String, String> query = new LinkedHashMap<>(request.query);
                query.put("limit", String.valueOf(limit));
                query.put("after", data.get(data.size() - 1).getAsJsonObject().get("id").getAsString());
                StringBuilder next = new StringBuilder(StandInServer.BASE_URL).append(request.path);
                for (Map.Entry<String, String> parameter : query.entrySet()) {
                    next.append(next.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8))
                            .append('=').append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
                }
                paging.addProperty("next", next.toString());
            }
            return StandInServer.Response.json(200, page.toString());
        }
        if (request.path.equals("/graph/me/friends")) {
            List<JsonObject> friends = friendsByToken.get(request.query.get("access_token"));
            if (friends == null) {
                return StandInServer.Response.json(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
            }
            JsonArray data = new JsonArray();
            synchronized (friends) {
                for (JsonObject friend : friends) {
                    data.add(friend);
                }
            }
            JsonObject page = new JsonObject();
            page.add("data", data);
            return StandInServer.Response.json(200, page.toString());
        }
        return null;
    }

    /** The object's id and those of the comma-separated fields it has. */
    private static JsonObject fields(JsonObject object, String id, String fields) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        for (String field : fields == null ? new String[0] : fields.split(",")) {
            if (object.has(field)) {
                answer.add(field, object.get(field));
            }
        }
        return answer;
    }

    private StandInServer.Response parse(StandInServer.Request request) {
        String[] parts = request.path.substring("/parse/classes/".length()).split("/");
        String className = parts[0];
        String objectId = parts.length > 1 ? parts[1] : null;
        JsonObject body = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        String method = body.has("_method") ? body.remove("_method").getAsString() : request.method;

        if (objectId == null && method.equals("GET")) {
            // The Parse SDK sends "where" as a JSON string.
            JsonObject where = !body.has("where") ? new JsonObject() : body.get("where").isJsonObject()
                    ? body.getAsJsonObject("where") : JsonParser.parseString(body.get("where").getAsString()).getAsJsonObject();
            int limit = body.has("limit") ? body.get("limit").getAsInt() : Integer.MAX_VALUE;
            JsonArray results = new JsonArray();
            for (JsonObject object : parseObjects(className)) {
                if (results.size() < limit && matches(object, where)) {
                    results.add(object);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            return StandInServer.Response.json(200, answer.toString());
        }
        if (objectId == null && method.equals("POST")) {
            String id = create(className, body);
            JsonObject stored = parseObjects.get(className).get(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("objectId", id);
            answer.add("createdAt", stored.get("createdAt"));
            return StandInServer.Response.json(201, answer.toString());
        }
        Map<String, JsonObject> objects = parseObjects.get(className);
        JsonObject stored = objects == null ? null : objects.get(objectId);
        if (stored == null) {
            return StandInServer.Response.json(404, "{\"code\":101,\"error\":\"object not found for " + method + "\"}");
        }
        if (method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                stored.add(field.getKey(), field.getValue());
            }
            stored.addProperty("updatedAt", now());
            return StandInServer.Response.json(200, "{\"updatedAt\":\"" + stored.get("updatedAt").getAsString() + "\"}");
        }
        if (method.equals("DELETE")) {
            objects.remove(objectId);
            return StandInServer.Response.json(200, "{}");
        }
        return StandInServer.Response.json(200, stored.toString());
    }

    private String create(String className, JsonObject fields) {
        String id = "obj" + nextId.getAndIncrement();
        JsonObject object = fields.deepCopy();
        object.addProperty("objectId", id);
        object.addProperty("createdAt", now());
        object.addProperty("updatedAt", object.get("createdAt").getAsString());
        Map<String, JsonObject> objects = parseObjects.get(className);
        if (objects == null) {
            objects = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
            parseObjects.put(className, objects);
        }
        objects.put(id, object);
        return id;
    }

    /** Equality and {"$in": [...]} constraints, the ones the app's queries use. */
    private static boolean matches(JsonObject object, JsonObject where) {
        for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
            JsonElement value = object.get(constraint.getKey());
            JsonElement wanted = constraint.getValue();
            if (wanted.isJsonObject() && wanted.getAsJsonObject().has("$in")) {
                boolean found = false;
                for (JsonElement candidate : wanted.getAsJsonObject().getAsJsonArray("$in")) {
                    found |= candidate.equals(value);
                }
                if (!found) {
                    return false;
                }
            } else if (!wanted.equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
