/*
 * Stand-in server routes for the media part: the internet radio's stream (ICY, with StreamTitle metadata, open until
 * the client closes it) and its now-playing XML, the SoundCloud API's resolve call and track streams, the Spotify Web
 * API's playlists (/spotify/v1/users/<user>/playlists/<id>), an artist's top tracks (/spotify/v1/artists/<id>/top-tracks,
 * that artist's tracks of the playlists available in the asked country) and the signed-in user's profile
 * (/spotify/v1/me/, by the bearer token; an unknown token gets 401), all gzipped as the app asks, and the playlists'
 * preview streams, the photo bingo cards file, the trivia questions, and the contest sign-up (what is posted is kept in
 * signups).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class MediaRoutes implements StandInServer.Route {
    private static final int META_INTERVAL = 1024;

    /** What the radio plays now; the stream's StreamTitle is "artist - song". */
    public volatile String song = "Morning Light";
    public volatile String artist = "The Lanterns";
    public volatile String album = "Harbour Sessions";
    /** False answers the stream with 503 after streamDelayMs; nowPlayingUp likewise for the now-playing XML. */
    public volatile boolean streamUp = true;
    public volatile boolean nowPlayingUp = true;
    public volatile long streamDelayMs = 0;

    /** SoundCloud users and their tracks: {title, duration ms, streamable}. */
    public final Map<String, List<String[]>> soundcloudUsers = Collections.synchronizedMap(new LinkedHashMap<String, List<String[]>>());
    /** Spotify playlists by "<user>:<playlist id>", and their tracks: {name, duration ms, artist, markets "US,CA", has a preview}. */
    public final Map<String, List<String[]>> spotifyPlaylists = Collections.synchronizedMap(new LinkedHashMap<String, List<String[]>>());
    /** Spotify artists' names by artist id; an artist's top tracks are the playlists' tracks of that name. */
    public final Map<String, String> spotifyArtists = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Spotify users by access token: {display name, email, id, product ("premium", "free"), country}. */
    public final Map<String, String[]> spotifyUsers = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    /** The bingo cards file: official and random cards with their center cards ("null" = none). */
    public volatile String bingoCards = "{\"official\":{\"cards\":[\"Stage\",\"Food truck\",\"Flag\",\"Hat\",\"Selfie\","
            + "\"Wristband\",\"Sunset\",\"Crowd\",\"Poster\",\"Dancer\"],\"centerCard\":\"Festival logo\"},"
            + "\"random\":{\"cards\":[\"Guitar\",\"Drum\",\"Sign\",\"Balloon\",\"Tent\",\"Light\",\"Cup\",\"Map\",\"Bike\"],"
            + "\"centerCard\":\"null\"}}";
    public volatile String triviaQuestions = "{\"questions\":["
            + "{\"text\":\"Which stage opens the festival?\",\"correctIndex\":1,\"answers\":[\"North\",\"Main\",\"Tent\"]},"
            + "{\"text\":\"How many days does the festival last?\",\"correctIndex\":0,\"answers\":[\"Three\",\"Two\"]}]}";
    public volatile boolean triviaUp = true;
    /** Bodies posted to the contest sign-up, oldest first. */
    public final List<String> signups = Collections.synchronizedList(new ArrayList<String>());

    public MediaRoutes() {
        List<String[]> tracks = new ArrayList<>();
        tracks.add(new String[]{"Harbour Nights", "201000", "true"});
        tracks.add(new String[]{"Demo (private)", "95000", "false"});
        tracks.add(new String[]{"Lantern Song", "184000", "true"});
        soundcloudUsers.put("the-lanterns", tracks);
        List<String[]> playlist = new ArrayList<>();
        playlist.add(new String[]{"Harbour Nights", "201000", "The Lanterns", "US,CA", "true"});
        playlist.add(new String[]{"Lantern Song", "184000", "The Lanterns", "US,CA", "false"});
        playlist.add(new String[]{"Tide", "176000", "Moor", "US,CA", "true"});
        spotifyPlaylists.put("lakesidefest:warmup", playlist);
        List<String[]> lineup = new ArrayList<>();
        lineup.add(new String[]{"Lighthouse", "212000", "The Harbour Lights", "US,CA", "true"});
        lineup.add(new String[]{"Tide", "176000", "Moor", "US,CA", "true"});
        lineup.add(new String[]{"Five Boats", "198000", "The Harbour Lights", "CA", "true"});
        lineup.add(new String[]{"Low Water", "204000", "The Harbour Lights", "US", "true"});
        spotifyPlaylists.put("lakesidefest:lineup", lineup);
        spotifyArtists.put("harbourlights", "The Harbour Lights");
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) {
        String path = request.path;
        if (path.equals("/radio/stream")) {
            pause(streamDelayMs);
            if (!streamUp) return StandInServer.Response.text(503, "stream down");
            return StandInServer.Response.stream(200, "audio/aac", stream()).header("icy-metaint", String.valueOf(META_INTERVAL));
        }
        if (path.equals("/radio/nowplaying.xml")) {
            if (!nowPlayingUp) return StandInServer.Response.text(503, "down");
            return new StandInServer.Response(200, "text/xml", ("<?xml version=\"1.0\"?><NOWPLAYING><SONG><TITLE>" + song
                    + "</TITLE><ARTIST>" + artist + "</ARTIST><ALBUM>" + album + "</ALBUM><LABEL>Independent</LABEL></SONG></NOWPLAYING>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/soundcloud/resolve.json")) {
            return resolve(request.query.get("url"));
        }
        if (path.matches("/soundcloud/tracks/[^/]+/stream")) {
            return new StandInServer.Response(200, "audio/mpeg", new byte[4096]);
        }
        if (path.matches("/spotify/v1/users/[^/]+/playlists/[^/]+")) {
            String[] parts = path.split("/");
            return spotifyPlaylist(parts[4], parts[6]);
        }
        if (path.matches("/spotify/v1/artists/[^/]+/top-tracks")) {
            return spotifyTopTracks(path.split("/")[4], request.query.get("country"));
        }
        if (path.equals("/spotify/v1/me/")) {
            String auth = request.header("Authorization");
            String[] u = auth == null ? null : spotifyUsers.get(auth.replaceFirst("^Bearer ", ""));
            if (u == null) return StandInServer.Response.json(401, "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}");
            return gzipped("{\"display_name\":\"" + u[0] + "\",\"email\":\"" + u[1] + "\",\"id\":\"" + u[2] + "\",\"product\":\""
                    + u[3] + "\",\"country\":\"" + u[4] + "\"}");
        }
        if (path.matches("/spotify/previews/[^/]+\\.mp3")) {
            return new StandInServer.Response(200, "audio/mpeg", new byte[4096]);
        }
        if (path.matches("/festapp/[^/]+/photo_bingo_cards(_[a-z]+)?\\.json")) {
            return StandInServer.Response.json(200, bingoCards);
        }
        if (path.equals("/trivia/questions.json")) {
            return triviaUp ? StandInServer.Response.json(200, triviaQuestions) : StandInServer.Response.text(503, "down");
        }
        if (path.equals("/api/Newsletter.svc/signup") && request.method.equals("POST")) {
            signups.add(request.body);
            return StandInServer.Response.json(200, "{\"ResponseMessage\":\"OK\"}");
        }
        return null;
    }

    /** A full SoundCloud URL resolves to a playlist object; "<user>/tracks" resolves to the user's track array. */
    private StandInServer.Response resolve(String url) {
        if (url == null) return StandInServer.Response.text(400, "url missing");
        String rest = url.replaceFirst("^https?://(www\\.)?soundcloud\\.com/", "");
        String user = rest.split("/")[0];
        List<String[]> tracks = soundcloudUsers.get(user);
        if (tracks == null) return StandInServer.Response.json(404, "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
        StringBuilder array = new StringBuilder("[");
        for (int i = 0; i < tracks.size(); i++) {
            String[] t = tracks.get(i);
            if (i > 0) array.append(',');
            array.append("{\"title\":\"").append(t[0]).append("\",\"duration\":").append(t[1])
                    .append(",\"streamable\":").append(t[2])
                    .append(",\"stream_url\":\"").append(StandInServer.BASE_URL).append("/soundcloud/tracks/").append(user).append(i).append("/stream\"")
                    .append(",\"artwork_url\":\"").append(StandInServer.BASE_URL).append("/soundcloud/art/").append(i).append(".jpg\"")
                    .append(",\"user\":{\"username\":\"").append(user).append("\"}}");
        }
        array.append(']');
        boolean userTracks = rest.equals(user + "/tracks");
        return StandInServer.Response.json(200, userTracks ? array.toString() : "{\"kind\":\"playlist\",\"tracks\":" + array + "}");
    }

    /** The playlist object of the Web API with its tracks, gzipped (the app reads every Spotify answer as gzip). */
    private StandInServer.Response spotifyPlaylist(String user, String id) {
        List<String[]> tracks = spotifyPlaylists.get(user + ":" + id);
        if (tracks == null) return StandInServer.Response.json(404, "{\"error\":{\"status\":404,\"message\":\"Not found.\"}}");
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < tracks.size(); i++) {
            items.append(i > 0 ? "," : "").append("{\"track\":").append(spotifyTrack(id, i, tracks.get(i))).append('}');
        }
        String playlist = "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"description\":\"\",\"images\":[{\"url\":\""
                + StandInServer.BASE_URL + "/spotify/art/" + id + ".jpg\"}],\"tracks\":{\"items\":[" + items + "]}}";
        return gzipped(playlist);
    }

    /** The artist's tracks of every playlist (once per name) that are available in the country, as {"tracks":[...]}. */
    private StandInServer.Response spotifyTopTracks(String artistId, String country) {
        String name = spotifyArtists.get(artistId);
        if (name == null) return StandInServer.Response.json(404, "{\"error\":{\"status\":404,\"message\":\"non existing id\"}}");
        StringBuilder tracks = new StringBuilder();
        List<String> names = new ArrayList<>();
        synchronized (spotifyPlaylists) {
            for (Map.Entry<String, List<String[]>> playlist : spotifyPlaylists.entrySet()) {
                String id = playlist.getKey().split(":")[1];
                for (int i = 0; i < playlist.getValue().size(); i++) {
                    String[] t = playlist.getValue().get(i);
                    if (!t[2].equals(name) || names.contains(t[0]) || !("," + t[3] + ",").contains("," + country + ",")) continue;
                    names.add(t[0]);
                    tracks.append(tracks.length() > 0 ? "," : "").append(spotifyTrack(id, i, t));
                }
            }
        }
        return gzipped("{\"tracks\":[" + tracks + "]}");
    }

    /** The Web API's track object of track i of the playlist: {name, duration ms, artist, markets, has a preview}. */
    private static String spotifyTrack(String id, int i, String[] t) {
        String image = "{\"url\":\"" + StandInServer.BASE_URL + "/spotify/art/" + id + ".jpg\"}";
        return "{\"id\":\"" + id + i + "\",\"name\":\"" + t[0] + "\",\"duration_ms\":" + t[1] + ",\"uri\":\"spotify:track:" + id + i
                + "\",\"preview_url\":" + (t[4].equals("true") ? "\"" + StandInServer.BASE_URL + "/spotify/previews/" + id + i + ".mp3\"" : "null")
                + ",\"available_markets\":[\"" + t[3].replace(",", "\",\"") + "\"],\"album\":{\"name\":\"" + id + "\",\"images\":["
                + image + "," + image + "]},\"artists\":[{\"name\":\"" + t[2] + "\"}]}";
    }

    private static StandInServer.Response gzipped(String json) {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new StandInServer.Response(200, "application/json", gzipped.toByteArray()).header("Content-Encoding", "gzip");
    }

    /**
     * Silent audio frames with an ICY metadata block of what plays now after every META_INTERVAL bytes, one block
     * about every 64 ms (16 KB a second, as a 128 kbit/s stream), without end.
     */
    private InputStream stream() {
        return new InputStream() {
            private byte[] block = new byte[0];
            private int at;

            @Override
            public int read() {
                byte[] one = new byte[1];
                read(one, 0, 1);
                return one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                if (at == block.length) {
                    pause(64);
                    block = block(artist + " - " + song);
                    at = 0;
                }
                int n = Math.min(length, block.length - at);
                System.arraycopy(block, at, buffer, offset, n);
                at += n;
                return n;
            }
        };
    }

    private static byte[] block(String title) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] meta = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (meta.length + 15) / 16;
        out.write(new byte[META_INTERVAL], 0, META_INTERVAL);
        out.write(blocks);
        out.write(meta, 0, meta.length);
        out.write(new byte[blocks * 16 - meta.length], 0, blocks * 16 - meta.length);
        return out.toByteArray();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
