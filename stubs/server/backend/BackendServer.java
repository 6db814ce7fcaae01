package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's own backend server, which can't be had. A small HTTP server on the
 * loopback address that answers the app's calls: splash ad, online config, phone check, SMS code,
 * register, login, reset password, user info / update, logout, resumable upload, order counts,
 * order list and cancel, coupon count, cart count and shop token. Users, orders, the config and
 * the ad are loaded from stubs/server/data.json and then kept in memory; sessions, SMS codes and
 * uploads live in memory only. SMS codes are printed to stdout.
 *
 * Every call is a POST with a form body and/or the header qz-parameter (Base64 of the same form
 * string); userSecret in the header qz-client-data (the client's data as URI-encoded JSON) names
 * the session. Answers are {"res":"2","data":...} or a
 * refusal {"res":"1","data":"","append":{"promptMsg":...}}. "{base}" in any answer becomes this
 * server's own address. GET /img/rrggbb.png[?w=&h=] draws a solid PNG, GET /files/name serves an
 * uploaded file.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer -Dexec.arguments=8080
 * (arguments: port, then optionally another data file; -Dexec.args would also reach the build's exec step).
 */
public class BackendServer {

    static final int PAGE_SIZE = 10;
    /** Calls that need the session named by userSecret. */
    static final List<String> USER_PATHS = Arrays.asList(
            "/user/info", "/user/update", "/user/logout", "/order/list", "/coupon/count", "/shop/token");

    public static String dataFile = "stubs/server/data.json";
    /** The loaded data file, changed in place by registrations, updates and cancels. */
    public static JSONObject data;

    static HttpServer server;
    static Random random = new Random();
    static Map<String, String> codes = new HashMap<>();        // "zone phone" -> SMS code
    static Map<String, Session> sessions = new HashMap<>();    // userSecret -> session
    static Map<String, Session> shopTokens = new HashMap<>();  // shop access_token -> session
    static Map<String, ByteArrayOutputStream> uploads = new HashMap<>(); // upload key -> bytes so far
    static Map<String, Integer> uploadParts = new HashMap<>(); // upload key -> last part stored
    static Map<String, String> uploadUrls = new HashMap<>();   // upload key -> url once complete
    static Map<String, byte[]> files = new HashMap<>();        // stored file name -> bytes

    static class Session {
        String code, token, cookie;
        JSONObject user;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) dataFile = args[1];
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend: listening on http://127.0.0.1:" + port + " (data " + dataFile + ")");
    }

    /** Loads the data file afresh and serves on the loopback address; port 0 picks a free one. */
    public static synchronized int start(int port) throws IOException, JSONException {
        stop();
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        codes.clear();
        sessions.clear();
        shopTokens.clear();
        uploads.clear();
        uploadParts.clear();
        uploadUrls.clear();
        files.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Waits for a request in hand without holding the lock that request may be waiting for. */
    public static void stop() {
        HttpServer running;
        synchronized (BackendServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** The last SMS code issued for a phone and not used yet, as a user reads it in the log. */
    public static synchronized String smsCode(String zone, String phone) {
        return codes.get(zone + " " + phone);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                Map<String, String> q = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                int rgb = Integer.parseInt(path.substring(5, path.length() - 4), 16);
                body = png(rgb, size(q.get("w")), size(q.get("h")));
                type = "image/png";
            } else if (path.startsWith("/files/")) {
                String name = path.substring(7);
                synchronized (BackendServer.class) {
                    body = files.get(name);
                }
                if (body == null) {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    type = name.endsWith(".png") ? "image/png"
                            : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                }
            } else {
                Map<String, String> p = new HashMap<>();
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
                String qz = ex.getRequestHeaders().getFirst("qz-parameter");
                if (qz != null && !qz.isEmpty()) {
                    parseForm(new String(Base64.getMimeDecoder().decode(qz), StandardCharsets.UTF_8), p);
                }
                JSONObject answer;
                synchronized (BackendServer.class) {
                    answer = answer(path, p, sessions.get(userSecret(ex.getRequestHeaders().getFirst("qz-client-data"))));
                }
                if (answer == null) {
                    status = 404;
                    answer = refuse("接口不存在");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
                body = answer.toString().replace("{base}", "http://" + host).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static String userSecret(String clientData) throws IOException {
        if (clientData == null) return null;
        try {
            return new JSONObject(URLDecoder.decode(clientData, "UTF-8")).optString("userSecret", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The answer for one API call, or null for an unknown path. */
    static JSONObject answer(String path, Map<String, String> p, Session session) throws Exception {
        String phone = p.get("phone");
        String zone = empty(p.get("phoneZone")) ? "86" : p.get("phoneZone");
        switch (path) {
            case "/ad/splash": {
                JSONObject ad = data.getJSONObject("ad");
                String img = ad.getString("img");
                if (!img.isEmpty() && size(p.get("width")) > 16 && size(p.get("high")) > 16) {
                    img += "?w=" + size(p.get("width")) + "&h=" + size(p.get("high"));
                }
                return ok(new JSONObject().put("img", img).put("url", ad.optString("url")));
            }
            case "/config/online":
                return ok(data.getJSONObject("config"));
            case "/user/checkPhone":
                if (empty(phone)) return refuse("请输入手机号");
                return ok(new JSONObject().put("registered", findUser(zone, phone) != null ? "2" : "1"));
            case "/sms/send": {
                if (empty(phone)) return refuse("请输入手机号");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(zone + " " + phone, code);
                System.out.println("backend: SMS code for +" + zone + " " + phone + ": " + code);
                return ok(new JSONObject().put("phone", phone).put("phoneZone", zone));
            }
            case "/user/register": {
                if (empty(phone)) return refuse("请输入手机号");
                if (findUser(zone, phone) != null) return refuse("该手机号已注册，请直接登录");
                if (empty(p.get("pass"))) return refuse("请输入密码");
                if (!takeCode(zone, phone, p.get("verCode"))) return refuse("验证码错误");
                JSONArray users = data.getJSONArray("users");
                JSONObject user = new JSONObject().put("userId", String.valueOf(users.length() + 1))
                        .put("phone", phone).put("phoneZone", zone).put("pass", p.get("pass"))
                        .put("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)))
                        .put("imgUrl", "").put("sex", "1").put("birthType", "1").put("birthday", "")
                        .put("couponNum", "0").put("cartNum", "0").put("orders", new JSONArray());
                users.put(user);
                return ok(userData(login(user)));
            }
            case "/user/login": {
                JSONObject user = findUser(zone, phone);
                if (user == null) return refuse("该手机号未注册");
                if ("2".equals(p.get("type"))) {
                    if (!takeCode(zone, phone, p.get("verCode"))) return refuse("验证码错误");
                } else if (!user.getString("pass").equals(p.get("pass"))) {
                    return refuse("密码错误");
                }
                return ok(userData(login(user)));
            }
            case "/user/resetPassword": {
                JSONObject user = findUser(zone, phone);
                if (user == null) return refuse("该手机号未注册");
                if (empty(p.get("pass"))) return refuse("请输入新密码");
                if (!takeCode(zone, phone, p.get("verCode"))) return refuse("验证码错误");
                user.put("pass", p.get("pass"));
                return ok(userData(login(user)));
            }
            case "/upload/status": {
                String key = p.get("key");
                if (empty(key)) return refuse("缺少上传标识");
                Integer last = uploadParts.get(key);
                JSONObject d = new JSONObject().put("key", key).put("lastPart", String.valueOf(last == null ? -1 : last));
                if (uploadUrls.containsKey(key)) d.put("url", uploadUrls.get(key));
                return ok(d);
            }
            case "/upload/part":
                return uploadPart(p);
            case "/order/counts":
            case "/order/cancel":
            case "/cart/count":
                Session owner = shopTokens.get(p.get("token"));
                if (owner == null) return refuse("token已失效");
                return shopCall(path, p, owner.user);
        }
        if (!USER_PATHS.contains(path)) return null;
        if (session == null) return refuse("请先登录");
        JSONObject user = session.user;
        switch (path) {
            case "/user/info":
                return ok(userData(session));
            case "/user/update": {
                String nickName = p.get("nickName"), sex = p.get("sex"), birthday = p.get("birthday");
                if (nickName != null) {
                    if (nickName.trim().isEmpty()) return refuse("昵称不能为空");
                    user.put("nickName", nickName.trim());
                } else if (sex != null) {
                    if (!sex.equals("2") && !sex.equals("3")) return refuse("性别不正确");
                    user.put("sex", sex);
                } else if (p.get("imgUrl") != null) {
                    if (empty(p.get("imgUrl"))) return refuse("头像地址为空");
                    user.put("imgUrl", p.get("imgUrl"));
                } else if (birthday != null) {
                    String birthType = p.get("birthType");
                    if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || !("1".equals(birthType) || "2".equals(birthType))) {
                        return refuse("生日格式不正确");
                    }
                    user.put("birthType", birthType).put("birthday", birthday);
                } else {
                    return refuse("没有要修改的资料");
                }
                return ok(userData(session));
            }
            case "/user/logout":
                sessions.remove(session.code);
                shopTokens.remove(session.token);
                return ok(new JSONObject());
            case "/order/list":
                return orderList(user, empty(p.get("status")) ? "1" : p.get("status"), p.get("lastId"));
            case "/coupon/count":
                return ok(new JSONObject().put("couponNum", user.optString("couponNum", "0")));
            default: // "/shop/token"
                return ok(new JSONObject().put("yzInfo", yzInfo(session)));
        }
    }

    /** Calls that name the user by the shop access token. */
    static JSONObject shopCall(String path, Map<String, String> p, JSONObject user) throws JSONException {
        JSONArray orders = user.getJSONArray("orders");
        if (path.equals("/cart/count")) {
            return ok(new JSONObject().put("cartNum", user.optString("cartNum", "0")));
        }
        if (path.equals("/order/counts")) {
            int[] num = new int[6];
            for (int i = 1; i < num.length; i++) {
                for (int j = 0; j < orders.length(); j++) {
                    if (inTab(orders.getJSONObject(j), String.valueOf(i))) num[i]++;
                }
            }
            return ok(new JSONObject().put("unpayNum", String.valueOf(num[2])).put("unsendNum", String.valueOf(num[3]))
                    .put("ungetNum", String.valueOf(num[4])).put("uncomNum", String.valueOf(num[5])));
        }
        // "/order/cancel": only an order waiting for payment can be cancelled
        for (int j = 0; j < orders.length(); j++) {
            JSONObject info = orders.getJSONObject(j).getJSONObject("orderInfo");
            if (info.getString("orderSn").equals(p.get("orderSn"))) {
                if (!info.getString("orderStatus").equals("1")) return refuse("该订单当前状态不能取消");
                info.put("orderStatus", "-2");
                return ok(new JSONObject().put("orderSn", p.get("orderSn")).put("orderStatus", "-2"));
            }
        }
        return refuse("订单不存在");
    }

    /** One page of the user's orders in a tab, after the order whose orderId is lastId. */
    static JSONObject orderList(JSONObject user, String status, String lastId) throws JSONException {
        JSONArray orders = user.getJSONArray("orders");
        JSONArray page = new JSONArray();
        boolean after = empty(lastId);
        String last = empty(lastId) ? "" : lastId;
        for (int j = 0; j < orders.length() && page.length() < PAGE_SIZE; j++) {
            JSONObject order = orders.getJSONObject(j);
            String id = order.getJSONObject("orderInfo").getString("orderId");
            if (!after) {
                after = id.equals(lastId);
            } else if (inTab(order, status)) {
                page.put(order);
                last = id;
            }
        }
        return ok(new JSONObject().put("lastId", last).put("list", page));
    }

    /** Tabs: "1" all, "2" waiting for payment, "3" to be sent, "4" sent, "5" waiting for a review. */
    static boolean inTab(JSONObject order, String tab) throws JSONException {
        String status = order.getJSONObject("orderInfo").getString("orderStatus");
        switch (tab) {
            case "2": return status.equals("1");
            case "3": return status.equals("2");
            case "4": return status.equals("3");
            case "5":
                JSONObject comment = order.optJSONObject("comment");
                return status.equals("99") && comment != null && "2".equals(comment.optString("showButton"));
            default: return true;
        }
    }

    /**
     * Stores part number "part" (from 0) of "total" parts for "key"; "data" is the part's bytes in
     * Base64. Part 0 starts the key over; a part already stored is acknowledged again; a gap is
     * refused. After the last part the file is kept and its url answered (also by the status call).
     */
    static JSONObject uploadPart(Map<String, String> p) throws Exception {
        String key = p.get("key");
        int part, total;
        try {
            part = Integer.parseInt(p.get("part"));
            total = Integer.parseInt(p.get("total"));
        } catch (NumberFormatException e) {
            return refuse("分片序号不正确");
        }
        if (empty(key) || p.get("data") == null || part < 0 || part >= total) return refuse("分片参数不正确");
        Integer stored = uploadParts.get(key);
        int last = stored == null ? -1 : stored;
        if (part == 0) {
            uploads.put(key, new ByteArrayOutputStream());
            uploadUrls.remove(key);
            last = -1;
        }
        if (part > last + 1) return refuse("分片不连续，请从分片 " + (last + 1) + " 继续上传");
        if (part == last + 1) {
            uploads.get(key).write(Base64.getMimeDecoder().decode(p.get("data")));
            uploadParts.put(key, part);
            last = part;
        }
        if (last == total - 1 && !uploadUrls.containsKey(key)) {
            String name = empty(p.get("name")) ? key : p.get("name");
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
            String file = (files.size() + 1) + (ext.matches("[a-z0-9]{1,5}") ? "." + ext : "");
            files.put(file, uploads.get(key).toByteArray());
            uploadUrls.put(key, "{base}/files/" + file);
            System.out.println("backend: stored upload " + key + " as /files/" + file);
        }
        JSONObject d = new JSONObject().put("key", key).put("lastPart", String.valueOf(last));
        if (uploadUrls.containsKey(key)) d.put("url", uploadUrls.get(key));
        return ok(d);
    }

    static JSONObject findUser(String zone, String phone) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("phone").equals(phone) && user.optString("phoneZone", "86").equals(zone)) return user;
        }
        return null;
    }

    /** True when code is the one issued for the phone; a code is used once. */
    static boolean takeCode(String zone, String phone, String code) {
        String issued = codes.get(zone + " " + phone);
        if (issued == null || !issued.equals(code)) return false;
        codes.remove(zone + " " + phone);
        return true;
    }

    /** Opens a new session with its own shop token. */
    static Session login(JSONObject user) {
        Session s = new Session();
        s.user = user;
        s.code = UUID.randomUUID().toString().replace("-", "");
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.cookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s.code, s);
        shopTokens.put(s.token, s);
        return s;
    }

    /** The user as the app reads it: its session code, profile fields and shop token. */
    static JSONObject userData(Session s) throws JSONException {
        JSONObject d = new JSONObject().put("code", s.code);
        for (String k : new String[]{"userId", "phone", "phoneZone", "nickName", "imgUrl", "sex", "birthType", "birthday"}) {
            d.put(k, s.user.optString(k));
        }
        return d.put("yzInfo", yzInfo(s));
    }

    static JSONObject yzInfo(Session s) throws JSONException {
        return new JSONObject().put("access_token", s.token).put("cookie_key", "open_cookie").put("cookie_value", s.cookie);
    }

    static JSONObject ok(Object d) throws JSONException {
        return new JSONObject().put("res", "2").put("data", d);
    }

    static JSONObject refuse(String reason) throws JSONException {
        return new JSONObject().put("res", "1").put("data", "").put("append", new JSONObject().put("promptMsg", reason));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A picture side from a parameter: 16 when absent, at most 2048. */
    static int size(String s) {
        try {
            return Math.max(1, Math.min(2048, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return 16;
        }
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A w x h PNG of one colour (8-bit RGB, every row unfiltered). */
    static byte[] png(int rgb, int w, int h) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(content.length);
        d.write(t);
        d.write(content);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        d.writeInt((int) crc.getValue());
    }
}
