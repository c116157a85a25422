/*
 * Stand-in for the presence API (proximity rules, logs and live messages), under /presence/ on the stand-in server:
 * GET expositions/<appId>/configurations answers the held configuration with an Etag (304 when If-None-Match names
 * it), POST expositions/<appId>/logs keeps each posted body (200), PUT expositions/<appId>/live_messages/<id> answers
 * the live message held for that reaction (200) or 204 when there is none.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PresenceRoutes implements StandInServer.Route {

    public static final String PREFIX = "/presence/expositions/";

    /** The configuration JSON ({"configurations":{rules, groups, reactions, reactions_groups}}) served to every app id. */
    public volatile String configuration = "{\"configurations\":{}}";
    /** Live messages by reaction id: a reaction JSON object. */
    public final Map<Long, String> liveMessages = Collections.synchronizedMap(new LinkedHashMap<Long, String>());
    /** Log bodies posted by clients, oldest first. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    /** The entity tag of the current configuration. */
    public String etag() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(configuration.getBytes(StandardCharsets.UTF_8));
            StringBuilder tag = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) {
                tag.append(String.format("%02x", digest[i]));
            }
            return tag.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        if (!request.path.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = request.path.substring(PREFIX.length()).split("/");
        if (parts.length == 2 && parts[1].equals("configurations") && request.method.equals("GET")) {
            String etag = etag();
            if (etag.equals(request.header("If-None-Match"))) {
                return StandInServer.Response.text(304, "").header("Etag", etag);
            }
            return StandInServer.Response.json(200, configuration).header("Etag", etag);
        }
        if (parts.length == 2 && parts[1].equals("logs") && request.method.equals("POST")) {
            logs.add(request.body);
            return StandInServer.Response.json(200, "{}");
        }
        if (parts.length == 3 && parts[1].equals("live_messages") && request.method.equals("PUT")) {
            String message = liveMessages.get(Long.valueOf(parts[2]));
            return message == null ? StandInServer.Response.text(204, "") : StandInServer.Response.json(200, message);
        }
        return null;
    }
}
