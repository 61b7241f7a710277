// Stands in for the servers the app calls: its backend (PaxAsyncTask.API_URL), the forecast service
// (com.obbenex.io ForecastService) and MapQuest's elevation service (ElevationRequester.MQ_API_URL),
// all on one HttpServer bound to 127.0.0.1. Data files: seed.json, forecast.json, heights.json in stubs/server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServers {
    /** The key util/Mcrypt hashes replies with. */
    static final String HASH_KEY = "HASH_KEY_PLACEHOLDER";
    static final Path DIR = Paths.get(System.getProperty("paxira.stub.dir", "stubs/server"));
    static final String JSON = "application/json; charset=utf-8";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    public final Store store = new Store();
    private final Backend backend = new Backend(store);
    private final HttpServer server;

    interface Handler {
        void handle(HttpExchange x) throws IOException;
    }

    private StubServers(int port, Path seed) throws IOException {
        store.load(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        context("/api/", this::api);
        context("/forecast/", this::forecast);
        context("/elevation/", this::elevation);
        server.start();
    }

    /** port 0 takes a free port; seed null reads system property paxira.stub.seed, else stubs/server/seed.json. */
    public static StubServers start(int port, Path seed) throws IOException {
        return new StubServers(port, seed != null ? seed
                : Paths.get(System.getProperty("paxira.stub.seed", DIR.resolve("seed.json").toString())));
    }

    public String apiUrl() {
        return forecastUrl() + "/api/";
    }

    public String forecastUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String elevationUrl() {
        return forecastUrl() + "/elevation/v1/profile?";
    }

    /** Points the app at this server: paxira.api.url, paxira.forecast.url, paxira.elevation.url. */
    public StubServers setSystemProperties() {
        System.setProperty("paxira.api.url", apiUrl());
        System.setProperty("paxira.forecast.url", forecastUrl());
        System.setProperty("paxira.elevation.url", elevationUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port [seed file]]. */
    public static void main(String[] args) throws IOException {
        StubServers s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("paxira.api.url=" + s.apiUrl());
        System.out.println("paxira.forecast.url=" + s.forecastUrl());
        System.out.println("paxira.elevation.url=" + s.elevationUrl());
    }

    private void context(String path, Handler h) {
        server.createContext(path, x -> {
            try {
                h.handle(x);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(x, 500, "text/plain; charset=utf-8", e.toString());
            }
        });
    }

    private void api(HttpExchange x) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        byte[] body = x.getRequestBody().readAllBytes();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (b.find())
            for (String part : ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).split(Pattern.quote("\r\n--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) continue;
                byte[] v = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (n.group(2) != null) files.put(n.group(1), v);
                else fields.put(n.group(1), new String(v, StandardCharsets.UTF_8));
            }
        int code = 200;
        Object reply;
        try {
            reply = backend.handle(x.getRequestURI().getPath().substring("/api/".length()), fields, files);
            if (reply == null) {
                code = 403;
                reply = Backend.fail("token mismatch");
            }
        } catch (UnsupportedOperationException e) {
            code = 404;
            reply = Backend.fail(e.getMessage());
        }
        String data = Backend.G.toJson(reply);
        JsonObject outer = new JsonObject();
        outer.addProperty("data", data);
        outer.addProperty("hash", sha1(sha1(data) + sha1(HASH_KEY)));
        send(x, code, JSON, outer.toString());
    }

    /** GET /forecast/<key>/<lat>,<lng>: the nearest place of forecast.json, its times counted from now. */
    private void forecast(HttpExchange x) throws IOException {
        double lat, lng;
        try {
            String[] p = x.getRequestURI().getPath().split("/")[3].split(",");
            lat = Double.parseDouble(p[0]);
            lng = Double.parseDouble(p[1]);
        } catch (RuntimeException e) {
            send(x, 400, JSON, "{\"code\":400,\"error\":\"The given location is invalid.\"}");
            return;
        }
        // The real forecast service works out a forecast for the exact point asked, while this
        // stub copies the place in forecast.json nearest to it by great-circle distance and then
        // only overwrites that place's coordinates and times, so any two points nearer the same
        // place get the same weather; the key segment of the path is never read.
        JsonObject best = null;
        for (JsonElement e : read("forecast.json").getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            if (best == null || km(lat, lng, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble())
                    < km(lat, lng, best.get("latitude").getAsDouble(), best.get("longitude").getAsDouble())) best = o;
        }
        long now = System.currentTimeMillis() / 1000;
        best.addProperty("latitude", lat);
        best.addProperty("longitude", lng);
        best.getAsJsonObject("currently").addProperty("time", now);
        for (String block : new String[]{"hourly", "daily"}) {
            JsonArray a = best.getAsJsonObject(block).getAsJsonArray("data");
            for (int i = 0; i < a.size(); i++) {
                JsonObject p = a.get(i).getAsJsonObject();
                long t = now + i * (block.equals("hourly") ? 3600L : 86400L);
                p.addProperty("time", t);
                for (String k : new String[]{"sunriseTime", "sunsetTime"})
                    if (p.has(k)) p.addProperty(k, t + p.get(k).getAsLong());
            }
        }
        send(x, 200, JSON, best.toString());
    }

    /** GET /elevation/v1/profile?...&latLngCollection=<polyline>: heights from heights.json, distances from the start. */
    private void elevation(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String kv : (raw == null ? "" : raw).split("&"))
            if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        List<double[]> points;
        try {
            points = decode(q.get("latLngCollection"));
        } catch (RuntimeException e) {
            send(x, 400, JSON, "{\"info\":{\"statuscode\":400,\"messages\":[\"latLngCollection is missing or invalid\"]}}");
            return;
        }
        // Where the real elevation service looks up terrain heights, this stub interpolates them
        // from the fixed grid in heights.json and gives the grid's default value for points
        // outside it; of the query parameters only latLngCollection and unit are read, so any key
        // sent is ignored.
        JsonObject grid = read("heights.json");
        double unit = "m".equals(q.get("unit")) ? 1.609344 : 1, distance = 0;
        JsonArray profile = new JsonArray(), shape = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            if (i > 0) distance += km(points.get(i - 1)[0], points.get(i - 1)[1], p[0], p[1]) / unit;
            JsonObject e = new JsonObject();
            e.addProperty("distance", Math.round(distance * 1000) / 1000.0);
            e.addProperty("height", Math.round(height(grid, p[0], p[1])));
            profile.add(e);
            shape.add(p[0]);
            shape.add(p[1]);
        }
        JsonObject r = new JsonObject(), info = new JsonObject();
        info.addProperty("statuscode", 0);
        r.add("elevationProfile", profile);
        r.add("shapePoints", shape);
        r.add("info", info);
        send(x, 200, JSON, r.toString());
    }

    /** Bilinear over the grid (rows from lat0 northwards, columns from lng0 eastwards, `step` degrees apart). */
    static double height(JsonObject g, double lat, double lng) {
        JsonArray rows = g.getAsJsonArray("grid");
        int cols = rows.get(0).getAsJsonArray().size();
        double y = (lat - g.get("lat0").getAsDouble()) / g.get("step").getAsDouble();
        double x = (lng - g.get("lng0").getAsDouble()) / g.get("step").getAsDouble();
        if (y < 0 || x < 0 || y > rows.size() - 1 || x > cols - 1) return g.get("default").getAsDouble();
        int r = Math.min((int) y, rows.size() - 2), c = Math.min((int) x, cols - 2);
        double fy = y - r, fx = x - c;
        JsonArray r0 = rows.get(r).getAsJsonArray(), r1 = rows.get(r + 1).getAsJsonArray();
        return (r0.get(c).getAsDouble() * (1 - fx) + r0.get(c + 1).getAsDouble() * fx) * (1 - fy)
                + (r1.get(c).getAsDouble() * (1 - fx) + r1.get(c + 1).getAsDouble() * fx) * fy;
    }

    /** Google's encoded polyline (1e5) to [lat, lng] pairs; throws on a malformed string. */
    static List<double[]> decode(String s) {
        List<double[]> out = new ArrayList<>();
        int i = 0, lat = 0, lng = 0;
        while (i < s.length()) {
            int[] v = new int[2];
            for (int k = 0; k < 2; k++) {
                int r = 0, shift = 0, b;
                do {
                    b = s.charAt(i++) - 63;
                    r |= (b & 31) << shift;
                    shift += 5;
                } while (b >= 32);
                v[k] = (r & 1) != 0 ? ~(r >> 1) : r >> 1;
            }
            lat += v[0];
            lng += v[1];
            out.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
    }

    static String sha1(String s) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Non-ASCII characters go out as \\u escapes, so any client charset reads the JSON alike. */
    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        StringBuilder a = new StringBuilder();
        for (char c : body.toCharArray()) a.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        byte[] out = a.toString().getBytes(StandardCharsets.US_ASCII);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }
}
