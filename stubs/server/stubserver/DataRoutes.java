package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data area: global config, app config, ad config, templates, the column tree, article pages,
 * pictures and plain web pages, all computed from stubs/server/data/data (see its README).
 * Addresses in the data that start with "/" are sent with StubServer.BASE in front.
 * State keys read: "data.latestVersion" (String, overrides the app config's latest version),
 * "data.version.&lt;columnId&gt;" and "data.columnsVersion.&lt;parentId&gt;" (Integer, added to the data's
 * article / column-list version, so a test can make the server's data newer); "data.hidden.&lt;columnId&gt;"
 * (any value) leaves the column out of its parent's list.
 */
public class DataRoutes implements StubServer.Routes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final LocalDateTime NEWEST = LocalDateTime.of(2013, 6, 1, 12, 0, 0);

    @Override
    public void register(StubServer s) {
        s.route("/getGlobalConfig", r -> StubServer.Response.json(Json.write(absolute(load(s, "global.json")))));
        s.route("/getAppConfig", r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> cfg = (Map<String, Object>) absolute(load(s, "appconfig.json"));
            Object latest = s.state.get("data.latestVersion");
            if (latest != null) cfg.put("lastestVersion", String.valueOf(latest));
            return StubServer.Response.json(Json.write(cfg));
        });
        s.route("/getAdConfig", r -> StubServer.Response.json(s.dataText("data/adconfig.json")));
        s.route("/template/news", r -> StubServer.Response.text(s.dataText("data/newsTemplate.html")));
        s.route("/template/weather", r -> StubServer.Response.bytes(zip(s.dataDir().resolve("data/weatherTemplate")), "application/zip"));
        s.route("/download/update.apk", r -> StubServer.Response.bytes(apk(s), "application/vnd.android.package-archive"));
        s.route("/getColumns", r -> {
            Map<String, Object> parent = parents(s).get(String.valueOf(r.intParam("parentColumnId", 0)));
            if (parent == null) return StubServer.Response.status(404, "no parent column " + r.param("parentColumnId"));
            List<Object> columns = new ArrayList<Object>();
            for (Object o : (List<?>) parent.get("columns")) {
                Map<?, ?> c = (Map<?, ?>) o;
                if (s.state.containsKey("data.hidden." + c.get("columnId"))) continue;
                Map<String, Object> col = new LinkedHashMap<String, Object>();
                col.put("columnId", c.get("columnId"));
                col.put("columnName", c.get("columnName"));
                col.put("version", articleVersion(s, c));
                col.put("topNum", num(c.get("topNum"), 0));
                col.put("imgUrl", c.containsKey("image") ? StubServer.BASE + "/image?name=" + c.get("image") : "");
                columns.add(col);
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("version", num(parent.get("version"), 1) + bump(s, "data.columnsVersion." + r.intParam("parentColumnId", 0)));
            out.put("columns", columns);
            return StubServer.Response.json(Json.write(out));
        });
        s.route("/getArticles", r -> {
            Map<?, ?> c = column(s, r.intParam("columnId", 0));
            if (c == null) return StubServer.Response.status(404, "no column " + r.param("columnId"));
            int last = r.intParam("lastFileId", 0), count = r.intParam("count", 20);
            List<Object> list = new ArrayList<Object>();
            boolean hasMore = false;
            for (int n = num(c.get("count"), 0); n >= 1; n--) {
                int fileId = num(c.get("columnId"), 0) * 1000 + n;
                if (last > 0 && fileId >= last) continue;
                if (list.size() == count) {
                    hasMore = true;
                    break;
                }
                list.add(article(c, n));
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("version", articleVersion(s, c));
            out.put("hasMore", hasMore);
            out.put("list", list);
            return StubServer.Response.json(Json.write(out));
        });
        s.route("/image", r -> png(s, "data/images/", r.param("name")));
        s.route("/page", r -> {
            String title;
            String body;
            if (r.param("link") != null) {
                List<?> links = (List<?>) ((Map<?, ?>) load(s, "appconfig.json")).get("websiteLinks");
                Map<?, ?> link = (Map<?, ?>) links.get(r.intParam("link", 0));
                title = String.valueOf(link.get("name"));
                body = title;
            } else {
                Map<String, Object> a = article(s, r.intParam("fileId", 0));
                if (a == null) return StubServer.Response.status(404, "no article " + r.param("fileId"));
                title = String.valueOf(a.get("title"));
                body = String.valueOf(a.get("attAbstract"));
            }
            StubServer.Response page = StubServer.Response.text("<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h2>" + title + "</h2><p>" + body + "</p></body></html>");
            page.type = "text/html; charset=utf-8";
            return page;
        });
    }

    /** The list item of article fileId (columnId * 1000 + n), as /getArticles sends it; null if there is none. */
    public static Map<String, Object> article(StubServer s, int fileId) throws IOException {
        Map<?, ?> c = column(s, fileId / 1000);
        int n = fileId % 1000;
        return c == null || n < 1 || n > num(c.get("count"), 0) ? null : article(c, n);
    }

    /** The data of a column (any parent's), or null. */
    public static Map<?, ?> column(StubServer s, int columnId) throws IOException {
        for (Map<String, Object> parent : parents(s).values()) {
            for (Object o : (List<?>) parent.get("columns")) {
                if (num(((Map<?, ?>) o).get("columnId"), 0) == columnId) return (Map<?, ?>) o;
            }
        }
        return null;
    }

    /** Article n of a column (n = count is the newest, at the top); p is its place from the top, 1-based. */
    private static Map<String, Object> article(Map<?, ?> c, int n) {
        int columnId = num(c.get("columnId"), 0);
        int fileId = columnId * 1000 + n;
        int p = num(c.get("count"), 0) - n + 1;
        String image = "";
        List<?> images = (List<?>) c.get("images");
        int every = num(c.get("imageEvery"), 1);
        if (p <= num(c.get("topNum"), 0) && c.containsKey("headlineImage")) image = (String) c.get("headlineImage");
        else if (images != null) image = (String) images.get((p - 1) % images.size());
        else if (c.containsKey("image") && p % every == 0) image = (String) c.get("image");
        String imageUrl = image.isEmpty() ? "" : StubServer.BASE + "/image?name=" + image;
        int linkEvery = num(c.get("linkEvery"), 0);
        List<?> links = (List<?>) c.get("links");
        boolean link = linkEvery > 0 && p % linkEvery == 0 || links != null && links.contains(p);
        List<?> imageArticles = (List<?>) c.get("imageArticles");
        String type = imageArticles != null && imageArticles.contains(p) ? "61" : String.valueOf(c.containsKey("articleType") ? c.get("articleType") : "0");
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("fileId", String.valueOf(fileId));
        a.put("title", String.format(String.valueOf(c.get("title")), n));
        a.put("attAbstract", String.format(String.valueOf(c.get("abstract")), n));
        a.put("publishtime", NEWEST.minusHours(p).format(TIME));
        a.put("imageUrl", imageUrl);
        a.put("videoUrl", Boolean.TRUE.equals(c.get("video")) ? StubServer.BASE + "/video?fileId=" + fileId : "");
        a.put("contentUrl", StubServer.BASE + (link ? "/page?fileId=" : "/getArticleContent?fileId=") + fileId);
        a.put("shareUrl", StubServer.BASE + "/page?fileId=" + fileId);
        a.put("articleType", type);
        a.put("phoneImageUrl", imageUrl);
        a.put("version", "1");
        return a;
    }

    /** The PNG named name (a plain file name) in folder of the data folder; 404 when there is none. */
    static StubServer.Response png(StubServer s, String folder, String name) throws IOException {
        Path p = name == null || name.contains("..") || name.contains("/") ? null : s.dataDir().resolve(folder + name);
        if (p == null || !Files.isRegularFile(p)) return StubServer.Response.status(404, "no image " + name);
        return StubServer.Response.bytes(Files.readAllBytes(p), "image/png");
    }

    private static int articleVersion(StubServer s, Map<?, ?> c) {
        return num(c.get("version"), 1) + bump(s, "data.version." + c.get("columnId"));
    }

    private static int bump(StubServer s, String key) {
        Object v = s.state.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> parents(StubServer s) throws IOException {
        return (Map<String, Map<String, Object>>) ((Map<?, ?>) load(s, "columns.json")).get("parents");
    }

    private static Object load(StubServer s, String name) throws IOException {
        return Json.parse(s.dataText("data/" + name));
    }

    private static int num(Object o, int fallback) {
        return o instanceof Number ? ((Number) o).intValue() : fallback;
    }

    /** Puts StubServer.BASE in front of every string value that starts with "/". */
    @SuppressWarnings("unchecked")
    private static Object absolute(Object o) {
        if (o instanceof String && ((String) o).startsWith("/")) return StubServer.BASE + o;
        if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> absolute(v));
        if (o instanceof List) ((List<Object>) o).replaceAll(DataRoutes::absolute);
        return o;
    }

    /** A zip of every file under dir, entries named by their path below dir. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** The "latest version" package: a zip naming the version it stands for. */
    private static byte[] apk(StubServer s) throws IOException {
        Object latest = s.state.get("data.latestVersion");
        String version = latest != null ? String.valueOf(latest) : String.valueOf(((Map<?, ?>) load(s, "appconfig.json")).get("lastestVersion"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A small JSON reader and writer (the server uses the JDK only): objects, arrays, strings, numbers, booleans, null. */
    public static final class Json {
        private final String t;
        private int i;

        private Json(String text) {
            t = text;
        }

        public static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.t.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        }

        private Object value() {
            ws();
            char c = t.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                i++;
                ws();
                if (t.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                } while (t.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                ws();
                if (t.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    ws();
                } while (t.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (t.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < t.length() && "+-0123456789.eE".indexOf(t.charAt(i)) >= 0) i++;
            String num = t.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            return num.matches("-?\\d+") ? (Object) Integer.valueOf(num) : (Object) Double.valueOf(num);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            for (char c; (c = t.charAt(i++)) != '"';) {
                if (c != '\\') { b.append(c); continue; }
                char e = t.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(t.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        public static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object v : (List<?>) o) {
                    b.append(sep);
                    write(v, b);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
