// Stand-in for the Google geocoding, Juhe (lbs.juhe.cn) and Google network-geolocation services the app calls; test and start scope only.
package com.evrelin.stubs;

import com.evrelin.stubs.TakeoutServer.Reply;
import com.evrelin.stubs.TakeoutServer.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers computed from the "places", "cells", "wifis" and "gps_offset" tables of the data file,
 * in the reply shapes GeocodeAddrUtil and the network locator read.
 */
class MapServices {
    private static final String[] COMPONENT_TYPES = {"street_number", "route", "sublocality", "locality", "country"};

    private final JSONObject data;

    MapServices(JSONObject data) {
        this.data = data;
    }

    /** Places whose name or address holds every term of the query (terms split on blanks and '+'). */
    static List<JSONObject> matchPlaces(JSONObject data, String query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String[] terms = query.trim().split("[\\s+]+");
        if (query.trim().isEmpty()) return found;
        for (JSONObject p : TakeoutServer.objects(data.getJSONArray("places"))) {
            boolean all = true;
            for (String t : terms) all &= holds(p.getString("name") + " " + p.getString("address"), t);
            if (all) found.add(p);
        }
        return found;
    }

    /** The text contains the term whole or as two pieces of two characters or more: Chinese runs words together ("上海延吉新村"). */
    private static boolean holds(String text, String term) {
        if (text.contains(term)) return true;
        for (int i = 2; i <= term.length() - 2; i++)
            if (text.contains(term.substring(0, i)) && text.contains(term.substring(i))) return true;
        return false;
    }

    /**
     * The coordinate correction, as {lat, lng}: kind 1 shifts a device fix by the data file's
     * gps_offset into map coordinates (the frame of "places"), kind 2 takes a map point back;
     * null for any other kind.
     */
    static double[] correct(JSONObject data, double lat, double lng, String kind) throws JSONException {
        int sign = kind.equals("1") ? 1 : kind.equals("2") ? -1 : 0;
        if (sign == 0) return null;
        JSONObject off = data.getJSONObject("gps_offset");
        return new double[] {TakeoutServer.round(lat + sign * off.getDouble("lat"), 6),
                TakeoutServer.round(lng + sign * off.getDouble("lng"), 6)};
    }

    /** The nearest place within reverse_radius_km, or null. */
    private JSONObject nearestPlace(double lat, double lng) throws JSONException {
        JSONObject best = null;
        double bestKm = data.getDouble("reverse_radius_km");
        for (JSONObject p : TakeoutServer.objects(data.getJSONArray("places"))) {
            double km = TakeoutServer.distanceKm(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    // ---- maps.googleapis.com /maps/api/geocode/json ----

    Reply googleGeocode(Req r) throws JSONException {
        List<JSONObject> places = new ArrayList<>();
        if (!r.param("latlng").isEmpty()) {
            String[] ll = r.param("latlng").split(",");
            Double lat = ll.length == 2 ? TakeoutServer.num(ll[0]) : null, lng = ll.length == 2 ? TakeoutServer.num(ll[1]) : null;
            if (lat == null || lng == null) return googleStatus("INVALID_REQUEST");
            JSONObject p = nearestPlace(lat, lng);
            // A reverse lookup yields at most one result, the nearest place. The live geocoding
            // service returns several results, from street address up to country.
            if (p != null) places.add(p);
        } else if (!r.param("address").isEmpty()) {
            places = matchPlaces(data, r.param("address"));
        } else {
            return googleStatus("INVALID_REQUEST");
        }
        if (places.isEmpty()) return googleStatus("ZERO_RESULTS");
        JSONArray results = new JSONArray();
        for (JSONObject p : places) {
            JSONArray comps = new JSONArray();
            JSONArray names = p.getJSONArray("components");
            for (int i = 0; i < names.length(); i++)
                comps.put(new JSONObject().put("long_name", names.getString(i)).put("short_name", names.getString(i))
                        .put("types", new JSONArray().put(COMPONENT_TYPES[Math.min(i, COMPONENT_TYPES.length - 1)])));
            // location_type is always ROOFTOP and the result type is always street_address. The
            // live service varies both with the match.
            results.put(new JSONObject().put("address_components", comps).put("formatted_address", p.getString("address"))
                    .put("geometry", new JSONObject().put("location_type", "ROOFTOP").put("location",
                            new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))))
                    .put("types", new JSONArray().put("street_address")));
        }
        return Reply.json(new JSONObject().put("status", "OK").put("results", results));
    }

    private static Reply googleStatus(String status) throws JSONException {
        return Reply.json(new JSONObject().put("status", status).put("results", new JSONArray()));
    }

    // ---- lbs.juhe.cn /api/*.php : success is resultcode "1" with a "row" object ----

    Reply juhe(Req r) throws JSONException {
        switch (r.path) {
            case "/api/google.php": {
                Double lat = TakeoutServer.num(r.param("lat")), lng = TakeoutServer.num(r.param("lon"));
                double[] fixed = lat == null || lng == null ? null : correct(data, lat, lng, r.param("kind"));
                if (fixed == null) return juheError("202", "参数错误");
                return juheRow(new JSONObject().put("lat", lat).put("lon", lng).put("off_lat", fixed[0]).put("off_lon", fixed[1]));
            }
            case "/api/getaddressbylng.php": {
                Double lng = TakeoutServer.num(r.param("lngx")), lat = TakeoutServer.num(r.param("lngy"));
                if (lat == null || lng == null) return juheError("202", "参数错误");
                JSONObject p = nearestPlace(lat, lng);
                return p == null ? juheError("201", "未找到地址") : juheRow(placeRow(p));
            }
            case "/api/getlngbyaddress.php": {
                List<JSONObject> found = matchPlaces(data, r.param("addr"));
                return found.isEmpty() ? juheError("201", "未找到地址") : juheRow(placeRow(found.get(0)));
            }
            default:
                return Reply.notFound();
        }
    }

    private static JSONObject placeRow(JSONObject p) throws JSONException {
        return new JSONObject().put("address", p.getString("address")).put("lngx", p.getDouble("lng")).put("lngy", p.getDouble("lat"));
    }

    private static Reply juheRow(JSONObject row) throws JSONException {
        return Reply.json(new JSONObject().put("resultcode", "1").put("reason", "success").put("row", row));
    }

    private static Reply juheError(String code, String reason) throws JSONException {
        return Reply.json(new JSONObject().put("resultcode", code).put("reason", reason));
    }

    // ---- www.google.com /loc/json (POST, JSON body) ----

    /** Averages latitude, longitude and accuracy over the known towers; {} when none is known. */
    Reply geolocate(Req r) throws JSONException {
        JSONObject req;
        try {
            req = new JSONObject(r.body);
        } catch (JSONException e) {
            return new Reply(400, "text/plain;charset=utf-8", "bad json".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : TakeoutServer.objects(req.optJSONArray("cell_towers")))
            for (JSONObject c : TakeoutServer.objects(data.getJSONArray("cells")))
                if (t != null && t.optLong("cell_id", -1) == c.getLong("cell_id") && t.optLong("location_area_code", -1) == c.getLong("lac"))
                    hits.add(c);
        for (JSONObject t : TakeoutServer.objects(req.optJSONArray("wifi_towers")))
            for (JSONObject w : TakeoutServer.objects(data.getJSONArray("wifis")))
                if (t != null && t.optString("mac_address").equalsIgnoreCase(w.getString("mac")))
                    hits.add(w);
        if (hits.isEmpty()) return Reply.json(new JSONObject());
        double lat = 0, lng = 0, acc = 0;
        for (JSONObject h : hits) {
            lat += h.getDouble("lat") / hits.size();
            lng += h.getDouble("lng") / hits.size();
            acc += h.getDouble("accuracy") / hits.size();
        }
        return Reply.json(new JSONObject().put("location", new JSONObject().put("latitude", TakeoutServer.round(lat, 6))
                .put("longitude", TakeoutServer.round(lng, 6)).put("accuracy", TakeoutServer.round(acc, 1))));
    }
}
