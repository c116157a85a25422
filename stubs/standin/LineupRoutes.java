/*
 * Stand-in for the festival server's lineup endpoints: schedule sync (Schedule.svc/sync, both the upload and the
 * login flow) and event reviews (Event.svc/reviews, gzip JSON). It keeps one schedule per account, applies the
 * events each client adds and removes, and serves the reviews it holds.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public class LineupRoutes implements StandInServer.Route {

    /** Passwords by username; a sync with another password is refused. */
    public final Map<String, String> accounts = new LinkedHashMap<>();
    /** Each account's saved schedule (event ids). */
    public final Map<String, Set<Long>> schedules = new LinkedHashMap<>();
    /** Reviews by event id, each {"EventId","Rating","ReviewTitle","ReviewText","ReviewDateTime"}. */
    public final Map<Long, List<JSONObject>> reviews = new LinkedHashMap<>();

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws IOException {
        try {
            if (request.path.endsWith("/Schedule.svc/sync") && request.method.equals("POST")) {
                return sync(new JSONObject(request.body));
            }
            if (request.path.endsWith("/Event.svc/reviews") && request.method.equals("GET")) {
                List<JSONObject> list = reviews.get(Long.valueOf(request.query.get("vid")));
                JSONObject body = new JSONObject().put("Reviews", new JSONArray(list == null ? new ArrayList<JSONObject>() : list));
                return new StandInServer.Response(200, "application/json", gzip(body.toString()));
            }
        } catch (JSONException | NumberFormatException e) {
            return StandInServer.Response.json(400, "{\"ResponseMessage\":\"Bad Request\"}");
        }
        return null;
    }

    private synchronized StandInServer.Response sync(JSONObject body) throws JSONException {
        String username = body.optString("Username");
        if (!accounts.containsKey(username) || !accounts.get(username).equals(body.optString("Password"))) {
            return StandInServer.Response.json(401, "{\"ResponseMessage\":\"Bad Login\"}");
        }
        Set<Long> schedule = schedules.get(username);
        if (schedule == null) {
            schedule = new LinkedHashSet<>();
            schedules.put(username, schedule);
        }
        schedule.addAll(ids(body.optString("EventsToAdd")));
        schedule.removeAll(ids(body.optString("EventsToRemove")));
        return StandInServer.Response.json(200, new JSONObject().put("Result", "OK").put("UserEvents", new JSONArray(schedule)).toString());
    }

    private static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }
}
