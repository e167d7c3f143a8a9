package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the newspaper's back end (the app's servers cannot be had here): one HTTP server on
 * 127.0.0.1:PORT whose routes compute their answers from the data folder and from what was posted.
 * Each area registers its routes in its own class (see the list in start()).
 * Run alone: java stubserver.StubServer [dataDir]
 */
public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** One request: path, decoded query and form parameters, raw body, request headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;
        public final HttpExchange exchange;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = readAll(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** An answer: status, content type, body, extra headers. */
    public static class Response {
        public int status = 200;
        public String type = "text/plain; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public static Response text(String s) {
            Response r = new Response();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response json(String s) {
            Response r = text(s);
            r.type = "application/json; charset=utf-8";
            return r;
        }

        public static Response bytes(byte[] b, String type) {
            Response r = new Response();
            r.body = b;
            r.type = type;
            return r;
        }

        public static Response status(int status, String s) {
            Response r = text(s);
            r.status = status;
            return r;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** An area of the back end: registers its routes. */
    public interface Routes {
        void register(StubServer server);
    }

    private static StubServer running;

    private final HttpServer http;
    private final Path dataDir;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    /** Everything the app posted or changed (comments, users, votes, uploads), for this run. */
    public final Map<String, Object> state = new java.util.concurrent.ConcurrentHashMap<String, Object>();

    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::dispatch);
    }

    /** Starts the server once for this JVM (idempotent) on the data folder stubs/server/data. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            StubServer s = new StubServer(defaultDataDir());
            Routes[] areas = {
                // one line per area
                new InteractionRoutes(),
                new ArticleRoutes(),
                new PictureRoutes(),
                new DataRoutes(),
                new PaperRoutes(),
                new StartRoutes(),
                new AccountRoutes(),
            };
            for (Routes area : areas) area.register(s);
            s.http.start();
            running = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + PORT, e);
        }
    }

    /** Stops the server (tests that check offline behaviour); start() starts a fresh one. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static synchronized StubServer get() {
        return running;
    }

    private static Path defaultDataDir() {
        String dir = System.getProperty("stubserver.data");
        if (dir != null) return Paths.get(dir);
        Path p = Paths.get("stubs/server/data");
        return Files.isDirectory(p) ? p : Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");
    }

    public Path dataDir() {
        return dataDir;
    }

    /** Reads a file of the data folder as UTF-8 text. */
    public String dataText(String relative) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(relative)), StandardCharsets.UTF_8);
    }

    /** Registers a handler for an exact path. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Response r;
        try {
            Request req = new Request(ex);
            Handler h = routes.get(req.path);
            r = h == null ? Response.status(404, "no route " + req.path) : h.handle(req);
        } catch (Exception e) {
            r = Response.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("stubserver.data", args[0]);
        start();
        System.out.println("stub server on " + BASE);
    }
}
