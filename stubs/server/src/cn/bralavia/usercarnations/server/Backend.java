/*
 * Stands in for the app's backend: the in-memory state and the work of every endpoint of
 * api/ApiService.java, plus the driver app's side under /driver. Answers are
 * {"status","errmsg","data"} with status 1 on success; data uses the model classes' field names.
 * The caller is found by the "token" header that login hands out.
 */
package cn.bralavia.usercarnations.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Backend {
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final JsonObject data;
    LocationSocket socket;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private int seq = 1000;

    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final Map<Integer, Company> companies = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<Integer, double[]> positions = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Recovery> recoveries = new LinkedHashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<int[]> favorites = new ArrayList<>(); // {member, driver, company}
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Department> departments = new ArrayList<>();
    private final List<Review> reviews = new ArrayList<>();

    // ---------------------------------------------------------------- records

    static final class Member {
        long id;
        String mobile, nickname, name = "", sex = "0", id_number = "", tax = "", title = "";
        int avatar, id_card_front, id_card_back, scene;
        int is_company, company_id, is_manage, department_id, is_allow = 1;
        double money;
    }

    static final class Upload {
        int id;
        final String name, type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A company: the logistics companies of the data file and the enterprises members enter. */
    static final class Company {
        int id, thumb, avatar, is_prove, logistics, service, driver_id;
        long owner;
        String name = "", nickname = "", address = "", local = "", describe = "", bank = "", bank_account = "",
                title = "", tax = "", telephone = "", mobile = "", picture = "";
        double star, money;
        List<Integer> photo_ids = new ArrayList<>();
    }

    /** An order with the 27 values the app sends, each in its own field, and what follows from them. */
    static final class Order {
        JsonElement address;
        int order_type;
        String goods_type;
        int pay_type;
        String gateway, weight, bulk;
        int take_type;
        String distance;
        int people;
        String start_time;
        int order_car, order_company;
        String btw;
        int need_trans;
        String thumbs;
        int charge, city_type, order_driver, discharge, receipt, need_return, need_photo, format_id, num;
        String size, total_fee;

        int id, order_status, pay_status, is_member, is_driver, driver_id, car_id, company_id, wallet_company,
                recovery_id, star;
        long member;
        String out_trade_no, create_time, sale = "0.00", cancel_fee = "0.00", reason, advice, assess,
                assess_time, depart = "";
        long take_time;
        Map<String, Object> invoice;
    }

    /** What the driver reports about the goods: the loaded-goods check, or a difference. */
    static final class Recovery {
        int id, order_id, is_confirm, stage;
        String type = "", weight = "", btw = "", abnormal_type = "";
        List<String> bulk = new ArrayList<>();
        List<Integer> thumbs = new ArrayList<>();
    }

    static final class Address {
        int id;
        long member;
        JsonElement address;
        String name;
    }

    static final class Coupon {
        long member;
        String code, name, sale_price, start, deadline;
        long until;
        boolean used;
    }

    static final class Message {
        int id, type, ref;
        long member;
        String title, content, create_time;
        boolean read;
    }

    static final class Bill {
        long member;
        int company_id, type; // type 1 flow, 2 recharge
        double amount;
        String label, create_time, depart, gateway, trade_no;
        boolean pending;
    }

    static final class Department {
        int id, company_id;
        String name;
    }

    static final class Review {
        int company_id, driver_id, star;
        String nickname, avatar, content, create_time;
    }

    // ---------------------------------------------------------------- requests

    interface Route {
        Object run(Req q);
    }

    /** A refusal: its status (not 1) and message go back to the app. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A success with its own message. */
    static final class Ok {
        final Object data;
        final String msg;

        Ok(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    static final class Req {
        final String path, base;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Upload> files = new ArrayList<>();
        String token;
        Member me;

        Req(String path, String base) {
            this.path = path;
            this.base = base;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? null : v.trim();
        }

        String str(String k) {
            String v = s(k);
            return v == null ? "" : v;
        }

        String need(String k, String msg) {
            String v = str(k);
            if (v.isEmpty()) {
                throw new Fail(0, msg);
            }
            return v;
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String js(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String abs(String base, String path) {
        return path == null || path.isEmpty() ? "" : path.startsWith("/") ? base + path : path;
    }

    private String fileUrl(String base, int id) {
        return id != 0 && uploads.containsKey(id) ? base + "/files/" + id : "";
    }

    private static <T> List<T> page(List<T> all, Req q) {
        int p = Math.max(1, q.i("p")), n = q.i("num");
        if (n <= 0) {
            return all;
        }
        int from = Math.min(all.size(), (p - 1) * n);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    /** A list of ids sent as JSON ("[3,4]" or "["3","4"]") or comma separated. */
    private List<Integer> ids(String raw) {
        List<Integer> out = new ArrayList<>();
        if (raw == null) {
            return out;
        }
        for (String s : raw.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!s.isEmpty() && !s.equals("null")) {
                int id = (int) num(s);
                if (!uploads.containsKey(id)) {
                    throw fail("图片不存在：" + s);
                }
                out.add(id);
            }
        }
        return out;
    }

    /** The upload id sent (an absent, empty or "0" value keeps the old one). */
    private int firstId(String raw, int old) {
        List<Integer> l = raw == null || raw.equals("0") ? null : ids(raw);
        return l == null || l.isEmpty() ? old : l.get(0);
    }

    private List<String> urls(String base, List<Integer> ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(fileUrl(base, id));
        }
        return out;
    }

    // ---------------------------------------------------------------- set-up and dispatch

    Backend(String json) {
        data = gson.fromJson(json, JsonObject.class);
        for (JsonElement e : data.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            drivers.put(d.get("id").getAsInt(), d);
            positions.put(d.get("id").getAsInt(), new double[]{d.get("latitude").getAsDouble(), d.get("longitude").getAsDouble()});
        }
        for (JsonElement e : data.getAsJsonArray("companies")) {
            JsonObject o = e.getAsJsonObject();
            Company c = new Company();
            c.id = o.get("id").getAsInt();
            c.logistics = 1;
            c.is_prove = 1;
            c.name = js(o, "name");
            c.picture = js(o, "avatar");
            c.describe = js(o, "describe");
            c.nickname = js(o, "contact");
            c.telephone = js(o, "telephone");
            c.mobile = js(o, "mobile");
            c.address = js(o, "address");
            c.service = o.get("service").getAsInt();
            c.star = o.get("star").getAsDouble();
            c.driver_id = o.get("driver_id").getAsInt();
            companies.put(c.id, c);
            for (JsonElement r : o.getAsJsonArray("reviews")) {
                JsonObject ro = r.getAsJsonObject();
                Review rv = new Review();
                rv.company_id = c.id;
                rv.nickname = js(ro, "nickname");
                rv.avatar = js(ro, "avatar");
                rv.content = js(ro, "content");
                rv.star = ro.get("star").getAsInt();
                rv.create_time = js(ro, "create_time");
                reviews.add(rv);
            }
        }
        account();
        info();
        places();
        wallet();
        orderRoutes();
        enterprise();
        driverSide();
        open.addAll(Arrays.asList("/api/login/getcode", "/api/login/login", "/api/info/appconfig",
                "/api/info/appversion", "/api/info/gettype", "/api/info/getcartype", "/api/info/getcartypelist",
                "/api/info/getcarformat", "/api/info/getcarformats", "/api/info/getfeestandard",
                "/api/info/getinvoiceconfig", "/api/company/departtype", "/api/activity/getlist",
                "/api/activity/getinfo", "/api/car/getcarlist", "/api/company/companyassess"));
    }

    private void on(String path, Route r) {
        routes.put(path, r);
    }

    /** Runs one request and returns the JSON answer. */
    synchronized String handle(Req q) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Route r = routes.get(q.path);
            if (r == null) {
                throw new Fail(404, "没有这个接口：" + q.path);
            }
            Long id = q.token == null ? null : tokens.get(q.token);
            q.me = id == null ? null : members.get(id);
            if (q.me == null && q.path.startsWith("/api/") && !open.contains(q.path)) {
                throw new Fail(-1, "登录已失效，请重新登录");
            }
            Object res = r.run(q);
            out.put("status", 1);
            out.put("errmsg", res instanceof Ok ? ((Ok) res).msg : "成功");
            out.put("data", res instanceof Ok ? ((Ok) res).data : res);
        } catch (Fail f) {
            out.put("status", f.status);
            out.put("errmsg", f.getMessage());
            out.put("data", null);
        }
        return gson.toJson(out);
    }

    synchronized Upload upload(String id) {
        try {
            return uploads.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized Long memberIdByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The SMS code last issued for a mobile (the same code getcode prints to the log). */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The driver's position frame for a member who has an order that driver took, else null. */
    synchronized String positionFrame(long member, int driverId) {
        for (Order o : orders.values()) {
            if (o.member == member && o.driver_id == driverId && (o.order_status == 1 || o.order_status == 2)) {
                double[] p = positions.get(driverId);
                return gson.toJson(m("latitude", p[0], "longitude", p[1], "driver_id", driverId, "order_id", o.id));
            }
        }
        return null;
    }

    private void message(long member, int type, int ref, String title, String content) {
        Message msg = new Message();
        msg.id = ++seq;
        msg.member = member;
        msg.type = type;
        msg.ref = ref;
        msg.title = title;
        msg.content = content;
        msg.create_time = now();
        messages.add(0, msg);
    }

    // ---------------------------------------------------------------- account and member

    private Member member(String mobile) {
        for (Member x : members.values()) {
            if (x.mobile.equals(mobile)) {
                return x;
            }
        }
        Member x = new Member();
        x.id = ++seq;
        x.mobile = mobile;
        x.nickname = "用户" + mobile.substring(mobile.length() - 4);
        members.put(x.id, x);
        return x;
    }

    private void checkCode(String mobile, String code) {
        if (!mobile.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw fail("验证码错误");
        }
        codes.remove(mobile);
    }

    private Map<String, Object> userInfo(Member x, String base) {
        return m("id", x.id, "mobile", x.mobile, "nickname", x.nickname, "name", x.name, "sex", x.sex,
                "id_number", x.id_number, "title", x.title, "tax", x.tax, "avatar", x.avatar,
                "avatar_url", fileUrl(base, x.avatar), "id_card_front", x.id_card_front,
                "id_card_front_url", fileUrl(base, x.id_card_front), "id_card_back", x.id_card_back,
                "id_card_back_url", fileUrl(base, x.id_card_back), "company_id", x.company_id,
                "is_manage", x.is_manage, "is_company", x.is_company, "department_id", x.department_id,
                "is_allow", x.is_allow);
    }

    private void account() {
        on("/api/login/getcode", q -> {
            String mobile = q.str("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw fail("手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println("[server] SMS code for " + mobile + ": " + code);
            return new Ok(null, "验证码已发送");
        });
        on("/api/login/login", q -> {
            String mobile = q.str("mobile");
            checkCode(mobile, q.str("code"));
            Member x = member(mobile);
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, x.id);
            Map<String, Object> info = m("id", x.id, "mobile", x.mobile, "nickname", x.nickname,
                    "avatar", fileUrl(q.base, x.avatar), "sex", x.sex, "company_id", x.company_id,
                    "is_manage", x.is_manage);
            return new Ok(m("access_token", token, "member_info", info), "登录成功");
        });
        on("/api/login/logout", q -> {
            tokens.remove(q.token);
            return new Ok(null, "已退出登录");
        });
        on("/api/member/get", q -> userInfo(q.me, q.base));
        on("/api/member/edit", q -> {
            Member x = q.me;
            x.avatar = firstId(q.s("avatar"), x.avatar);
            x.id_card_front = firstId(q.s("id_card_front"), x.id_card_front);
            x.id_card_back = firstId(q.s("id_card_back"), x.id_card_back);
            String idNumber = q.s("id_number");
            if (idNumber != null && !idNumber.isEmpty() && !idNumber.matches("\\d{17}[\\dXx]|\\d{15}")) {
                throw fail("身份证号格式不正确");
            }
            x.name = q.s("name") != null ? q.s("name") : x.name;
            x.nickname = q.s("nickname") != null ? q.s("nickname") : x.nickname;
            x.id_number = idNumber != null ? idNumber : x.id_number;
            x.tax = q.s("tax") != null ? q.s("tax") : x.tax;
            x.title = q.s("title") != null ? q.s("title") : x.title;
            x.sex = String.valueOf(q.i("sex"));
            x.scene = q.i("scene");
            return new Ok(null, "保存成功");
        });
        on("/api/member/setcompany", q -> {
            int to = q.i("is_company") == 1 ? 1 : 0;
            if (to == 1 && q.me.company_id == 0) {
                throw fail("您还没有加入企业");
            }
            q.me.is_company = to;
            return new Ok(null, to == 1 ? "已切换为企业货主" : "已切换为个人货主");
        });
        on("/api/message/getmessage", q -> {
            List<Message> mine = new ArrayList<>();
            for (Message msg : messages) {
                if (msg.member == q.me.id) {
                    mine.add(msg);
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Message msg : page(mine, q)) {
                msg.read = true;
                out.add(m("id", msg.id, "title", msg.title, "content", msg.content, "create_time", msg.create_time,
                        "type", msg.type, "target_id", msg.ref));
            }
            return out;
        });
        on("/api/message/messagecount", q -> {
            int unread = 0;
            for (Message msg : messages) {
                if (msg.member == q.me.id && !msg.read) {
                    unread++;
                }
            }
            return m("count", unread, "status", q.me.is_company);
        });
        Route one = q -> {
            if (q.files.isEmpty()) {
                throw fail("请选择文件");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Upload u : q.files) {
                u.id = ++seq;
                uploads.put(u.id, u);
                out.add(m("id", String.valueOf(u.id), "url", fileUrl(q.base, u.id), "name", u.name));
            }
            return new Ok(q.path.endsWith("uploadfiles") ? out : out.get(0), "上传成功");
        };
        on("/api/file/upload", one);
        on("/api/file/uploadfiles", one);
        on("/driver/upload", one);
    }

    // ---------------------------------------------------------------- reference data

    private JsonObject format(int id) {
        for (JsonElement e : data.getAsJsonArray("formats")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw fail("车型规格不存在");
    }

    private Map<String, Object> formatView(JsonObject f) {
        Map<String, Object> v = m("id", f.get("id").getAsInt());
        for (String k : new String[]{"long", "name", "width", "height", "load", "size", "start_km", "start_price",
                "km_price", "half_price", "whole_price", "half_trans_price", "whole_trans_price"}) {
            v.put(k, js(f, k));
        }
        v.put("type_id", f.get("type_id").getAsInt());
        return v;
    }

    private Map<String, Object> carType(JsonObject t, String base) {
        Map<String, Object> v = m("id", t.get("id").getAsInt());
        for (String k : new String[]{"name", "load", "long", "width", "height", "size"}) {
            v.put(k, js(t, k));
        }
        v.put("thumb", abs(base, js(t, "thumb")));
        List<String> thumbs = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("thumbs")) {
            thumbs.add(abs(base, e.getAsString()));
        }
        v.put("thumbs", thumbs);
        return v;
    }

    private void info() {
        on("/api/info/appconfig", q -> {
            JsonObject c = data.getAsJsonObject("config");
            String col = q.str("column");
            if (!col.isEmpty() && !c.has(col)) {
                throw fail("没有这项配置：" + col);
            }
            Map<String, Object> v = new LinkedHashMap<>();
            for (String k : c.keySet()) {
                if (col.isEmpty() || k.equals(col)) {
                    v.put(k, js(c, k));
                }
            }
            return v;
        });
        on("/api/info/appversion", q -> {
            JsonObject v = data.getAsJsonObject("version");
            return m("version", js(v, "version"), "android_url", abs(q.base, js(v, "android_url")),
                    "content", js(v, "content"), "is_force", v.get("is_force").getAsInt(), "item", q.i("item"));
        });
        on("/api/info/gettype", q -> data.get("goods_types"));
        on("/api/company/departtype", q -> data.get("depart_types"));
        on("/api/info/getinvoiceconfig", q -> data.get("invoice_config"));
        on("/api/info/getcartypelist", q -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("car_types")) {
                out.add(carType(e.getAsJsonObject(), q.base));
            }
            return out;
        });
        on("/api/info/getcartype", q -> {
            for (JsonElement e : data.getAsJsonArray("car_types")) {
                if (e.getAsJsonObject().get("id").getAsInt() == q.i("id")) {
                    return carType(e.getAsJsonObject(), q.base);
                }
            }
            throw fail("车型不存在");
        });
        on("/api/info/getcarformat", q -> formatView(format(q.i("id"))));
        on("/api/info/getcarformats", q -> {
            // With a length, the formats of that type at least that long, shortest first.
            List<JsonObject> out = new ArrayList<>();
            double want = num(q.s("long"));
            for (JsonElement e : data.getAsJsonArray("formats")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("type_id").getAsInt() == q.i("id") && num(js(f, "long")) >= want) {
                    out.add(f);
                }
            }
            out.sort((a, b) -> Double.compare(num(js(a, "long")), num(js(b, "long"))));
            List<Object> views = new ArrayList<>();
            for (JsonObject f : out) {
                views.add(formatView(f));
            }
            return views;
        });
        on("/api/info/getfeestandard", q -> {
            JsonObject f = format(q.i("id"));
            return m("id", f.get("id").getAsInt(), "name", js(f, "name"), "start_km", js(f, "start_km"),
                    "start_price", js(f, "start_price"), "km_price", js(f, "km_price"),
                    "stop_price", js(data, "stop_price"));
        });
        on("/api/activity/getlist", q -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                out.add(m("id", a.get("id").getAsInt(), "title", js(a, "title"), "filepath", abs(q.base, js(a, "filepath")),
                        "create_time", js(a, "create_time")));
            }
            return page(out, q);
        });
        on("/api/activity/getinfo", q -> {
            for (JsonElement e : data.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("id").getAsInt() == q.i("id")) {
                    return m("id", q.i("id"), "title", js(a, "title"), "content", js(a, "content"),
                            "create_time", js(a, "create_time"), "url", abs(q.base, js(a, "url")));
                }
            }
            throw fail("活动不存在");
        });
        on("/api/car/getcarlist", q -> {
            // Drivers with a car of the format, or of the type, who carry no order just now.
            List<Object> out = new ArrayList<>();
            for (JsonObject d : drivers.values()) {
                JsonObject f = format(d.getAsJsonObject("car").get("format_id").getAsInt());
                boolean match = q.s("format_id") != null ? f.get("id").getAsInt() == q.i("format_id")
                        : q.s("type_id") == null || f.get("type_id").getAsInt() == q.i("type_id");
                if (match && !busy(d.get("id").getAsInt())) {
                    out.add(driverView(d, q.base));
                }
            }
            return out;
        });
    }

    private boolean busy(int driverId) {
        for (Order o : orders.values()) {
            if (o.driver_id == driverId && (o.order_status == 1 || o.order_status == 2)) {
                return true;
            }
        }
        return false;
    }

    /** A driver's rating: the data file's, moved by the ratings of orders it carried. */
    private double star(int driverId) {
        JsonObject d = drivers.get(driverId);
        double sum = d.get("star").getAsDouble() * 10;
        int n = 10;
        for (Order o : orders.values()) {
            if (o.driver_id == driverId && o.star > 0) {
                sum += o.star;
                n++;
            }
        }
        return Math.round(sum / n * 10) / 10.0;
    }

    private Map<String, Object> driverView(JsonObject d, String base) {
        JsonObject car = d.getAsJsonObject("car");
        int id = d.get("id").getAsInt();
        return m("id", car.get("id").getAsInt(), "driver_id", id, "avatar", abs(base, js(d, "avatar")),
                "number", js(car, "number"), "name", js(format(car.get("format_id").getAsInt()), "name"),
                "truename", js(d, "truename"), "mobile", js(d, "mobile"), "star", star(id),
                "format_id", car.get("format_id").getAsInt());
    }

    // ---------------------------------------------------------------- addresses, favourites, coupons, companies

    private Company company(int id) {
        Company c = companies.get(id);
        if (c == null) {
            throw fail("公司不存在");
        }
        return c;
    }

    private boolean favorite(long member, int driver, int company) {
        for (int[] f : favorites) {
            if (f[0] == member && f[1] == driver && f[2] == company) {
                return true;
            }
        }
        return false;
    }

    private String picture(Company c, String base) {
        return c.avatar != 0 ? fileUrl(base, c.avatar) : abs(base, c.picture);
    }

    private void places() {
        on("/api/address/getaddresslist", q -> {
            List<Object> out = new ArrayList<>();
            for (Address a : addresses) {
                if (a.member == q.me.id) {
                    out.add(m("id", a.id, "name", a.name, "address", a.address));
                }
            }
            return page(out, q);
        });
        on("/api/address/save", q -> {
            JsonElement addr;
            try {
                addr = gson.fromJson(q.need("address", "请选择地址"), JsonElement.class);
            } catch (RuntimeException e) {
                throw fail("地址格式有误");
            }
            if (addr == null || !addr.isJsonObject()) {
                throw fail("地址格式有误");
            }
            Address a = null;
            if (q.i("id") != 0) {
                for (Address x : addresses) {
                    if (x.id == q.i("id") && x.member == q.me.id) {
                        a = x;
                    }
                }
                if (a == null) {
                    throw fail("路线不存在");
                }
            } else {
                a = new Address();
                a.id = ++seq;
                a.member = q.me.id;
                addresses.add(0, a);
            }
            a.address = addr;
            a.name = q.str("name");
            return new Ok(m("id", a.id), "保存成功");
        });
        on("/api/address/del", q -> {
            for (Address a : addresses) {
                if (a.id == q.i("id") && a.member == q.me.id) {
                    addresses.remove(a);
                    return new Ok(null, "删除成功");
                }
            }
            throw fail("路线不存在");
        });
        on("/api/favorite/add", q -> {
            int driver = q.i("driver_id"), company = q.i("company_id");
            String mobile = q.str("driver_mobile");
            if (driver == 0 && !mobile.isEmpty()) {
                for (JsonObject d : drivers.values()) {
                    if (js(d, "mobile").equals(mobile)) {
                        driver = d.get("id").getAsInt();
                    }
                }
                if (driver == 0) {
                    throw fail("没有找到该手机号的司机");
                }
            }
            if (driver != 0 && !drivers.containsKey(driver)) {
                throw fail("司机不存在");
            }
            if (driver == 0 && company == 0) {
                throw fail("请选择要收藏的司机或公司");
            }
            if (driver == 0) {
                company(company);
            }
            int[] f = driver != 0 ? new int[]{(int) q.me.id, driver, 0} : new int[]{(int) q.me.id, 0, company};
            if (favorite(q.me.id, f[1], f[2])) {
                throw fail("已经收藏过了");
            }
            favorites.add(0, f);
            return new Ok(null, "收藏成功");
        });
        on("/api/favorite/del", q -> {
            int driver = q.i("driver_id"), company = driver != 0 ? 0 : q.i("company_id");
            for (int[] f : favorites) {
                if (f[0] == q.me.id && f[1] == driver && f[2] == company) {
                    favorites.remove(f);
                    return new Ok(null, "已取消收藏");
                }
            }
            throw fail("没有收藏");
        });
        on("/api/favorite/getlist", q -> {
            List<Object> out = new ArrayList<>();
            for (int[] f : favorites) {
                if (f[0] != q.me.id) {
                    continue;
                }
                if (q.i("type") != 2 && f[1] != 0) {
                    Map<String, Object> v = driverView(drivers.get(f[1]), q.base);
                    v.put("id", f[1]);
                    out.add(v);
                } else if (q.i("type") == 2 && f[2] != 0) {
                    Company c = companies.get(f[2]);
                    out.add(m("company_id", c.id, "nickname", c.name, "address", c.address, "telephone",
                            c.telephone.isEmpty() ? c.mobile : c.telephone, "click", c.service, "avatar", picture(c, q.base)));
                }
            }
            return page(out, q);
        });
        on("/api/coupon/getlist", q -> {
            List<Object> out = new ArrayList<>();
            for (Coupon c : coupons) {
                if (c.member == q.me.id && !c.used) {
                    out.add(m("code", c.code, "name", c.name, "start", c.start, "deadline", c.deadline,
                            "sale_price", c.sale_price, "is_overdue", c.until < System.currentTimeMillis() ? 1 : 0));
                }
            }
            return page(out, q);
        });
        on("/api/coupon/receive", q -> {
            String code = q.need("code", "请输入兑换码");
            for (JsonElement e : data.getAsJsonArray("coupons")) {
                JsonObject o = e.getAsJsonObject();
                if (!js(o, "code").equalsIgnoreCase(code)) {
                    continue;
                }
                for (Coupon c : coupons) {
                    if (c.member == q.me.id && c.code.equals(js(o, "code"))) {
                        throw fail("该兑换码已使用");
                    }
                }
                int days = o.get("days").getAsInt();
                if (days <= 0) {
                    throw fail("兑换码已过期");
                }
                Coupon c = new Coupon();
                c.member = q.me.id;
                c.code = js(o, "code");
                c.name = js(o, "name");
                c.sale_price = js(o, "sale_price");
                SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                c.start = day.format(new Date());
                c.until = System.currentTimeMillis() + days * 86400000L;
                c.deadline = day.format(new Date(c.until));
                coupons.add(0, c);
                message(q.me.id, 4, 0, "优惠券到账", "您已领取" + c.name + "，满减" + c.sale_price + "元，有效期至" + c.deadline);
                return new Ok(null, "兑换成功");
            }
            throw fail("兑换码无效");
        });
        on("/api/company/companylist", q -> {
            // type 1 every logistics company, 2 my favourites, 3 those that carried my orders.
            String kw = q.str("keyword");
            List<Object> out = new ArrayList<>();
            for (Company c : companies.values()) {
                if (c.logistics == 0 || !(c.name.contains(kw) || c.address.contains(kw))) {
                    continue;
                }
                if (q.i("type") == 2 && !(q.me != null && favorite(q.me.id, 0, c.id))) {
                    continue;
                }
                if (q.i("type") == 3 && !served(q.me, c.id)) {
                    continue;
                }
                out.add(m("id", c.id, "name", c.name, "avatar", picture(c, q.base), "address", c.address,
                        "star", c.star, "service", c.service, "telephone", c.telephone));
            }
            return page(out, q);
        });
        on("/api/company/companyinfo", q -> {
            Company c = company(q.i("id"));
            int assess = 0;
            for (Review r : reviews) {
                assess += r.company_id == c.id ? 1 : 0;
            }
            return m("id", c.id, "name", c.name, "describe", c.describe, "contact", c.nickname,
                    "telephone", c.telephone, "mobile", c.mobile, "service", c.service, "assess", assess,
                    "star", c.star, "is_favorite", favorite(q.me.id, 0, c.id), "avatar", picture(c, q.base),
                    "address", c.address);
        });
        on("/api/company/companyassess", q -> {
            List<Object> out = new ArrayList<>();
            for (Review r : reviews) {
                if (r.company_id == q.i("id")) {
                    out.add(m("content", r.content, "nickname", r.nickname, "create_time", r.create_time,
                            "avatar", abs(q.base, r.avatar), "star", r.star));
                }
            }
            return page(out, q);
        });
    }

    private boolean served(Member me, int company) {
        for (Order o : orders.values()) {
            if (me != null && o.member == me.id && o.company_id == company && o.order_status == 5) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- wallet

    /** The wallet paid from: the enterprise's while the member ships as an enterprise, else the member's. */
    private Company walletCompany(Member me) {
        return me.is_company == 1 && me.company_id != 0 ? companies.get(me.company_id) : null;
    }

    private double balance(Member me, Company c) {
        return c != null ? c.money : me.money;
    }

    private String departName(Member me) {
        for (Department d : departments) {
            if (d.id == me.department_id) {
                return d.name;
            }
        }
        return "";
    }

    /** Moves money in (+) or out (-) of a wallet and books it. */
    private void book(Member me, Company c, double amount, String label, String gateway) {
        if (c != null) {
            c.money += amount;
        } else {
            me.money += amount;
        }
        Bill b = new Bill();
        b.member = me.id;
        b.company_id = c == null ? 0 : c.id;
        b.type = 1;
        b.amount = amount;
        b.label = label;
        b.gateway = gateway;
        b.depart = c == null ? "" : departName(me);
        b.create_time = now();
        bills.add(0, b);
    }

    /** What the app hands to WeChat or Alipay; those gateways never pay here. */
    private String payData(String gateway, String tradeNo, double amount, String subject) {
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (gateway.toLowerCase(Locale.US).contains("wx") || gateway.toLowerCase(Locale.US).contains("we")) {
            // The sign here is cut from the random nonce, but WeChat Pay expects a signature
            // computed over these fields with the merchant key, so the WeChat SDK cannot complete
            // a payment with these values.
            return gson.toJson(m("appid", "wx_stub_app", "partnerid", "1900000109", "prepayid", "wx" + tradeNo,
                    "noncestr", nonce, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package", "Sign=WXPay", "sign", nonce.substring(0, 16).toUpperCase(Locale.US),
                    "total_fee", money(amount)));
        }
        if (!gateway.toLowerCase(Locale.US).contains("ali")) {
            throw fail("不支持的支付方式：" + gateway);
        }
        // Alipay's app-pay order string carries out_trade_no, total_amount and subject inside a
        // biz_content JSON value and is signed with the merchant's RSA key. Here those fields sit
        // at the top level and the sign is the random nonce, so the Alipay SDK cannot complete a
        // payment with it.
        return "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + tradeNo
                + "&total_amount=" + money(amount) + "&subject=" + subject + "&sign=" + nonce;
    }

    private void wallet() {
        on("/api/member/getmoney", q -> money(balance(q.me, walletCompany(q.me))));
        on("/api/member/getmoneydetail", q -> {
            Company c = q.i("company_id") != 0 ? company(q.i("company_id")) : walletCompany(q.me);
            if (c != null && c.id != q.me.company_id) {
                throw fail("无权查看该企业的账单");
            }
            List<Object> out = new ArrayList<>();
            for (Bill b : bills) {
                boolean owner = c != null ? b.company_id == c.id : b.member == q.me.id && b.company_id == 0;
                if (owner && b.type == (q.i("type") == 2 ? 2 : 1)) {
                    out.add(m("price", (b.amount > 0 ? "+" : "") + money(b.amount), "order_type", b.label,
                            "create_time", b.create_time, "depart", b.depart, "gateway", b.gateway));
                }
            }
            return page(out, q);
        });
        on("/api/recharge/recharge", q -> {
            double amount = q.d("total_fee");
            String gateway = q.need("gateway", "请选择支付方式");
            if (amount <= 0) {
                throw fail("充值金额必须大于0");
            }
            if (gateway.equals("money")) {
                throw fail("余额不能用于充值");
            }
            Company c = q.i("company_id") != 0 ? company(q.i("company_id")) : walletCompany(q.me);
            if (c != null && c.id != q.me.company_id) {
                throw fail("无权为该企业充值");
            }
            String tradeNo = "R" + System.currentTimeMillis() + (++seq);
            String pay = payData(gateway, tradeNo, amount, "余额充值");
            Bill b = new Bill();
            b.member = q.me.id;
            b.company_id = c == null ? 0 : c.id;
            b.type = 2;
            b.amount = amount;
            b.label = "充值（待支付）";
            b.trade_no = tradeNo;
            b.pending = true;
            b.gateway = gateway;
            b.depart = c == null ? "" : departName(q.me);
            b.create_time = now();
            bills.add(0, b);
            return new Ok(pay, "请完成支付");
        });
    }

    // ---------------------------------------------------------------- orders

    private Order order(Req q, int id) {
        Order o = orders.get(id);
        if (o == null || o.member != q.me.id) {
            throw fail("订单不存在");
        }
        return o;
    }

    /** The member's best unused coupon worth less than the amount, or null. */
    private Coupon bestCoupon(long member, double amount) {
        Coupon best = null;
        for (Coupon c : coupons) {
            if (c.member == member && !c.used && c.until > System.currentTimeMillis()
                    && num(c.sale_price) < amount && (best == null || num(c.sale_price) > num(best.sale_price))) {
                best = c;
            }
        }
        return best;
    }

    /** The price of a format over a distance with extra drop-offs, less the coupon's sale. */
    private Map<String, Object> price(JsonObject f, double distance, int stops, double sale) {
        double km = Math.max(0, distance - num(js(f, "start_km")));
        double superPrice = km * num(js(f, "km_price"));
        double add = Math.max(0, stops) * num(js(data, "stop_price"));
        double total = Math.max(0.01, num(js(f, "start_price")) + superPrice + add - sale);
        return m("total_fee", money(total), "format_id", js(f, "id"), "distance", money(distance),
                "name", js(f, "name"), "start_price", money(num(js(f, "start_price"))), "km", money(km),
                "super_price", money(superPrice), "sale", money(sale), "add", money(add),
                "num", String.valueOf(Math.max(0, stops)), "start_km", js(f, "start_km"), "km_price", js(f, "km_price"));
    }

    private double subtotal(JsonObject f, double distance, int stops) {
        return num((String) price(f, distance, stops, 0).get("total_fee"));
    }

    private static List<String> list(String raw, Gson gson) {
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        try {
            JsonElement e = gson.fromJson(raw, JsonElement.class);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    out.add(x.getAsString());
                }
                return out;
            }
        } catch (RuntimeException ignored) {
            // not JSON: one plain value
        }
        out.add(raw);
        return out;
    }

    private boolean unpaid(Order o) {
        return o.order_status == 6 || o.pay_status == 0 && (o.pay_type == 1 && o.order_status != 4
                || o.pay_type == 2 && o.order_status == 5);
    }

    /** memberorderlist type: 0 waiting for a driver, 1 under way, 2 done, 3 cancelled, 4 to pay. */
    private int tab(Order o) {
        if (unpaid(o)) {
            return 4;
        }
        switch (o.order_status) {
            case 0:
                return 0;
            case 1:
            case 2:
                return 1;
            case 5:
                return 2;
            default:
                return 3;
        }
    }

    private Map<String, Object> party(Order o, String base) {
        if (o.order_type == 1 && o.company_id != 0) {
            Company c = companies.get(o.company_id);
            return m("avatar", picture(c, base), "number", c.telephone, "name", c.name, "truename", c.nickname,
                    "mobile", c.mobile, "star", c.star);
        }
        if (o.driver_id != 0) {
            Map<String, Object> d = driverView(drivers.get(o.driver_id), base);
            d.remove("id");
            return d;
        }
        return m("avatar", "", "number", "", "name", "", "truename", "", "mobile", "", "star", 0);
    }

    private Map<String, Object> orderInfo(Order o, String base) {
        Map<String, Object> v = m("id", o.id, "out_trade_no", o.out_trade_no, "create_time", o.create_time,
                "start_time", o.start_time, "total_fee", o.total_fee, "order_type", o.order_type,
                "order_status", o.order_status, "pay_status", o.pay_status, "pay_type", o.pay_type,
                "is_member", o.is_member, "goods_type", o.goods_type, "weight", o.weight, "btw", o.btw,
                "bulk", list(o.bulk, gson), "address", o.address, "distance", o.distance, "size", o.size,
                "driver_id", o.driver_id, "company_id", o.company_id, "order_car", o.car_id != 0 ? o.car_id : o.order_car,
                "order_company", o.order_company, "format_id", o.format_id, "num", o.num, "people", o.people,
                "take_type", o.take_type, "is_favorite", favorite(o.member, o.order_type == 1 ? 0 : o.driver_id,
                        o.order_type == 1 ? o.company_id : 0) && (o.driver_id != 0 || o.company_id != 0) ? 1 : 0,
                "sale", o.sale, "cancel_fee", o.cancel_fee, "recovery_id", o.recovery_id);
        v.putAll(party(o, base));
        return v;
    }

    private Map<String, Object> recoveryView(Recovery r) {
        return r == null ? null : m("id", r.id, "order_id", r.order_id, "type", r.type, "weight", r.weight,
                "btw", r.btw, "bulk", r.bulk, "is_confirm", r.is_confirm);
    }

    private Map<String, Object> detail(Order o, Req q) {
        Member me = members.get(o.member);
        Map<String, Object> assess = o.star == 0 ? null : m("star", o.star, "content", o.assess,
                "avatar", fileUrl(q.base, me.avatar), "name", me.nickname, "create_time", o.assess_time);
        return m("order_info", orderInfo(o, q.base), "recovery_info", recoveryView(recoveries.get(o.recovery_id)),
                "assess_info", assess, "invoice", o.invoice);
    }

    private Recovery recovery(Req q) {
        Recovery r = recoveries.get(q.i("recovery_id"));
        if (r == null) {
            throw fail("核验记录不存在");
        }
        order(q, r.order_id);
        return r;
    }

    /** Pays an amount from the caller's wallet ("money") or answers the gateway's pay data. */
    private String pay(Req q, Order o, double amount, String gateway, String label, Company wallet) {
        if (!gateway.equals("money")) {
            return payData(gateway, o.out_trade_no, amount, label);
        }
        if (balance(q.me, wallet) + 1e-9 < amount) {
            throw fail("余额不足，请先充值");
        }
        book(q.me, wallet, -amount, label, gateway);
        return "money";
    }

    private void orderRoutes() {
        on("/api/order/orderprice", q -> {
            if (q.s("order_id") != null && !q.str("order_id").isEmpty()) {
                Order o = order(q, q.i("order_id"));
                if (o.format_id == 0) {
                    throw fail("该订单为自定义价格，没有价格明细");
                }
                Map<String, Object> v = price(format(o.format_id), num(o.distance), o.num, num(o.sale));
                v.put("total_fee", o.total_fee);
                return v;
            }
            JsonObject f = format(q.i("format_id"));
            double distance = num(q.s("distance"));
            Coupon c = bestCoupon(q.me.id, subtotal(f, distance, q.i("num")));
            return price(f, distance, q.i("num"), c == null ? 0 : num(c.sale_price));
        });
        on("/api/order/transorderprice", q -> {
            JsonObject t = data.getAsJsonObject("trans_price");
            double km = Math.max(0, num(q.s("distance")) - num(js(t, "start_km")));
            return money(num(js(t, "start_price")) + km * num(js(t, "km_price")));
        });
        on("/api/order/order", q -> {
            Order o = new Order();
            try {
                o.address = gson.fromJson(q.need("address", "请填写地址"), JsonElement.class);
            } catch (RuntimeException e) {
                throw e instanceof Fail ? e : fail("地址格式有误");
            }
            o.order_type = q.i("order_type");
            o.goods_type = q.need("goods_type", "请选择货物类型");
            o.pay_type = q.i("pay_type");
            o.gateway = q.s("gateway");
            o.weight = q.str("weight");
            o.bulk = q.str("bulk");
            o.take_type = q.i("take_type");
            o.distance = q.str("distance");
            o.people = q.i("people");
            o.start_time = q.s("start_time");
            o.order_car = q.i("order_car");
            o.order_company = q.i("order_company");
            o.btw = q.str("btw");
            o.need_trans = q.i("need_trans");
            o.thumbs = q.str("thumbs");
            o.charge = q.i("charge");
            o.city_type = q.i("city_type");
            o.order_driver = q.i("order_driver");
            o.discharge = q.i("discharge");
            o.receipt = q.i("receipt");
            o.need_return = q.i("need_return");
            o.need_photo = q.i("need_photo");
            o.format_id = q.i("format_id");
            o.num = q.i("num");
            o.size = q.str("size");
            o.total_fee = q.s("total_fee");
            ids(o.thumbs);
            if (o.order_driver != 0 && (!drivers.containsKey(o.order_driver) || busy(o.order_driver))) {
                throw fail("该司机暂时无法接单");
            }
            if (o.order_company != 0) {
                company(o.order_company);
            }
            Company wallet = walletCompany(q.me);
            if (wallet != null && q.me.is_manage != 1 && q.me.is_allow == 0) {
                throw fail("您没有企业发货权限");
            }
            Coupon coupon = null;
            if (o.format_id != 0 && (o.total_fee == null || o.total_fee.isEmpty())) {
                JsonObject f = format(o.format_id);
                coupon = bestCoupon(q.me.id, subtotal(f, num(o.distance), o.num));
                o.sale = money(coupon == null ? 0 : num(coupon.sale_price));
                o.total_fee = (String) price(f, num(o.distance), o.num, num(o.sale)).get("total_fee");
            } else {
                if (num(o.total_fee) <= 0) {
                    throw fail("请填写运费");
                }
                o.total_fee = money(num(o.total_fee));
                o.is_member = 1;
            }
            o.id = ++seq;
            o.member = q.me.id;
            o.wallet_company = wallet == null ? 0 : wallet.id;
            o.depart = wallet == null ? "" : departName(q.me);
            o.create_time = now();
            o.out_trade_no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + o.id;
            o.company_id = o.order_type == 1 ? o.order_company : 0;
            String result = null;
            if (o.pay_type == 1) {
                result = pay(q, o, num(o.total_fee), q.need("gateway", "请选择支付方式"), "订单支付", wallet);
                o.pay_status = result.equals("money") ? 1 : 0;
            }
            if (coupon != null) {
                coupon.used = true;
            }
            orders.put(o.id, o);
            return new Ok(result, "下单成功");
        });
        on("/api/order/pay", q -> {
            Order o = order(q, q.i("order_id"));
            if (o.pay_status == 1) {
                throw fail("订单已支付");
            }
            if (o.order_status == 4 || o.order_status == 6) {
                throw fail("订单已取消");
            }
            String gateway = q.need("gateway", "请选择支付方式");
            String result = pay(q, o, num(o.total_fee), gateway, "订单支付", companies.get(o.wallet_company));
            if (result.equals("money")) {
                o.pay_status = 1;
                o.gateway = gateway;
            }
            return new Ok(result, result.equals("money") ? "支付成功" : "请完成支付");
        });
        on("/api/order/memberorderlist", q -> {
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.member == q.me.id && tab(o) == q.i("type")) {
                    mine.add(o);
                }
            }
            Collections.reverse(mine);
            List<Object> out = new ArrayList<>();
            for (Order o : page(mine, q)) {
                out.add(orderInfo(o, q.base));
            }
            return out;
        });
        on("/api/order/orderdetail", q -> detail(order(q, q.i("order_id")), q));
        on("/api/order/orderdetailwithcar", q -> detail(order(q, q.i("order_id")), q));
        on("/api/order/orderthumb", q -> urls(q.base, ids(order(q, q.i("order_id")).thumbs)));
        on("/api/order/havenopayorder", q -> {
            int n = 0;
            for (Order o : orders.values()) {
                n += o.member == q.me.id && unpaid(o) ? 1 : 0;
            }
            if (n > 0) {
                throw new Fail(0, "您有" + n + "个未支付的订单，请先支付");
            }
            return m("count", 0);
        });
        on("/api/order/getfee", q -> {
            Order o = order(q, q.i("order_id"));
            JsonObject rule = data.getAsJsonObject("cancel_rule");
            if (o.order_status != 1) {
                return m("fee", "0", "s", 0, "order_status", o.order_status);
            }
            long left = rule.get("free_seconds").getAsLong() - (System.currentTimeMillis() - o.take_time) / 1000;
            return m("fee", js(rule, "fee"), "s", Math.max(0, left), "order_status", 1);
        });
        on("/api/order/ordercancel", q -> {
            Order o = order(q, q.i("order_id"));
            if (o.order_status != 0 && o.order_status != 1) {
                throw fail(o.order_status == 2 ? "货物运输中，无法取消" : "订单当前状态不能取消");
            }
            JsonObject rule = data.getAsJsonObject("cancel_rule");
            double fee = o.order_status == 1 && (System.currentTimeMillis() - o.take_time) / 1000
                    >= rule.get("free_seconds").getAsLong() ? num(js(rule, "fee")) : 0;
            o.reason = q.str("reason");
            o.advice = q.str("advice");
            o.is_driver = q.i("is_driver");
            o.cancel_fee = money(fee);
            cancel(o, fee, members.get(o.member));
            return new Ok(null, fee > 0 && o.order_status == 6 ? "订单已取消，请支付上门费" + money(fee) + "元" : "订单已取消");
        });
        on("/api/order/getpayfee", q -> {
            Order o = order(q, q.i("order_id"));
            if (o.order_status != 6) {
                throw fail("该订单无需支付上门费");
            }
            return m("fee", o.cancel_fee, "money", money(balance(q.me, companies.get(o.wallet_company))));
        });
        on("/api/order/payfee", q -> {
            Order o = order(q, q.i("order_id"));
            if (o.order_status != 6) {
                throw fail("该订单无需支付上门费");
            }
            Company wallet = q.i("company") != 0 ? companies.get(q.me.company_id) : companies.get(o.wallet_company);
            String gateway = q.need("gateway", "请选择支付方式");
            String result = gateway.equals("money") ? pay(q, o, num(o.cancel_fee), gateway, "上门费", wallet)
                    : payData(gateway, o.out_trade_no + "F", num(o.cancel_fee), "上门费");
            if (result.equals("money")) {
                o.order_status = 4;
            }
            return new Ok(result, result.equals("money") ? "支付成功" : "请完成支付");
        });
        on("/api/order/orderassess", q -> {
            Order o = order(q, q.i("order_id"));
            if (o.order_status != 5) {
                throw fail("订单完成后才能评价");
            }
            if (o.star != 0) {
                throw fail("该订单已评价");
            }
            if (q.i("star") < 1 || q.i("star") > 5) {
                throw fail("请选择评分");
            }
            o.star = q.i("star");
            o.assess = q.str("content");
            o.assess_time = now();
            if (o.order_type == 1 && o.company_id != 0) {
                Review r = new Review();
                r.company_id = o.company_id;
                r.star = o.star;
                r.content = o.assess;
                r.nickname = q.me.nickname;
                r.avatar = fileUrl(q.base, q.me.avatar);
                r.create_time = o.assess_time;
                reviews.add(0, r);
            }
            return new Ok(null, "评价成功");
        });
        on("/api/order/orderinvoice", q -> {
            Order o = order(q, q.i("order_id"));
            if (o.invoice != null) {
                throw fail("该订单已申请发票");
            }
            if (o.pay_status != 1 && o.pay_type != 3) {
                throw fail("订单支付后才能申请发票");
            }
            int type = q.i("type") == 2 ? 2 : 1;
            q.need("title", "请填写发票抬头");
            q.need("content", "请选择发票内容");
            if (type == 1 && !q.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw fail("请填写正确的邮箱");
            }
            if (type == 2) {
                q.need("name", "请填写收件人");
                q.need("address", "请填写收件地址");
                q.need("mobile", "请填写收件人电话");
            }
            o.invoice = m("type", type, "title", q.str("title"), "tax", q.str("tax"), "email", q.str("email"),
                    "name", q.str("name"), "address", q.str("address"), "mobile", q.str("mobile"),
                    "content", q.str("content"), "total_fee", o.total_fee, "invoice_status", "申请中",
                    "express_company", "", "express_num", "");
            return new Ok(null, "申请成功");
        });
        on("/api/order/orderrecoveryinfo", q -> recoveryView(recovery(q)));
        on("/api/order/recoverythumb", q -> urls(q.base, recovery(q).thumbs));
        on("/api/order/recoveryinfowithcar", q -> {
            Recovery r = recovery(q);
            Map<String, Object> v = party(orders.get(r.order_id), q.base);
            v.put("abnormal_type", r.abnormal_type);
            v.put("btw", r.btw);
            v.put("thumb", urls(q.base, r.thumbs));
            v.put("order_id", r.order_id);
            return v;
        });
        on("/api/order/memberconfirm", q -> {
            Recovery r = recovery(q);
            Order o = orders.get(r.order_id);
            if (r.stage != 0 || o.order_status != 1) {
                throw fail("当前无需核验");
            }
            r.is_confirm = q.i("is_confirm") == 1 ? 1 : 2;
            if (r.is_confirm == 1) {
                o.order_status = 2;
            }
            return new Ok(null, r.is_confirm == 1 ? "已确认，司机开始送货" : "已反馈货物不符");
        });
        on("/api/order/cancelreason", q -> {
            Order o = order(q, q.i("id"));
            Map<String, Object> v = party(o, q.base);
            v.put("reason", o.reason);
            v.put("is_driver", o.is_driver);
            return v;
        });
    }

    /** Cancels an order: refunds what was paid less the fee; an unpaid fee leaves it owing (status 6). */
    private void cancel(Order o, double fee, Member me) {
        Company wallet = companies.get(o.wallet_company);
        if (o.pay_status == 1 && "money".equals(o.gateway)) {
            double back = num(o.total_fee) - fee;
            book(me, wallet, back, fee > 0 ? "订单取消退款（扣除上门费" + money(fee) + "）" : "订单取消退款", "money");
            o.pay_status = 2;
            o.order_status = 4;
        } else {
            o.order_status = fee > 0 ? 6 : 4;
        }
    }

    // ---------------------------------------------------------------- enterprise

    private Company myCompany(Req q, boolean manager) {
        if (q.me.company_id == 0) {
            throw fail("您还没有加入企业");
        }
        if (manager && q.me.is_manage != 1) {
            throw fail("只有企业管理员可以操作");
        }
        return companies.get(q.me.company_id);
    }

    private Member staff(Req q, int id) {
        Member x = members.get((long) id);
        if (x == null || x.company_id != q.me.company_id) {
            throw fail("成员不存在");
        }
        return x;
    }

    private Department department(Req q, int id) {
        for (Department d : departments) {
            if (d.id == id && d.company_id == q.me.company_id) {
                return d;
            }
        }
        throw fail("部门不存在");
    }

    private void enterprise() {
        on("/api/company/get", q -> {
            if (q.me.company_id == 0) {
                return new Ok(null, "还没有入驻企业");
            }
            Company c = companies.get(q.me.company_id);
            return m("id", c.id, "name", c.name, "nickname", c.nickname, "address", c.address, "local", c.local,
                    "describe", c.describe, "bank", c.bank, "bank_account", c.bank_account, "title", c.title,
                    "tax", c.tax, "thumb", c.thumb, "avatar", c.avatar, "thumb_url", fileUrl(q.base, c.thumb),
                    "avatar_url", c.avatar != 0 ? fileUrl(q.base, c.avatar) : abs(q.base, c.picture),
                    "photo_urls", urls(q.base, c.photo_ids), "photo_ids", c.photo_ids, "is_prove", c.is_prove);
        });
        on("/api/company/save", q -> {
            Company c;
            if (q.me.company_id != 0) {
                c = myCompany(q, true);
            } else {
                c = new Company();
                c.id = ++seq;
                c.owner = q.me.id;
            }
            String name = q.need("name", "请填写企业名称");
            List<Integer> photos = ids(q.s("photo_ids"));
            if (c.is_prove == 0) {
                c.name = name;
            }
            c.thumb = firstId(q.s("thumb"), c.thumb);
            c.avatar = firstId(q.s("avatar"), c.avatar);
            if (q.s("photo_ids") != null) {
                c.photo_ids = photos;
            }
            for (String k : new String[]{"bank", "bank_account", "tax", "title", "nickname", "address", "local", "describe"}) {
                if (q.s(k) != null) {
                    try {
                        Company.class.getDeclaredField(k).set(c, q.s(k));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (q.me.company_id == 0) {
                companies.put(c.id, c);
                q.me.company_id = c.id;
                q.me.is_manage = 1;
                return new Ok(m("id", c.id), "提交成功，等待审核");
            }
            return new Ok(m("id", c.id), "保存成功");
        });
        on("/api/company/getlist", q -> {
            List<Object> out = new ArrayList<>();
            for (Company c : companies.values()) {
                if (c.name.contains(q.str("keyword"))) {
                    out.add(m("id", c.id, "name", c.name));
                }
            }
            return page(out, q);
        });
        on("/api/company/bind", q -> {
            if (q.i("operation") == 1) {
                if (q.me.company_id != 0) {
                    throw fail("您已加入企业，请先解绑");
                }
                company(q.i("company_id"));
                q.me.company_id = q.i("company_id");
                q.me.is_manage = 0;
                q.me.is_allow = 1;
                return new Ok(null, "绑定成功");
            }
            if (q.me.company_id == 0 || q.me.company_id != q.i("company_id")) {
                throw fail("您没有加入该企业");
            }
            if (q.me.is_manage == 1) {
                throw fail("企业管理员不能解绑");
            }
            q.me.company_id = 0;
            q.me.department_id = 0;
            q.me.is_company = 0;
            return new Ok(null, "解绑成功");
        });
        on("/api/company/companydepartlist", q -> {
            myCompany(q, false);
            List<Object> out = new ArrayList<>();
            for (Department d : departments) {
                if (d.company_id == q.me.company_id) {
                    out.add(m("id", d.id, "name", d.name));
                }
            }
            return out;
        });
        on("/api/company/savedepart", q -> {
            myCompany(q, true);
            String name = q.need("name", "请填写部门名称");
            Department d;
            if (q.i("id") != 0) {
                d = department(q, q.i("id"));
            } else {
                d = new Department();
                d.id = ++seq;
                d.company_id = q.me.company_id;
                departments.add(d);
            }
            d.name = name;
            return new Ok(m("id", d.id), "保存成功");
        });
        on("/api/company/deldepart", q -> {
            myCompany(q, true);
            Department d = department(q, q.i("id"));
            departments.remove(d);
            for (Member x : members.values()) {
                x.department_id = x.department_id == d.id ? 0 : x.department_id;
            }
            return new Ok(null, "删除成功");
        });
        on("/api/company/companymemberlist", q -> {
            myCompany(q, true);
            List<Object> out = new ArrayList<>();
            for (Member x : members.values()) {
                if (x.company_id == q.me.company_id && x.id != q.me.id
                        && (q.i("department_id") == 0 || x.department_id == q.i("department_id"))) {
                    out.add(m("id", x.id, "name", x.name.isEmpty() ? x.nickname : x.name, "id_number", x.id_number,
                            "mobile", x.mobile, "is_allow", x.is_allow, "department_id", x.department_id));
                }
            }
            return page(out, q);
        });
        on("/api/company/savemember", q -> {
            myCompany(q, true);
            String name = q.need("name", "请填写姓名");
            Member x;
            if (q.s("id") != null) {
                x = staff(q, q.i("id"));
                x.mobile = q.s("mobile") != null && q.str("mobile").matches("1\\d{10}") ? q.str("mobile") : x.mobile;
            } else {
                String mobile = q.str("mobile");
                checkCode(mobile, q.str("code"));
                x = member(mobile);
                if (x.company_id != 0 && x.company_id != q.me.company_id) {
                    throw fail("该手机号已加入其他企业");
                }
                if (q.i("department_id") != 0) {
                    department(q, q.i("department_id"));
                }
                x.company_id = q.me.company_id;
                x.department_id = q.i("department_id");
                x.is_allow = 1;
                x.id_card_front = firstId(q.s("id_card_front"), x.id_card_front);
                x.id_card_back = firstId(q.s("id_card_back"), x.id_card_back);
            }
            x.name = name;
            // The edit form sends id_number as an int, too short for an ID number: such a value is ignored.
            x.id_number = q.str("id_number").matches("\\d{17}[\\dXx]|\\d{15}") ? q.str("id_number") : x.id_number;
            return new Ok(m("id", x.id), "保存成功");
        });
        on("/api/company/delmember", q -> {
            myCompany(q, true);
            Member x = staff(q, q.i("id"));
            if (x.is_manage == 1) {
                throw fail("不能删除企业管理员");
            }
            x.company_id = 0;
            x.department_id = 0;
            x.is_company = 0;
            return new Ok(null, "删除成功");
        });
        on("/api/company/setmemberauthority", q -> {
            myCompany(q, true);
            staff(q, q.i("id")).is_allow = q.i("is_allow") == 1 ? 1 : 0;
            return new Ok(null, "设置成功");
        });
        on("/api/company/setmemberdepart", q -> {
            myCompany(q, true);
            Member x = staff(q, q.i("id"));
            x.department_id = q.i("department_id") == 0 ? 0 : department(q, q.i("department_id")).id;
            return new Ok(null, "设置成功");
        });
    }

    // ---------------------------------------------------------------- the driver's side

    private Order driverOrder(Req q, int... statuses) {
        Order o = orders.get(q.i("order_id"));
        if (o == null) {
            throw fail("订单不存在");
        }
        for (int s : statuses) {
            if (o.order_status == s) {
                return o;
            }
        }
        throw fail("订单当前状态不能执行该操作");
    }

    private Recovery report(Req q, Order o, int stage) {
        Recovery r = new Recovery();
        r.id = ++seq;
        r.order_id = o.id;
        r.stage = stage;
        r.type = q.str("type").isEmpty() ? o.goods_type : q.str("type");
        r.weight = q.str("weight").isEmpty() ? o.weight : q.str("weight");
        r.btw = q.str("btw");
        r.bulk = q.s("bulk") == null ? list(o.bulk, gson) : list(q.s("bulk"), gson);
        r.thumbs = ids(q.s("thumbs"));
        r.abnormal_type = q.str("abnormal_type");
        recoveries.put(r.id, r);
        return r;
    }

    private void driverSide() {
        on("/driver/orders", q -> {
            List<Object> out = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.order_status == 0 && !(o.pay_type == 1 && o.pay_status == 0)) {
                    Map<String, Object> v = orderInfo(o, q.base);
                    v.put("order_driver", o.order_driver);
                    out.add(v);
                }
            }
            return out;
        });
        on("/driver/take", q -> {
            Order o = driverOrder(q, 0);
            if (o.pay_type == 1 && o.pay_status == 0) {
                throw fail("订单未支付");
            }
            int driver = q.i("driver_id");
            if (o.order_type == 1) {
                o.company_id = o.order_company != 0 ? o.order_company : q.i("company_id");
                driver = driver != 0 ? driver : company(o.company_id).driver_id;
            }
            if (!drivers.containsKey(driver)) {
                throw fail("司机不存在");
            }
            if (o.order_driver != 0 && o.order_driver != driver) {
                throw fail("该订单已指定其他司机");
            }
            if (busy(driver)) {
                throw fail("司机正在运送其他订单");
            }
            o.driver_id = driver;
            o.car_id = drivers.get(driver).getAsJsonObject("car").get("id").getAsInt();
            o.order_status = 1;
            o.take_time = System.currentTimeMillis();
            message(o.member, 2, o.id, "司机已接单", "您的订单" + o.out_trade_no + "已由"
                    + js(drivers.get(driver), "truename") + "接单，正在前往取货地点");
            socket.broadcast(driver);
            return new Ok(detail(o, q), "接单成功");
        });
        on("/driver/location", q -> {
            int driver = q.i("driver_id");
            if (!drivers.containsKey(driver)) {
                throw fail("司机不存在");
            }
            positions.put(driver, new double[]{q.d("latitude"), q.d("longitude")});
            socket.broadcast(driver);
            return new Ok(null, "位置已更新");
        });
        on("/driver/load", q -> {
            Order o = driverOrder(q, 1);
            Recovery r = report(q, o, 0);
            o.recovery_id = r.id;
            message(o.member, 1, o.id, "请核验货物", "司机已装货，请核对订单" + o.out_trade_no + "的货物信息");
            return new Ok(recoveryView(r), "已提交核验");
        });
        on("/driver/difference", q -> {
            Order o = driverOrder(q, 1, 2);
            q.need("abnormal_type", "请填写差异类型");
            Recovery r = report(q, o, o.order_status == 1 ? 8 : 9);
            message(o.member, r.stage, r.id, "货物差异", "订单" + o.out_trade_no + "的货物与描述不符：" + r.abnormal_type);
            return new Ok(m("recovery_id", r.id), "已上报差异");
        });
        on("/driver/finish", q -> {
            Order o = driverOrder(q, 2);
            o.order_status = 5;
            companyServed(o);
            message(o.member, 5, o.id, "订单已完成", "您的订单" + o.out_trade_no + "已送达"
                    + (o.pay_status == 1 || o.pay_type == 3 ? "" : "，请支付运费" + o.total_fee + "元"));
            return new Ok(null, "订单已送达");
        });
        on("/driver/cancel", q -> {
            Order o = driverOrder(q, 1);
            JsonArray reasons = data.getAsJsonArray("cancel_reasons");
            int idx = q.i("reason_id");
            o.reason = idx > 0 && idx <= reasons.size() ? reasons.get(idx - 1).getAsString() : q.need("reason", "请填写取消原因");
            o.is_driver = 1;
            cancel(o, 0, members.get(o.member));
            message(o.member, 10, o.id, "司机取消了订单", "订单" + o.out_trade_no + "已被司机取消：" + o.reason);
            return new Ok(null, "订单已取消");
        });
    }

    private void companyServed(Order o) {
        if (o.company_id != 0) {
            companies.get(o.company_id).service++;
        }
    }
}
