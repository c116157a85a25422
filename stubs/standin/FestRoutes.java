/*
 * Stand-in for the festival app's own servers: the package server (Fest.svc and Service.svc "packages"), push
 * registration and tags, the likes/schedule packet upload, and the user API (anonymous users, sign-in, push device,
 * push history, analytics, the signed-in user's timeline share code). It serves festival packages from package files
 * (the app's seed packages by default) and keeps what clients post, so later calls see it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FestRoutes implements StandInServer.Route {

    private static final Pattern PACKAGE = Pattern.compile(".*/packages/(\\d+)/?");
    private static final Pattern TAGS = Pattern.compile(".*/Fest\\.svc/(\\d+)/tags/?");
    private static final Pattern TIMELINE = Pattern.compile(".*/timelines/(\\d+)/1/?");

    /** Package JSON by app id; when absent, read from the seed {@code <packageDir>/_en<appId>/package.json}. */
    public final Map<String, String> packages = new LinkedHashMap<>();
    /** Push tags offered per app id. */
    public final Map<String, List<String>> tags = new LinkedHashMap<>();
    /** Registered devices by device token: the last registration body. */
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** Users by token body. */
    public final Map<String, Long> usersByToken = new LinkedHashMap<>();
    /** Each user's timeline share code, made on the first request for it. */
    public final Map<Long, String> shareCodes = new LinkedHashMap<>();
    /** Push notifications the user API returns; each a JSON object. */
    public final List<JSONObject> pushNotifications = new ArrayList<>();
    /** Packets, analytics and push devices posted, in order. */
    public final List<JSONObject> packets = new ArrayList<>();
    public final List<JSONObject> analytics = new ArrayList<>();
    public final List<JSONObject> pushDevices = new ArrayList<>();

    private final File packageDir;
    private final AtomicLong nextUserId = new AtomicLong(1);

    public FestRoutes() {
        this(new File("src/main/assets/pkgs"));
    }

    public FestRoutes(File packageDir) {
        this.packageDir = packageDir;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws IOException {
        try {
            return route(request);
        } catch (JSONException e) {
            return StandInServer.Response.json(400, "{\"ResponseMessage\":\"bad request\"}");
        }
    }

    private StandInServer.Response route(StandInServer.Request request) throws IOException, JSONException {
        String path = request.path;
        Matcher m = PACKAGE.matcher(path);
        if (m.matches() && request.method.equals("GET")) {
            String body = packageFor(m.group(1));
            return body == null ? StandInServer.Response.text(404, "no package") : StandInServer.Response.json(200, body);
        }
        m = TAGS.matcher(path);
        if (m.matches()) {
            List<String> offered = tags.containsKey(m.group(1)) ? tags.get(m.group(1)) : new ArrayList<String>();
            return StandInServer.Response.json(200, new JSONObject().put("tags", new JSONArray(offered)).toString());
        }
        if (path.endsWith("/registrationDevice")) {
            JSONObject body = new JSONObject(request.body);
            devices.put(body.optString("DeviceToken"), body);
            return StandInServer.Response.json(200, "{}");
        }
        if (path.endsWith("/getregistrationtags")) {
            JSONObject device = devices.get(new JSONObject(request.body).optString("DeviceToken"));
            JSONArray registered = device == null ? new JSONArray() : device.optJSONArray("Tags");
            return StandInServer.Response.json(200, new JSONObject().put("tags",
                    registered == null ? new JSONArray() : registered).toString());
        }
        if (path.endsWith("/packet/post/") || path.endsWith("/packet/post")) {
            packets.add(new JSONObject(request.body));
            return StandInServer.Response.json(200, "{}");
        }
        if (path.endsWith("/users/anonymous") && request.method.equals("POST")) {
            return session(nextUserId.getAndIncrement());
        }
        if (path.endsWith("/users/sign_in") && request.method.equals("POST")) {
            JSONObject body = new JSONObject(request.body);
            String refresh = body.optString("refresh_token", null);
            if (refresh != null) {
                Long id = usersByToken.get("refresh:" + refresh);
                return id == null ? StandInServer.Response.json(401, "{}") : session(id);
            }
            Long id = usersByToken.get("facebook:" + body.optString("facebook_token"));
            return id == null ? StandInServer.Response.json(404, "{}") : session(id);
        }
        if (path.endsWith("/users") && request.method.equals("POST")) {
            JSONObject user = new JSONObject(request.body).getJSONObject("user");
            long id = nextUserId.getAndIncrement();
            usersByToken.put("facebook:" + user.optString("facebook_token"), id);
            return session(id);
        }
        if (path.endsWith("/me/push_device")) {
            if (!authorized(request)) {
                return StandInServer.Response.json(401, "{}");
            }
            pushDevices.add(new JSONObject(request.body));
            return StandInServer.Response.json(200, "{}");
        }
        m = TIMELINE.matcher(path);
        if (m.matches() && request.method.equals("GET")) {
            Long user = usersByToken.get("token:" + String.valueOf(request.header("Authorization")).replace("OAuth ", "").trim());
            if (user == null || user != Long.parseLong(m.group(1))) {
                return StandInServer.Response.json(user == null ? 401 : 404, "{}");
            }
            if (!shareCodes.containsKey(user)) {
                shareCodes.put(user, UUID.randomUUID().toString().substring(0, 8));
            }
            return StandInServer.Response.json(200, new JSONObject().put("share_code", shareCodes.get(user)).toString());
        }
        if (path.endsWith("/me/push_notifications")) {
            if (!authorized(request)) {
                return StandInServer.Response.json(401, "{}");
            }
            return StandInServer.Response.json(200, new JSONObject()
                    .put("push_notifications", new JSONArray(pushNotifications)).toString());
        }
        if (path.endsWith("/analytics") && request.method.equals("POST")) {
            if (!authorized(request)) {
                return StandInServer.Response.json(401, "{}");
            }
            analytics.add(new JSONObject(request.body));
            return StandInServer.Response.json(201, "{}");
        }
        return null;
    }

    private boolean authorized(StandInServer.Request request) {
        String header = request.header("Authorization");
        return header != null && usersByToken.containsKey("token:" + header.replace("OAuth ", "").trim());
    }

    private StandInServer.Response session(long userId) throws JSONException {
        String body = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        usersByToken.put("token:" + body, userId);
        usersByToken.put("refresh:" + refresh, userId);
        JSONObject session = new JSONObject().put("id", userId)
                .put("token", new JSONObject().put("body", body).put("refresh", refresh));
        return StandInServer.Response.json(201, session.toString());
    }

    private String packageFor(String appId) throws IOException {
        if (packages.containsKey(appId)) {
            return packages.get(appId);
        }
        File file = new File(new File(packageDir, "_en" + appId), "package.json");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }
}
