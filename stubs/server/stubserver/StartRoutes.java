package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Start area: the splash pages (list and files, data/start) and the weather interface (data/weather).
 * state "weather.cityListVersion" overrides the city list's version (a test raises it).
 */
public class StartRoutes implements StubServer.Routes {

    @Override
    public void register(final StubServer server) {
        server.route("/appconfig_if/getAppCustomization", req -> {
            StringBuilder sb = new StringBuilder("{\"appId\":\"").append(esc(req.param("appId"))).append("\",\"list\":[");
            int n = 0;
            for (String[] p : rows(server, "start/pages.txt")) {
                if (n++ > 0) sb.append(',');
                sb.append("{\"pageId\":").append(p[0]).append(",\"pageName\":\"").append(esc(p[1]))
                        .append("\",\"pageType\":").append(p[2]).append(",\"residenceTime\":\"").append(p[3])
                        .append("\",\"displayOrder\":").append(p[4]).append(",\"fileUrl\":\"")
                        .append(StubServer.BASE).append("/start/").append(p[5]).append("\"}");
            }
            return StubServer.Response.json(sb.append("]}").toString());
        });
        // the splash files themselves, one route per file of data/start
        try (Stream<Path> files = Files.list(server.dataDir().resolve("start"))) {
            files.filter(f -> !f.toString().endsWith(".txt")).forEach(f -> {
                final String name = f.getFileName().toString();
                server.route("/start/" + name, req -> StubServer.Response.bytes(Files.readAllBytes(f), type(name)));
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        server.route("/weather/getCityWeather", req -> {
            String[] c = city(server, req.param("cityCode"));
            if (c == null) return StubServer.Response.status(404, "no city " + req.param("cityCode"));
            return StubServer.Response.text("var weatherJson = {\"cityName\":\"" + c[1] + "\",\"cityCode\":\"" + c[2]
                    + "\",\"weather\":\"" + c[5] + "\",\"temp\":\"" + c[6] + "\",\"wind\":\"" + c[7] + "\"}");
        });
        server.route("/weather/getCityList2", req -> {
            StringBuilder sb = new StringBuilder("[");
            String province = null;
            for (String[] c : rows(server, "weather/cities.txt")) {
                if (!c[0].equals(province)) {
                    if (province != null) sb.append("]},");
                    province = c[0];
                    sb.append("{\"provinceName\":\"").append(c[0]).append("\",\"cityList\":[");
                } else {
                    sb.append(',');
                }
                sb.append("{\"cityName\":\"").append(c[1]).append("\",\"cityCode\":\"").append(c[2]).append("\"}");
            }
            return StubServer.Response.json(sb.append(province == null ? "]" : "]}]").toString());
        });
        server.route("/weather/getCityListVersion", req -> {
            Object v = server.state.get("weather.cityListVersion");
            return StubServer.Response.text(v != null ? v.toString() : server.dataText("weather/version.txt").trim());
        });
        // the city nearest to the given position
        server.route("/weather/getCityCode", req -> {
            double lat = Double.parseDouble(req.param("latitude")), lon = Double.parseDouble(req.param("longitude"));
            String[] best = null;
            double bestD = Double.MAX_VALUE;
            for (String[] c : rows(server, "weather/cities.txt")) {
                double d = Math.pow(Double.parseDouble(c[3]) - lat, 2) + Math.pow(Double.parseDouble(c[4]) - lon, 2);
                if (d < bestD) {
                    bestD = d;
                    best = c;
                }
            }
            return StubServer.Response.text(best == null ? "" : best[2]);
        });
    }

    private static String[] city(StubServer server, String code) throws IOException {
        for (String[] c : rows(server, "weather/cities.txt")) {
            if (c[2].equals(code)) return c;
        }
        return null;
    }

    /** The '|'-separated rows of a data file, comment lines left out. */
    private static List<String[]> rows(StubServer server, String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : server.dataText(file).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split("\\|"));
        }
        return rows;
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
