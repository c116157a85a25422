/*
 * Stand-in for the festival server's review and share endpoints used by the retail and profile screens: reviews
 * posted for menu items, POIs (MapPin.svc/reviews/add) and events (Event.svc/reviews/add), the vendor review list
 * (MapPin.svc/reviews, gzip JSON, built from the reviews posted for that map pin) and the share link shortener
 * (yourls-api.php). It keeps what clients post.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class RetailRoutes implements StandInServer.Route {

    /** Map pin reviews as posted (menu items carry "MenuItemID"). */
    public final List<JSONObject> mapPinReviews = new ArrayList<>();
    /** Event reviews as posted. */
    public final List<JSONObject> eventReviews = new ArrayList<>();
    /** The long URLs given to the shortener. */
    public final List<String> shortened = new ArrayList<>();

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request request) throws IOException {
        try {
            if (request.path.endsWith("/MapPin.svc/reviews/add") && request.method.equals("POST")) {
                return add(mapPinReviews, new JSONObject(request.body), "MapPinId");
            }
            if (request.path.endsWith("/Event.svc/reviews/add") && request.method.equals("POST")) {
                return add(eventReviews, new JSONObject(request.body), "EventId");
            }
            if (request.path.endsWith("/MapPin.svc/reviews") && request.method.equals("GET")) {
                long vendorId = Long.parseLong(request.query.get("vid"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < mapPinReviews.size(); i++) {
                    JSONObject review = mapPinReviews.get(i);
                    if (review.getLong("MapPinId") == vendorId) {
                        list.put(new JSONObject(review.toString()).put("ReviewId", 900000 + i)
                                .put("ReviewDateTime", review.getLong("CreatedOn")));
                    }
                }
                return new StandInServer.Response(200, "application/json", gzip(new JSONObject().put("Reviews", list).toString()));
            }
            if (request.path.endsWith("/yourls-api.php") && "shorturl".equals(request.query.get("action"))) {
                String url = request.query.get("url");
                if (url == null) {
                    return StandInServer.Response.json(400, "{\"message\":\"missing url\"}");
                }
                shortened.add(url);
                return StandInServer.Response.json(200, new JSONObject().put("status", "success")
                        .put("shorturl", StandInServer.BASE_URL + "/s/" + shortened.size()).toString());
            }
        } catch (JSONException | NumberFormatException e) {
            return StandInServer.Response.text(400, "Bad Request");
        }
        return null;
    }

    /** A review needs its target id, a rating of 1 to 4, a device and an app id. */
    private static StandInServer.Response add(List<JSONObject> into, JSONObject review, String idKey) throws JSONException {
        int rating = Integer.parseInt(review.optString("Rating"));
        if (rating < 1 || rating > 4 || review.getLong(idKey) <= 0 || review.optString("Udid").isEmpty()
                || review.optString("AppId").isEmpty()) {
            return StandInServer.Response.text(400, "Bad Request");
        }
        into.add(review);
        return StandInServer.Response.text(200, "OK");
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }
}
