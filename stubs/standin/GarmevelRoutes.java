/*
 * Stand-in for the server of the audio-tone SDK (com.garmevel.sdk), under /garmevel/api/v1 on the stand-in server:
 * sessions, device records, the app's smart-listening switch (apps/me), smart-listening rules, the content bound to
 * each ID tone, and the detection and broadcast logs. Requests need "Authorization: APIKEY <key>" with a key it was
 * given, else 403 (the SDK then deconfigures itself). It keeps what clients post.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GarmevelRoutes implements StandInServer.Route {

    public static final String PREFIX = "/garmevel/api/v1/";

    /** API keys the server accepts. */
    public final Set<String> apiKeys = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** The portal's smart-listening switch for the app (apps/me). */
    public volatile boolean smartListeningEnabled = true;
    /** Smart-listening rules and, by tone id, the contents bound to each ID tone, as the server sends them. */
    public final List<JsonObject> rules = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final Map<Long, List<JsonObject>> contents = Collections.synchronizedMap(new LinkedHashMap<Long, List<JsonObject>>());
    /** What clients posted: sessions (installId, startDate, sessionId), devices by install id, log events. */
    public final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final Map<String, JsonObject> devices = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    public final List<JsonObject> detections = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> broadcasts = Collections.synchronizedList(new ArrayList<JsonObject>());

    public GarmevelRoutes(String... apiKeys) {
        Collections.addAll(this.apiKeys, apiKeys);
    }

    /** Adds a "datetime" rule; start and end are ISO-8601 date-times. */
    public GarmevelRoutes addRule(String id, String start, String end) {
        JsonObject rule = new JsonObject();
        rule.addProperty("id", id);
        rule.addProperty("name", "Rule " + id);
        rule.addProperty("type", "datetime");
        rule.addProperty("timeZone", "UTC");
        rule.addProperty("start", start);
        rule.addProperty("end", end);
        rules.add(rule);
        return this;
    }

    /** Binds content to an ID tone; type is one of video, web, photo, notification. */
    public GarmevelRoutes addContent(long toneId, String type, String title, String notificationText, String resourceUrl) {
        JsonObject content = new JsonObject();
        content.addProperty("id", UUID.randomUUID().toString());
        content.addProperty("type", type);
        content.addProperty("status", "active");
        content.addProperty("title", title);
        content.addProperty("notificationText", notificationText);
        content.addProperty("resourceUrl", resourceUrl);
        content.addProperty("thumbnailUrl", resourceUrl);
        content.addProperty("object", "content");
        JsonObject audioTag = new JsonObject();
        audioTag.addProperty("id", toneId);
        audioTag.addProperty("object", "audioTag");
        content.add("audioTag", audioTag);
        synchronized (contents) {
            if (!contents.containsKey(toneId)) {
                contents.put(toneId, new ArrayList<JsonObject>());
            }
            contents.get(toneId).add(content);
        }
        return this;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!request.path.startsWith(PREFIX)) {
            return null;
        }
        String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("APIKEY ") || !apiKeys.contains(authorization.substring(7))) {
            return StandInServer.Response.json(403, "{\"meta\":{\"statusCode\":403}}");
        }
        String path = request.path.substring(PREFIX.length());
        String method = request.method;
        if (path.equals("sessions/") && method.equals("POST")) {
            Map<String, String> form = form(request.body);
            JsonObject session = new JsonObject();
            session.addProperty("installId", form.get("installId"));
            session.addProperty("startDate", form.get("startDate"));
            session.addProperty("sessionId", UUID.randomUUID().toString());
            sessions.add(session);
            return StandInServer.Response.json(201, session.toString());
        }
        if (path.startsWith("devices/") && method.equals("PUT")) {
            devices.put(path.substring(8), JsonParser.parseString(request.body).getAsJsonObject());
            return StandInServer.Response.json(200, "{}");
        }
        if (path.equals("apps/me") && method.equals("GET")) {
            JsonObject app = new JsonObject();
            app.addProperty("id", "app");
            app.addProperty("name", "app");
            app.addProperty("smartListeningEnabled", smartListeningEnabled);
            JsonArray apps = new JsonArray();
            apps.add(app);
            return StandInServer.Response.json(200, envelope("apps", apps).toString());
        }
        if (path.equals("smart-listens/") && method.equals("GET")) {
            return StandInServer.Response.json(200, envelope("rules", array(rules)).toString());
        }
        if (path.equals("contents/") && method.equals("GET")) {
            List<JsonObject> bound;
            try {
                bound = contents.get(Long.parseLong(request.query.get("audioTag")));
            } catch (NumberFormatException e) {
                return StandInServer.Response.json(400, "{\"meta\":{\"statusCode\":400}}");
            }
            JsonObject reply = envelope("contents", array(bound == null ? new ArrayList<JsonObject>() : bound));
            reply.getAsJsonObject("meta").addProperty("total", bound == null ? 0 : bound.size());
            return StandInServer.Response.json(200, reply.toString());
        }
        if ((path.equals("detections/") || path.equals("broadcasts/")) && method.equals("PUT")) {
            List<JsonObject> log = path.equals("detections/") ? detections : broadcasts;
            for (JsonElement event : JsonParser.parseString(request.body).getAsJsonArray()) {
                log.add(event.getAsJsonObject());
            }
            return StandInServer.Response.json(200, "");
        }
        return StandInServer.Response.json(404, "{\"meta\":{\"statusCode\":404}}");
    }

    private static JsonObject envelope(String name, JsonArray items) {
        JsonObject meta = new JsonObject();
        meta.addProperty("statusCode", 200);
        JsonObject data = new JsonObject();
        data.add(name, items);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        reply.add("data", data);
        return reply;
    }

    private static JsonArray array(List<JsonObject> items) {
        synchronized (items) {
            return new Gson().toJsonTree(items).getAsJsonArray();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
