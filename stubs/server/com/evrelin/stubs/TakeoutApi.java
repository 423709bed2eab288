// Stand-in for the take-out server's /open/*.do services (shops, orders, members) the app calls; test and start scope only.
package com.evrelin.stubs;

import com.evrelin.stubs.TakeoutServer.Reply;
import com.evrelin.stubs.TakeoutServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies are {"code":"200","data":...} on success and {"code":"500","data":"message"} on
 * failure (a closed service answers submitorder with code "403"), as JSONUtil reads them.
 */
class TakeoutApi {
    private static final Map<String, String> SERVICES = Map.of(
            "/open/shop.do", ",searchshop,getshop,orderstat,check,searchads,click,gpsfit,",
            "/open/v2/shop.do", ",searchshop,",
            "/open/order.do", ",orderlist,orderdetail,complete,cancel,remind,register,",
            "/open/v2/order.do", ",submitorder,",
            "/open/member.do", ",association,");
    private static final String REMIND_STATUS = ",W,N,D,", CANCEL_STATUS = ",W,N,", COMPLETE_STATUS = "D";

    private final JSONObject data;
    private final Map<Long, JSONObject> shops = new LinkedHashMap<>();
    private final Map<String, JSONObject> members = new LinkedHashMap<>(); // devid -> {id, uid}
    private final Map<Long, JSONObject> orders = new LinkedHashMap<>();     // id -> order JSON
    private final List<Map<String, Object>> clicks = new ArrayList<>();
    private final List<Map<String, Object>> associations = new ArrayList<>();
    private boolean open;
    private String closeMsg;
    private final String notice;

    TakeoutApi(JSONObject data) throws JSONException {
        this.data = data;
        for (JSONObject s : TakeoutServer.objects(data.getJSONArray("shops"))) shops.put(s.getLong("id"), s);
        JSONObject svc = data.optJSONObject("service");
        open = svc == null || svc.optBoolean("is_open", true);
        closeMsg = svc == null ? "" : svc.optString("close_msg");
        notice = svc == null ? "" : svc.optString("notice");
    }

    // ---- state for the test-facing accessors ----

    void setServiceOpen(boolean open, String closeMsg) {
        this.open = open;
        this.closeMsg = closeMsg == null ? "" : closeMsg;
    }

    List<JSONObject> orders() throws JSONException {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject o : orders.values()) copy.add(new JSONObject(o.toString()));
        return copy;
    }

    void setOrderStatus(long id, String status) throws JSONException {
        JSONObject o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("no order " + id);
        o.put("status", status).put("gmtModify", now());
    }

    void replyToRemind(long id, String msg) throws JSONException {
        JSONObject o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("no order " + id);
        JSONArray reminds = o.getJSONArray("reminds");
        if (reminds.length() == 0) throw new IllegalArgumentException("no remind on order " + id);
        reminds.getJSONObject(reminds.length() - 1).getJSONArray("reply").put(new JSONObject().put("msg", msg).put("time", now()));
    }

    List<Map<String, Object>> clicks() {
        return new ArrayList<>(clicks);
    }

    List<Map<String, Object>> associations() {
        return new ArrayList<>(associations);
    }

    /** Every picture URL named by the data (shop, showcase, product and ad pictures). */
    List<String> pictureUrls() throws JSONException {
        List<String> urls = new ArrayList<>();
        for (JSONObject s : shops.values()) {
            urls.add(s.getString("pic"));
            for (JSONObject c : TakeoutServer.objects(s.optJSONArray("showcase"))) urls.add(c.getString("pic"));
            for (JSONObject p : TakeoutServer.objects(s.getJSONArray("products"))) urls.add(productPic(p));
        }
        for (JSONObject a : TakeoutServer.objects(data.getJSONArray("ads"))) urls.add(a.getString("ads_pic"));
        return urls;
    }

    // ---- dispatch ----

    Reply handle(Req r) throws JSONException {
        String service = r.param("service");
        String allowed = SERVICES.get(r.path);
        if (service.isEmpty() || allowed == null || !allowed.contains("," + service + ",")) return Reply.notFound();
        try {
            switch (service) {
                case "searchshop": return searchShop(r);
                case "getshop": return getShop(r);
                case "submitorder": return submitOrder(r);
                case "orderlist": return orderList(r);
                case "orderdetail": return orderDetail(r);
                case "complete": return changeOrder(r, COMPLETE_STATUS, "C", "确认收货成功");
                case "cancel": return changeOrder(r, CANCEL_STATUS, "B", "订单已取消");
                case "remind": return changeOrder(r, REMIND_STATUS, null, "催单成功");
                case "register": return register(r);
                case "orderstat": return orderStat(r);
                case "check": return ok(new JSONObject().put("is_open", open ? "on" : "off")
                        .put("close_msg", closeMsg).put("notice", notice));
                case "searchads": return searchAds(r);
                case "click": return record(clicks, r, "member_id", "type", "content");
                case "association": return record(associations, r, "member_id", "pid", "provider");
                case "gpsfit": return gpsFit(r);
                default: return Reply.notFound();
            }
        } catch (JSONException e) {
            return error("500", "server error: " + e.getMessage());
        }
    }

    private static Reply ok(Object payload) throws JSONException {
        return Reply.json(new JSONObject().put("code", "200").put("data", payload));
    }

    private static Reply error(String code, String msg) throws JSONException {
        return Reply.json(new JSONObject().put("code", code).put("data", msg));
    }

    // ---- shops ----

    private Reply searchShop(Req r) throws JSONException {
        Double lat = TakeoutServer.num(r.param("lat")), lng = TakeoutServer.num(r.param("lng"));
        if (!r.param("address").isEmpty()) { // v1: locate the address among the known places
            JSONObject place = MapServices.matchPlaces(data, r.param("address")).stream().findFirst().orElse(null);
            if (place == null) return error("500", "无法定位该地址");
            double[] spot = MapServices.correct(data, place.getDouble("lat"), place.getDouble("lng"), "2"); // off the map
            lat = spot[0];
            lng = spot[1];
        }
        if (lat == null || lng == null) return error("500", "缺少经纬度");
        String mtype = r.param("mtype"), otype = r.param("otype"), keyword = r.param("keyword");
        Double range = TakeoutServer.num(r.param("range"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : shops.values()) {
            double km = TakeoutServer.distanceKm(lat, lng, s.getDouble("lat"), s.getDouble("lng"));
            if (!mtype.isEmpty() && !mtype.equals(s.getString("type"))) continue;
            if (!otype.isEmpty() && !otype.equals(s.getString("order_type"))) continue;
            if (!keyword.isEmpty() && !s.getString("name").contains(keyword)) continue;
            if (range != null && km > range) continue;
            rows.add(shopBase(s).put("distance", Math.round(km * 1000))); // metres, like the app's local distance
        }
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("distance")).thenComparingLong(o -> o.optLong("id")));
        int page = Math.max(1, intOr(r.param("page"), 1)), size = intOr(r.param("offset"), 20);
        if (size <= 0) size = 20;
        size = Math.min(size, data.optInt("max_page_size", size)); // the server caps the page size
        JSONArray pageRows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) pageRows.put(rows.get(i));
        return ok(new JSONObject().put("offset", size).put("page", page)
                .put("return_cnt", pageRows.length()).put("total_cnt", rows.size()).put("rows", pageRows));
    }

    private Reply getShop(Req r) throws JSONException {
        JSONObject s = shops.get(longOr(r.param("sid"), -1));
        if (s == null) return error("500", "店铺不存在");
        JSONObject d = shopBase(s).put("intro", s.optString("intro")).put("promise_time", s.getInt("promise_time"))
                .put("cates", new JSONArray(s.getJSONArray("cates").toString()));
        JSONArray products = new JSONArray();
        for (JSONObject p : TakeoutServer.objects(s.getJSONArray("products"))) {
            double price = p.getDouble("price"), discnt = p.optDouble("discnt", 10);
            products.put(new JSONObject().put("prod_id", p.getLong("prod_id")).put("cate_id", p.getLong("cate_id"))
                    .put("cate_name", cateName(s, p.getLong("cate_id"))).put("name", p.getString("name"))
                    .put("price", price).put("pic", productPic(p)).put("intro", p.optString("intro"))
                    .put("is_hot", String.valueOf(p.optBoolean("is_hot"))).put("has_discnt", String.valueOf(discnt < 10))
                    .put("discnt", discnt).put("discnt_price", TakeoutServer.round(price * discnt / 10, 1)));
        }
        return ok(d.put("products", products));
    }

    /** The fields shared by a search row and the shop detail. */
    private JSONObject shopBase(JSONObject s) throws JSONException {
        double discnt = s.optDouble("discnt", 10);
        boolean discounted = discnt < 10;
        for (JSONObject p : TakeoutServer.objects(s.getJSONArray("products"))) discounted |= p.optDouble("discnt", 10) < 10;
        JSONObject o = new JSONObject();
        for (String k : new String[] {"id", "name", "type", "order_type", "area", "area_id", "address", "lat", "lng",
                "tel", "pic", "start_time", "end_time", "scope", "start_sum", "start_amout", "send_fee", "max_discnt", "score"})
            o.put(k, s.opt(k));
        return o.put("discnt", discnt).put("is_hot", String.valueOf(s.optBoolean("is_hot")))
                .put("is_close", String.valueOf(s.optBoolean("is_close"))).put("has_discnt", String.valueOf(discounted))
                .put("showcase", new JSONArray(s.optJSONArray("showcase") == null ? "[]" : s.getJSONArray("showcase").toString()));
    }

    private static String cateName(JSONObject shop, long cateId) throws JSONException {
        for (JSONObject c : TakeoutServer.objects(shop.getJSONArray("cates")))
            if (c.getLong("cate_id") == cateId) return c.getString("cate_name");
        return "";
    }

    private String productPic(JSONObject p) throws JSONException {
        return data.getString("pic_host") + "/prod/" + p.getLong("prod_id") + ".png";
    }

    private Reply searchAds(Req r) throws JSONException {
        Double lat = TakeoutServer.num(r.param("lat")), lng = TakeoutServer.num(r.param("lng"));
        if (lat == null || lng == null) return error("500", "缺少经纬度");
        JSONArray ads = new JSONArray();
        for (JSONObject a : TakeoutServer.objects(data.getJSONArray("ads"))) {
            JSONObject s = shops.get(a.getLong("shop_id"));
            if (s != null && TakeoutServer.distanceKm(lat, lng, s.getDouble("lat"), s.getDouble("lng")) <= data.getDouble("ads_radius_km"))
                ads.put(new JSONObject().put("shop_id", s.getLong("id")).put("shop_name", s.getString("name"))
                        .put("ads_pic", a.getString("ads_pic")));
        }
        return ok(ads);
    }

    private Reply gpsFit(Req r) throws JSONException {
        Double lat = TakeoutServer.num(r.param("lat")), lng = TakeoutServer.num(r.param("lng"));
        double[] fixed = lat == null || lng == null ? null : MapServices.correct(data, lat, lng, r.param("type"));
        if (fixed == null) return error("500", "缺少经纬度或纠偏类型");
        return ok(new JSONObject().put("off_lat", fixed[0]).put("off_lon", fixed[1]));
    }

    // ---- members ----

    private Reply register(Req r) throws JSONException {
        String devid = r.param("devid");
        if (devid.isEmpty()) return error("500", "缺少设备号");
        JSONObject m = members.get(devid);
        if (m == null) {
            long id = members.size() + 1;
            m = new JSONObject().put("id", id).put("uid", String.format("u%04d", id));
            members.put(devid, m);
        }
        return ok(new JSONObject(m.toString()));
    }

    private boolean isMember(String uid) throws JSONException {
        for (JSONObject m : members.values()) if (m.getString("uid").equals(uid)) return true;
        return false;
    }

    private Reply orderStat(Req r) throws JSONException {
        int waitCheck = 0, waitInfo = 0;
        for (JSONObject o : orders.values()) {
            if (!o.getString("member_id").equals(r.param("member_id"))) continue;
            if (o.getString("status").equals("W")) waitCheck++;
            if (o.getString("status").equals("N")) waitInfo++;
        }
        return ok(new JSONObject().put("wait_check", waitCheck).put("wait_info", waitInfo));
    }

    private Reply record(List<Map<String, Object>> log, Req r, String... keys) throws JSONException {
        Map<String, Object> entry = new LinkedHashMap<>();
        for (String k : keys) entry.put(k, r.param(k));
        log.add(entry);
        return ok("success");
    }

    // ---- orders ----

    private Reply submitOrder(Req r) throws JSONException {
        if (!open) return error("403", closeMsg.isEmpty() ? "out of service" : closeMsg);
        if (!isMember(r.param("member_id"))) return error("500", "用户未注册");
        JSONObject shop = shops.get(longOr(r.param("shop_id"), -1));
        if (shop == null) return error("500", "店铺不存在");
        if (shop.optBoolean("is_close")) return error("500", "店铺已打烊");
        if (!"o".equals(shop.getString("order_type"))) return error("500", "该店铺仅支持电话订餐");
        if (r.param("link_tel").isEmpty() || r.param("address").isEmpty()) return error("500", "请填写联系电话和送餐地址");
        JSONArray items = new JSONArray();
        double sum = 0;
        for (String line : r.param("products").split("\\|\\|")) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.split(",");
            JSONObject prod = f.length == 5 ? product(shop, longOr(f[0], -1)) : null;
            Double realPrice = f.length == 5 ? TakeoutServer.num(f[1]) : null;
            int amount = f.length == 5 ? intOr(f[2], 0) : 0;
            if (prod == null || realPrice == null || amount <= 0) return error("500", "商品信息有误: " + line);
            sum += realPrice * amount;
            items.put(new JSONObject().put("prod_id", prod.getLong("prod_id")).put("name", prod.getString("name"))
                    .put("amount", amount).put("price", prod.getDouble("price")).put("real_price", realPrice));
        }
        if (items.length() == 0) return error("500", "购物车为空");
        long id = orders.size() + 1;
        String coNbr = "TO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
        Double price = TakeoutServer.num(r.param("price"));
        JSONObject o = new JSONObject().put("id", id).put("co_id", id).put("co_nbr", coNbr)
                .put("member_id", r.param("member_id")).put("shop_id", shop.getLong("id")).put("shop_name", shop.getString("name"))
                .put("pic", shop.getString("pic")).put("link_man", r.param("link_name")).put("link_tel", r.param("link_tel"))
                .put("address", r.param("address")).put("sendTime", r.param("send_time"))
                .put("price", price != null ? price : TakeoutServer.round(sum, 2)).put("dinner_num", intOr(r.param("dinner_num"), 0))
                .put("remark", r.param("remark")).put("source_type", r.param("source_type")).put("status", "W")
                .put("cancel_reason", "").put("gmtCreate", now()).put("gmtModify", now())
                .put("products", items).put("reminds", new JSONArray());
        orders.put(id, o);
        return ok(coNbr);
    }

    private static JSONObject product(JSONObject shop, long prodId) throws JSONException {
        for (JSONObject p : TakeoutServer.objects(shop.getJSONArray("products")))
            if (p.getLong("prod_id") == prodId) return p;
        return null;
    }

    private Reply orderList(Req r) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : orders.values()) if (o.getString("member_id").equals(r.param("member_id"))) mine.add(0, o);
        int page = Math.max(1, intOr(r.param("page"), 1)), size = intOr(r.param("offset"), 20);
        if (size <= 0) size = 20;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) rows.put(mine.get(i));
        return ok(rows);
    }

    private Reply orderDetail(Req r) throws JSONException {
        JSONObject o = orders.get(longOr(r.param("co_id"), -1));
        return o == null ? error("500", "订单不存在") : ok(o);
    }

    /** complete / cancel / remind: check the status rule, then change status (or add a remind). */
    private Reply changeOrder(Req r, String allowedStatus, String newStatus, String okMsg) throws JSONException {
        JSONObject o = orders.get(longOr(r.param("co_id"), -1));
        if (o == null) return error("500", "订单不存在");
        String status = o.getString("status");
        boolean allowed = allowedStatus.startsWith(",") ? allowedStatus.contains("," + status + ",") : allowedStatus.equals(status);
        if (!allowed) return error("500", "当前订单状态不允许此操作");
        if (newStatus == null) {
            String reason = r.param("reason").isEmpty() ? "催单" : r.param("reason");
            o.getJSONArray("reminds").put(new JSONObject().put("title", reason).put("time", now()).put("reply", new JSONArray()));
        } else {
            o.put("status", newStatus).put("gmtModify", now());
            if (newStatus.equals("B")) o.put("cancel_reason", r.param("reason"));
            if (newStatus.equals("C")) o.put("gmtComplete", now());
        }
        return ok(okMsg);
    }

    // ---- small helpers ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int intOr(String s, int dflt) {
        Double d = TakeoutServer.num(s);
        return d == null ? dflt : d.intValue();
    }

    private static long longOr(String s, long dflt) {
        Double d = TakeoutServer.num(s);
        return d == null ? dflt : d.longValue();
    }
}
