/*
 * Wraps HttpURLConnection for two kinds of call. get and post share request, which opens the
 * connection through open, writes an optional form body, and turns any non-2xx status or I/O error
 * into HttpServerStatusException. httpGetURLHE instead buffers a whole response into an HttpEntity
 * and reports every failure as null. encodeParams builds both the query string and the form body,
 * readAll drains and closes each stream, and every connection is disconnected in a finally block.
 */
package com.evrelin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Plain HTTP calls on HttpURLConnection, so the JVM/system proxy settings apply. Texts are sent
 * and read as UTF-8.
 */
public class NetworkUtil {

    private static final String ENCODING = "UTF-8";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * GET with the params URL-encoded onto the query; the url may already hold a query. params
     * may be null. Returns the body; a non-2xx status or an I/O failure throws, with status -1 for
     * the latter.
     */
    public static String get(String url, Map<String, String> params) throws HttpServerStatusException {
        String query = encodeParams(params);
        String fullurl = url;
        // An empty query (a null or empty map, or only null keys) leaves the url untouched.
        if (query.length() > 0) {
            // How the query is joined, by example: "a/b" gets "?k=v", "a?x=1" gets "&k=v", and
            // "a?" or "a?x=1&" gets the query added directly.
            if (url.indexOf('?') < 0) {
                fullurl = url + "?" + query;
            } else if (url.endsWith("?") || url.endsWith("&")) {
                fullurl = url + query;
            } else {
                fullurl = url + "&" + query;
            }
        }
        return request(fullurl, "GET", null);
    }

    /**
     * POST with the params as an application/x-www-form-urlencoded body. Same results and errors
     * as get.
     */
    public static String post(String url, Map<String, String> params) throws HttpServerStatusException {
        // params may be null, which sends an empty body of length 0 rather than no body.
        return request(url, "POST", encodeParams(params));
    }

    /**
     * Fetches url into memory. Returns null on a non-2xx status or any failure; the entity's
     * content type is the server's.
     */
    public static HttpEntity httpGetURLHE(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            int status = conn.getResponseCode();
            // A non-2xx status gives null without reading any body, so the caller cannot tell it
            // apart from a network error.
            if (status < 200 || status >= 300) {
                return null;
            }
            byte[] data = readAll(conn.getInputStream());
            ByteArrayEntity entity = new ByteArrayEntity(data);
            entity.setContentType(conn.getContentType());
            return entity;
        } catch (Exception e) {
            // Exception covers I/O errors, malformed URLs and runtime errors alike, and all of
            // them end in null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String request(String url, String method, String body) throws HttpServerStatusException {
        HttpURLConnection conn = null;
        try {
            conn = open(url, method);
            if (body != null) {
                byte[] bytes = body.getBytes(ENCODING);
                // These settings must come before getOutputStream, which starts the request.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                String errtxt = "";
                // getErrorStream can be null, for example when the server sent no body, so the
                // message may stay empty.
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    try {
                        errtxt = new String(readAll(err), ENCODING);
                    } catch (IOException e) {
                        // the status alone is reported
                    }
                }
                throw new HttpServerStatusException(status, errtxt);
            }
            return new String(readAll(conn.getInputStream()), ENCODING);
        } catch (IOException e) {
            // Status -1 marks failures with no HTTP status, such as timeouts or refused
            // connections. A failure while reading a 2xx body also ends up here.
            throw new HttpServerStatusException(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Caching is off, so each call goes to the server.
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        return conn;
    }

    /** key=value pairs joined by "&"; a null key is skipped and a null value sent as "". */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder buff = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                // The separator goes before every pair except the first, so skipped null keys
                // leave no extra "&".
                if (buff.length() > 0) {
                    buff.append('&');
                }
                // Example: {"q":"a b", "n":null} gives "q=a+b&n=", in the map's iteration order.
                String value = entry.getValue() == null ? "" : entry.getValue();
                buff.append(URLEncoder.encode(entry.getKey(), ENCODING));
                buff.append('=');
                buff.append(URLEncoder.encode(value, ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return buff.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Reads in 4 KB chunks until the end of the stream, and the stream is closed even when
            // a read throws.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
