/*
 * Stand-in for the app's own servers (festival content and packages, the user API, and the bundled SDKs' APIs), which
 * cannot be reached here. One plain HTTP server on loopback: each part registers a Route for the paths it serves, and
 * answers from the data the route holds and from what clients post to it. Tests and the start command start it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port the app's settings name (http://localhost:18080). */
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://localhost:" + PORT;

    /** One request as a route sees it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** One answer: status, content type, body and extra headers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** When set, the body instead: sent chunked, as it is read, until it ends or the client closes the connection. */
        public InputStream stream;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public static Response stream(int status, String contentType, InputStream body) {
            Response response = new Response(status, contentType, null);
            response.stream = body;
            return response;
        }
    }

    /** A part's endpoints: returns null for a request it does not serve. */
    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private static final List<Route> routes = Collections.synchronizedList(new ArrayList<>());
    private static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    private StandInServer() { }

    /** The server that holds the port in this JVM, whichever test sandbox (class loader) started it. */
    private static final String RUNNING = "standin.server";

    /**
     * Starts the server once; later calls keep it running. A server that another test sandbox of this JVM started
     * (Robolectric loads this class once per sandbox) is stopped first, so the port serves this sandbox's routes.
     */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        server = bind();
        server.createContext("/", StandInServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /** Binds the port, waiting up to two minutes while another process on this machine holds it. */
    private static HttpServer bind() throws IOException {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(RUNNING, server);
            server = null;
        }
    }

    public static void addRoute(Route route) {
        routes.add(0, route);
    }

    public static void removeRoute(Route route) {
        routes.remove(route);
    }

    /** Every request served so far, oldest first. */
    public static List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            received.add(request);
            response = null;
            for (Route route : routesSnapshot()) {
                response = route.handle(request);
                if (response != null) {
                    break;
                }
            }
            if (response == null) {
                response = Response.text(404, "not found");
            }
        } catch (RuntimeException | IOException e) {
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        boolean empty = response.body == null || response.body.length == 0;
        exchange.sendResponseHeaders(response.status, response.stream != null ? 0 : empty ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (response.stream != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = response.stream.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } else if (!empty) {
                out.write(response.body);
            }
        }
    }

    private static List<Route> routesSnapshot() {
        synchronized (routes) {
            return new ArrayList<>(routes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
