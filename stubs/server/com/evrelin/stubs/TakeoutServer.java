// Stand-in for the take-out server and the map/geocoding/geolocation/picture services the app calls; test and start scope only.
package com.evrelin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP server on 127.0.0.1 answering every host the app talks to. Requests reach it either
 * through {@link #useAsProxy()} (absolute request URIs, dispatched on host + path) or directly at
 * http://127.0.0.1:port/... (dispatched on path alone). Requests are handled one at a time on the
 * server's dispatcher thread; state accessors synchronize on the same lock.
 */
public class TakeoutServer {
    static final String API_HOST = "api.takeout.example";
    static final String GOOGLE_MAPS_HOST = "maps.googleapis.com";
    static final String JUHE_HOST = "lbs.juhe.cn";
    static final String GOOGLE_LOC_HOST = "www.google.com";
    private static final Pattern SIZE_SUFFIX = Pattern.compile("!(\\d+)\\.(\\d+)$");

    /** A parsed request: lower-case host (no port), path, method, decoded parameters, raw body. */
    static final class Req {
        String host, path, method, body;
        final Map<String, String> params = new HashMap<>();

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** A reply: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object json) {
            return new Reply(200, "application/json;charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final TakeoutApi api;
    private final MapServices maps;
    private final Set<String> picHosts = new HashSet<>();
    private final Set<String> picPaths = new HashSet<>();
    private Map<String, String> savedProxyProps;

    private TakeoutServer(JSONObject data) throws Exception {
        api = new TakeoutApi(data);
        maps = new MapServices(data);
        for (String url : api.pictureUrls()) {
            URI u = URI.create(url);
            picHosts.add(u.getHost().toLowerCase());
            picPaths.add(u.getPath());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Loads /takeout-data.json from the class path, starts the server and returns it. */
    public static TakeoutServer start() {
        try (InputStream in = TakeoutServer.class.getResourceAsStream("/takeout-data.json")) {
            if (in == null) throw new IllegalStateException("class path resource /takeout-data.json not found");
            TakeoutServer s = new TakeoutServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start TakeoutServer: " + e, e);
        }
    }

    /** Starts the server on a free port of 127.0.0.1, prints the port and serves until the JVM is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("TakeoutServer on 127.0.0.1, port " + start().port() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and restores the proxy properties changed by {@link #useAsProxy()}. */
    public void stop() {
        server.stop(0);
        synchronized (this) {
            if (savedProxyProps != null) {
                savedProxyProps.forEach((k, v) -> {
                    if (v == null) System.clearProperty(k); else System.setProperty(k, v);
                });
                savedProxyProps = null;
            }
        }
    }

    /** Routes all plain-http traffic of this JVM (except to 127.0.0.1/localhost) through this server. */
    public synchronized void useAsProxy() {
        if (savedProxyProps == null) {
            savedProxyProps = new HashMap<>();
            for (String k : new String[] {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"})
                savedProxyProps.put(k, System.getProperty(k));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** Sets what the "check" service reports; when closed, submitorder answers code "403". */
    public synchronized void setServiceOpen(boolean open, String closeMsg) {
        api.setServiceOpen(open, closeMsg);
    }

    /** Copies of the stored orders, oldest first (same JSON as orderdetail's data). */
    public synchronized List<JSONObject> orders() {
        try {
            return api.orders();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves an order to another status code (W, N, D, S, C, B, ...), e.g. to D so it can be completed. */
    public synchronized void setOrderStatus(long orderId, String status) {
        try {
            api.setOrderStatus(orderId, status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shop's side: adds a reply to the order's latest remind. */
    public synchronized void replyToRemind(long orderId, String msg) {
        try {
            api.replyToRemind(orderId, msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Recorded click logs, each {member_id, type, content}. */
    public synchronized List<Map<String, Object>> clicks() {
        return api.clicks();
    }

    /** Recorded SNS associations, each {member_id, pid, provider}. */
    public synchronized List<Map<String, Object>> associations() {
        return api.associations();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
            else if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
        }
        req.host = host.toLowerCase();
        req.path = uri.getRawPath() == null ? "/" : URLDecoder.decode(uri.getRawPath(), StandardCharsets.UTF_8);
        req.method = ex.getRequestMethod().toUpperCase();
        try (InputStream in = ex.getRequestBody()) {
            req.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        parseForm(uri.getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean jsonBody = (type != null && type.contains("json")) || req.body.trim().startsWith("{");
        if (!jsonBody) parseForm(req.body, req.params);
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Reply route(Req r) throws Exception {
        boolean local = r.host.equals("127.0.0.1") || r.host.equals("localhost");
        if ((local || r.host.equals(API_HOST)) && r.path.startsWith("/open/")) return api.handle(r);
        if ((local || r.host.equals(GOOGLE_MAPS_HOST)) && r.path.equals("/maps/api/geocode/json")) return maps.googleGeocode(r);
        if ((local || r.host.equals(JUHE_HOST)) && r.path.startsWith("/api/")) return maps.juhe(r);
        if ((local || r.host.equals(GOOGLE_LOC_HOST)) && r.path.equals("/loc/json") && r.method.equals("POST")) return maps.geolocate(r);
        if ((local || picHosts.contains(r.host)) && r.method.equals("GET")) return picture(r.path);
        return Reply.notFound();
    }

    /** A solid-colour PNG for a picture named in the data file; "!W.H" at the end sets the size (default 64x64). */
    private Reply picture(String path) throws IOException {
        Matcher m = SIZE_SUFFIX.matcher(path);
        int w = 64, h = 64;
        if (m.find()) {
            w = Math.max(1, Math.min(512, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(512, Integer.parseInt(m.group(2))));
            path = path.substring(0, m.start());
        }
        if (!picPaths.contains(path)) return Reply.notFound();
        // In this stub every picture named in the data is one flat colour, taken from a hash of
        // its path, at the size asked for up to 512 by 512; a real picture host would send the
        // stored image itself.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    /** Parses a finite double, or returns null. */
    static Double num(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The objects of a JSON array as a list (org.json on Android has no iterator). */
    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }
}
