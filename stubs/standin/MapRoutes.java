/*
 * Stand-in for the map update server of com.bridania.master.map.update on the stand-in server, under
 * /festapp/<appId>/ (setting MP_MAP_UPDATE_URL):
 * - mapupdate.json: one entry per map update key (MapVersionNumber, SingleImageUrl, MapTileURLs, MapConfiguration);
 * - the images, tile zips and KML files those entries point to, built here from the updates a test adds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MapRoutes implements StandInServer.Route {

    public static final String PREFIX = "/festapp/";

    /** Update entries by map update key, as mapupdate.json lists them. */
    public final Map<String, JsonObject> updates = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    /** Files under /festapp/<appId>/ by name. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    private final String appId;

    public MapRoutes(int appId) {
        this.appId = String.valueOf(appId);
    }

    public String url(String name) {
        return StandInServer.BASE_URL + PREFIX + appId + "/" + name;
    }

    /** A basic map update: a new version with a single image of the given size. */
    public MapRoutes addImageUpdate(String updateKey, int version, int width, int height) {
        String name = updateKey + "_v" + version + ".png";
        files.put(name, png(width, height, 0xFF4CAF50));
        JsonObject update = new JsonObject();
        update.addProperty("MapVersionNumber", version);
        update.addProperty("SingleImageUrl", url(name));
        updates.put(updateKey, update);
        return this;
    }

    /**
     * A pro map update: a new version whose tiles come in one zip (zoom/x/y.png in TMS order, a ground overlay and
     * a __MACOSX entry to skip), with new bounds, initial zoom and KML paths.
     */
    public MapRoutes addTileUpdate(String updateKey, int version, int zoom, int x, int y, double swLat, double swLon,
                                   double neLat, double neLon, int initialZoom, String... kmlUrls) throws IOException {
        String name = updateKey + "_v" + version + ".zip";
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(zoom + "/" + x + "/" + y + ".png", png(256, 256, 0xFF8BC34A));
        entries.put("ground_overlay/ground_overlay.png", png(64, 64, 0xFFCDDC39));
        entries.put("__MACOSX/._ground_overlay.png", new byte[]{0});
        files.put(name, zip(entries));
        return addTileEntry(updateKey, version, name, swLat, swLon, neLat, neLon, initialZoom, kmlUrls);
    }

    /** A pro map update whose zip is not a zip (a broken download). */
    public MapRoutes addBrokenTileUpdate(String updateKey, int version, double swLat, double swLon, double neLat,
                                         double neLon, int initialZoom) {
        String name = updateKey + "_v" + version + ".zip";
        files.put(name, "this is not a zip archive".getBytes(StandardCharsets.UTF_8));
        return addTileEntry(updateKey, version, name, swLat, swLon, neLat, neLon, initialZoom);
    }

    /** A KML document with one path through the given points (lat, lon pairs). */
    public MapRoutes addKml(String name, double... latLons) {
        StringBuilder coordinates = new StringBuilder();
        for (int i = 0; i + 1 < latLons.length; i += 2) {
            coordinates.append(latLons[i + 1]).append(',').append(latLons[i]).append(",0 ");
        }
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>" + name + "</name><LineString><coordinates>" + coordinates.toString().trim()
                + "</coordinates></LineString></Placemark></Document></kml>";
        files.put(name, kml.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    private MapRoutes addTileEntry(String updateKey, int version, String zipName, double swLat, double swLon,
                                   double neLat, double neLon, int initialZoom, String... kmlUrls) {
        JsonObject update = new JsonObject();
        update.addProperty("MapVersionNumber", version);
        JsonObject tiles = new JsonObject();
        tiles.addProperty("part1", url(zipName));
        update.add("MapTileURLs", tiles);
        JsonObject configuration = new JsonObject();
        configuration.addProperty("SWLat", swLat);
        configuration.addProperty("SWLon", swLon);
        configuration.addProperty("NELat", neLat);
        configuration.addProperty("NELon", neLon);
        configuration.addProperty("InitialZoom", initialZoom);
        JsonArray kml = new JsonArray();
        for (String kmlUrl : kmlUrls) {
            kml.add(kmlUrl);
        }
        configuration.add("kmlURLs", kml);
        update.add("MapConfiguration", configuration);
        updates.put(updateKey, update);
        return this;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        String dir = PREFIX + appId + "/";
        if (!request.path.startsWith(dir) || !"GET".equals(request.method)) {
            return null;
        }
        String name = request.path.substring(dir.length());
        if (name.equals("mapupdate.json")) {
            JsonObject all = new JsonObject();
            synchronized (updates) {
                for (Map.Entry<String, JsonObject> e : updates.entrySet()) {
                    all.add(e.getKey(), e.getValue());
                }
            }
            return StandInServer.Response.json(200, all.toString());
        }
        byte[] body = files.get(name);
        if (body == null) {
            return StandInServer.Response.text(404, "not found");
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
                : "application/vnd.google-earth.kml+xml";
        return new StandInServer.Response(200, type, body);
    }

    /** A solid ARGB image as PNG bytes. */
    public static byte[] png(int width, int height, int argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(argb >> 16 & 0xFF);
                    raw.write(argb >> 8 & 0xFF);
                    raw.write(argb & 0xFF);
                    raw.write(argb >>> 24);
                }
            }
            Deflater deflater = new Deflater(9);
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                packed.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 6, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value & 0xFF);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
