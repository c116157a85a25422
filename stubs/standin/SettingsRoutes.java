/*
 * Stand-in for the asset CDN and the form endpoint the framework's shared screens call: tab files under
 * /app/{appId}/[TabActivities/]{file} (what PackageLoader caches for FestTabActivity), served from the files it
 * holds (by default the app's bundled TabActivities assets), and form posts (FormActivity) to
 * /api/Fest.svc/forms/{name}, which it keeps; a post that misses a field the form marks required is refused
 * with a ResponseMessage.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsRoutes implements StandInServer.Route {

    private static final Pattern CDN_FILE = Pattern.compile("/app/(\\d+)/(?:TabActivities/)?([^/]+)");
    private static final Pattern FORM = Pattern.compile(".*/Fest\\.svc/forms/([^/]+)/?");

    /** Tab file contents by "{appId}/{file}"; when absent, read from {@code <assetDir>/<appId>/<file>}. */
    public final Map<String, String> files = new LinkedHashMap<>();
    /** Form posts by form name, in order. */
    public final Map<String, List<JSONObject>> forms = new LinkedHashMap<>();

    private final File assetDir;
    private final File formDir;

    public SettingsRoutes() {
        this(new File("src/main/assets/TabActivities"), new File("src/main/assets/Forms"));
    }

    public SettingsRoutes(File assetDir, File formDir) {
        this.assetDir = assetDir;
        this.formDir = formDir;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws IOException {
        Matcher m = CDN_FILE.matcher(request.path);
        if (m.matches() && request.method.equals("GET")) {
            String key = m.group(1) + "/" + m.group(2);
            String body = files.get(key);
            File file = new File(assetDir, key);
            if (body == null && file.isFile()) {
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            return body == null ? StandInServer.Response.text(404, "not found") : StandInServer.Response.json(200, body);
        }
        m = FORM.matcher(request.path);
        if (m.matches() && request.method.equals("POST")) {
            try {
                JSONObject post = new JSONObject(request.body);
                String missing = missingRequiredField(post.optInt("AppId"), m.group(1), post);
                if (missing != null) {
                    return StandInServer.Response.json(400, new JSONObject().put("ResponseMessage", missing + " is required").toString());
                }
                List<JSONObject> posts = forms.get(m.group(1));
                if (posts == null) {
                    posts = new ArrayList<>();
                    forms.put(m.group(1), posts);
                }
                posts.add(post);
                return StandInServer.Response.json(200, "{}");
            } catch (JSONException e) {
                return StandInServer.Response.json(400, "{\"ResponseMessage\":\"bad request\"}");
            }
        }
        return null;
    }

    /** The label of the first field the form file marks "Required" that the post leaves empty, else null. */
    private String missingRequiredField(int appId, String formName, JSONObject post) throws IOException, JSONException {
        File file = new File(formDir, appId + "/" + formName + "_form.json");
        if (!file.isFile()) {
            return null;
        }
        JSONArray fields = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("Fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (field.optBoolean("Required") && post.optString(field.getString("Name")).trim().isEmpty()) {
                return field.optString("Label", field.getString("Name"));
            }
        }
        return null;
    }
}
