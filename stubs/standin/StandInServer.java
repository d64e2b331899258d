// Stand-in for the app's API server, the version service and WeChat's OAuth API, which cannot be had
// here: serves them from its own state, seeded from seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on 127.0.0.1 with three bases: /api/ (ApiService, answered by StandInApi),
 * /service/ (CommonServiceApi's version check) and /wx/ (WeChat's sns/oauth2/access_token and
 * sns/userinfo), plus what their answers point to: /page/post/ID (a news page, each fetch is a hit),
 * /pay/ID (an order's payment page), /files/NAME (uploads), /img/NAME (seed pictures), /download/NAME.
 *
 * Tests: {@code StandInServer server = StandInServer.start();} points the app at it (system properties
 * read by BuildConfig), {@code server.stop()} at the end. Alone: {@code java standin.StandInServer [port]}.
 */
public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // 1x1 PNG for the seed's pictures
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Random RANDOM = new Random();

    private final HttpServer http;
    private final ExecutorService executor;
    private final StandInApi api = new StandInApi(this);
    final String root;

    // state, all guarded by this
    JsonArray users, wxUsers, gameTypes, banners, posts, matches, bets, diamondLog, propLog,
            addresses, areas, channels, props, orders, feedback;
    JsonObject version;
    String wxAppId, wxSecret, help, agreement;
    final Map<String, String> codes = new HashMap<>();      // phone -> last SMS code
    final Map<String, Integer> tokens = new HashMap<>();    // XX-Token -> user id
    final Map<String, String> wxCodes = new HashMap<>();    // WeChat auth code -> openid
    final Map<String, String> wxTokens = new HashMap<>();   // WeChat access token -> openid
    final Map<String, byte[]> files = new HashMap<>();      // uploads by name

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        reset();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        System.setProperty("sixcompetition.api.url", root + "api/");
        System.setProperty("sixcompetition.service.url", root + "service/");
        System.setProperty("sixcompetition.wx.url", root + "wx/");
    }

    /**
     * Starts on a free port and points the app at it. A later start in the same JVM takes the
     * previous port again when it is free, since BuildConfig and RetrofitUtils keep the address they
     * read first.
     */
    public static StandInServer start() throws IOException {
        Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/api/")
                .matcher(System.getProperty("sixcompetition.api.url", ""));
        if (m.matches()) {
            try {
                return new StandInServer(Integer.parseInt(m.group(1)));
            } catch (BindException ignored) {
            }
        }
        return new StandInServer(0);
    }

    /** Starts on the given port (0 for a free one) and points the app at it. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.url() + "\n  -Dsixcompetition.api.url=" + server.url()
                + "api/\n  -Dsixcompetition.service.url=" + server.url() + "service/\n  -Dsixcompetition.wx.url="
                + server.url() + "wx/");
    }

    /** The server's root, e.g. http://127.0.0.1:PORT/ (the API is at url()+"api/"). */
    public String url() {
        return root;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- for tests (the parts that the SMS, the WeChat app and the payment provider would play) ----

    /** Drops all state and loads the seed again. */
    public synchronized void reset() throws IOException {
        JsonObject seed = JsonParser.parseString(readSeed().replace("{root}", root)).getAsJsonObject();
        users = seed.getAsJsonArray("users");
        JsonObject wx = seed.getAsJsonObject("wechat");
        wxAppId = wx.get("appid").getAsString();
        wxSecret = wx.get("secret").getAsString();
        wxUsers = wx.getAsJsonArray("users");
        gameTypes = seed.getAsJsonArray("game_types");
        banners = seed.getAsJsonArray("banners");
        posts = seed.getAsJsonArray("posts");
        matches = seed.getAsJsonArray("matches");
        bets = seed.getAsJsonArray("bets");
        diamondLog = seed.getAsJsonArray("diamond_log");
        propLog = seed.getAsJsonArray("prop_log");
        addresses = seed.getAsJsonArray("addresses");
        areas = seed.getAsJsonArray("areas");
        channels = seed.getAsJsonArray("channels");
        props = seed.getAsJsonArray("props");
        version = seed.getAsJsonObject("version");
        help = seed.get("help").getAsString();
        agreement = seed.get("agreement").getAsString();
        orders = new JsonArray();
        feedback = new JsonArray();
        codes.clear();
        tokens.clear();
        wxCodes.clear();
        wxTokens.clear();
        files.clear();
        // seed times are "D HH:mm": a day offset from today and a time of day
        for (JsonArray a : Arrays.asList(posts, bets, diamondLog, propLog)) {
            for (JsonElement e : a) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("create_time", epoch(when(o.remove("when").getAsString())));
            }
        }
        for (JsonElement e : posts) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("url", root + "page/post/" + o.get("id").getAsInt());
        }
        for (JsonElement e : matches) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("start", when(o.remove("when").getAsString()).toString().replace('T', ' ') + ":00");
        }
    }

    /** The last SMS code that user/code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** What the WeChat app hands back after the user agrees: a one-time auth code for this openid. */
    public synchronized String issueWechatCode(String openid) {
        if (find(wxUsers, "openid", openid) == null) throw new IllegalArgumentException("no WeChat user " + openid);
        String code = "wxc" + (100000 + RANDOM.nextInt(900000));
        wxCodes.put(code, openid);
        return code;
    }

    /** The id of the last order that user/recharge created, or 0. */
    public synchronized int lastOrderId() {
        return orders.size() == 0 ? 0 : num(orders.get(orders.size() - 1).getAsJsonObject(), "id");
    }

    /**
     * The payment provider's word that an order is paid: gives its user the prop and its diamonds,
     * once. False when there is no such unpaid order.
     */
    public synchronized boolean markPaid(int orderId) {
        JsonObject order = find(orders, "id", "" + orderId);
        if (order == null || order.get("paid").getAsBoolean()) return false;
        order.addProperty("paid", true);
        JsonObject user = find(users, "id", str(order, "user"));
        JsonObject prop = find(props, "id", str(order, "prop_id"));
        user.addProperty("prop", num(user, "prop") + 1);
        user.addProperty("diamond", num(user, "diamond") + num(prop, "diamond"));
        long now = Instant.now().getEpochSecond();
        JsonObject d = new JsonObject();
        d.addProperty("user", num(user, "id"));
        d.addProperty("create_time", now);
        d.addProperty("description", "购买" + str(prop, "name") + "赠送钻石");
        d.addProperty("diamond", num(prop, "diamond"));
        diamondLog.add(d);
        JsonObject p = new JsonObject();
        p.addProperty("user", num(user, "id"));
        p.addProperty("create_time", now);
        p.addProperty("description", "购买" + str(prop, "name"));
        p.addProperty("prop", 1);
        propLog.add(p);
        return true;
    }

    /** The version that the version service answers from now on. */
    public synchronized void setVersion(int code, String name, String description, String downloadUrl, int forceUpdate) {
        version = new JsonObject();
        version.addProperty("code", code);
        version.addProperty("name", name);
        version.addProperty("description", description);
        version.addProperty("download_url", downloadUrl);
        version.addProperty("force_update", forceUpdate);
    }

    /** Logs the user of this phone in as user/login does and gives the XX-Token. */
    public synchronized String login(String phone) {
        JsonObject user = find(users, "mobile", phone);
        if (user == null) throw new IllegalArgumentException("no user " + phone);
        return newToken(user);
    }

    /** Ends a token, as an expired login. */
    public synchronized void endToken(String token) {
        tokens.remove(token);
    }

    /** A copy of the stored user of this phone (password, balances, openid), or null. */
    public synchronized JsonObject user(String phone) {
        JsonObject user = find(users, "mobile", phone);
        return user == null ? null : user.deepCopy();
    }

    /** The stored feedback texts (user/advice), oldest first. */
    public synchronized List<String> feedback() {
        List<String> list = new ArrayList<>();
        for (JsonElement e : feedback) list.add(str(e.getAsJsonObject(), "content"));
        return list;
    }

    // ---- state helpers for StandInApi ----

    String newToken(JsonObject user) {
        // 每个用户一个token，重新登录后旧token失效
        tokens.values().removeIf(id -> id == num(user, "id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(user, "id"));
        return token;
    }

    String newCode(String phone) {
        String code = "" + (100000 + RANDOM.nextInt(900000));
        codes.put(phone, code);
        // 短信：单独运行时从控制台读取
        System.out.println("[stand-in SMS] " + phone + ": " + code);
        return code;
    }

    int nextId(JsonArray a, String key) {
        int max = 0;
        for (JsonElement e : a) max = Math.max(max, num(e.getAsJsonObject(), key));
        return max + 1;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                answer = route(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/")) {
            r.path = p.substring(5);
            JsonObject o = api.handle(r);
            return o != null ? Answer.json(o) : new Answer(404, "application/json; charset=utf-8",
                    GSON.toJson(StandInApi.fail(0, "接口不存在")).getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/service") || p.equals("/service/")) return Answer.json(service(r));
        if (p.startsWith("/wx/")) return Answer.json(wechat(p.substring(4), r.query));
        String[] seg = p.split("/", 4);
        if (seg.length < 3 || !r.method.equals("GET")) return Answer.notFound();
        switch (seg[1]) {
            case "page": {
                JsonObject post = seg[2].equals("post") && seg.length == 4 ? find(posts, "id", seg[3]) : null;
                if (post == null) return Answer.notFound();
                post.addProperty("post_hits", num(post, "post_hits") + 1);
                return Answer.html(str(post, "post_title"), str(post, "post_content"));
            }
            case "pay": {
                JsonObject order = find(orders, "id", seg[2]);
                if (order == null) return Answer.notFound();
                return Answer.html("订单" + seg[2], "<p>" + str(order, "sku") + " ￥" + str(order, "money") + "</p><p>"
                        + (order.get("paid").getAsBoolean() ? "已支付" : "待支付") + "</p>");
            }
            case "files": {
                byte[] data = files.get(seg[2]);
                if (data == null) return Answer.notFound();
                String type = URLConnection.guessContentTypeFromName(seg[2]);
                return new Answer(200, type != null ? type : "application/octet-stream", data);
            }
            case "img":
                return new Answer(200, "image/png", PNG);
            case "download":
                return Answer.html("下载", "<p>版本 " + str(version, "name") + "</p>");
            default:
                return Answer.notFound();
        }
    }

    /** CommonServiceApi: ServiceRequest JSON in the body; act 1000101 answers the version. */
    private JsonObject service(Req r) {
        JsonObject res = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (req.get("act").getAsInt() == 1000101) {
                res.addProperty("code", 0);
                res.addProperty("data", GSON.toJson(version));
            } else {
                res.addProperty("code", 1); // INVALID_ACTION
            }
        } catch (RuntimeException e) {
            res.addProperty("code", 2); // PARAMETER_ERROR
        }
        return res;
    }

    /** WeChat's OAuth API: an auth code gives one access token, the token gives the user. */
    private JsonObject wechat(String path, Map<String, String> q) {
        JsonObject res = new JsonObject();
        if (path.equals("sns/oauth2/access_token")) {
            String openid = wxCodes.get(q.get("code"));
            if (!wxAppId.equals(q.get("appid")) || !wxSecret.equals(q.get("secret"))) {
                return wxError(40125, "invalid appid or secret");
            } else if (!"authorization_code".equals(q.get("grant_type"))) {
                return wxError(40002, "invalid grant_type");
            } else if (openid == null) {
                return wxError(40029, "invalid code");
            }
            // The code is dropped only here, once it has been exchanged, so an unused code stays
            // valid until reset() runs or the server stops. WeChat's own auth codes also work just
            // once, but they lapse about five minutes after they are issued.
            wxCodes.remove(q.get("code"));
            String token = "wxat" + UUID.randomUUID().toString().replace("-", "");
            wxTokens.put(token, openid);
            res.addProperty("access_token", token);
            // The answer says 7200 seconds, but nothing here ever removes an entry from wxTokens,
            // so this access token keeps working for sns/userinfo until reset() runs or the server
            // stops. WeChat's access tokens stop working two hours after they are issued.
            res.addProperty("expires_in", 7200);
            // The refresh token is made up fresh and never stored. No path here accepts it, so it
            // can't be traded for a new access token, unlike with WeChat's
            // sns/oauth2/refresh_token.
            res.addProperty("refresh_token", "wxrt" + UUID.randomUUID().toString().replace("-", ""));
            res.addProperty("openid", openid);
            res.addProperty("scope", "snsapi_userinfo");
            res.addProperty("unionid", str(find(wxUsers, "openid", openid), "unionid"));
            return res;
        }
        if (path.equals("sns/userinfo")) {
            String openid = wxTokens.get(q.get("access_token"));
            if (openid == null || !openid.equals(q.get("openid"))) return wxError(40001, "invalid credential");
            return find(wxUsers, "openid", openid).deepCopy();
        }
        // Only the two paths above are served. Any other WeChat path gets this 40066 error,
        // including sns/oauth2/refresh_token and sns/auth, which WeChat itself answers.
        return wxError(40066, "invalid url");
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("errcode", code);
        res.addProperty("errmsg", msg);
        return res;
    }

    // ---- helpers ----

    /** SignUtils.buildSign over the fields, without the sign itself. */
    static String sign(Map<String, String> fields) {
        TreeMap<String, String> sorted = new TreeMap<>(fields);
        sorted.remove("sign");
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : sorted.entrySet()) pairs.add(e.getKey() + "=" + e.getValue());
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((String.join("&", pairs) + "&key=SIGN_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static LocalDateTime when(String w) {
        String[] p = w.trim().split(" ");
        return LocalDate.now().plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1]));
    }

    static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The first object of a whose key reads as value (ids compare as text). */
    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private String readSeed() throws IOException {
        // seed.json beside this file, read from the project folder that the tests and README's runs start in
        return new String(Files.readAllBytes(new File("stubs/standin/seed.json").toPath()), StandardCharsets.UTF_8);
    }

    /** One request: query, form fields (urlencoded or multipart), uploaded files, headers, body. */
    static class Req {
        final String method;
        String path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query;
        Map<String, String> form = new LinkedHashMap<>();
        final List<Object[]> uploads = new ArrayList<>(); // {filename, bytes}

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            query = parse(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form = parse(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                multipart("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        /** The fields the app sends and signs: form fields of a POST, query of a GET. */
        Map<String, String> fields() {
            return method.equals("POST") ? form : query;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        private void multipart(String boundary) {
            byte[] b = boundary.getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int p = indexOf(body, b, 0);
            while (p >= 0 && p + b.length + 2 <= body.length && body[p + b.length] != '-') {
                int head = p + b.length + 2;
                int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int end = start < 0 ? -1 : indexOf(body, next, start + 4);
                if (end < 0) break;
                String h = new String(body, head, start - head, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, start + 4, end);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
                if (file.find()) {
                    uploads.add(new Object[]{file.group(1), content});
                } else if (name.find()) {
                    form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                p = end + 2;
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static Map<String, String> parse(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            return m;
        }
    }

    /** One answer: status, content type, body. */
    static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(JsonElement o) {
            return new Answer(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Answer html(String title, String content) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + (content == null ? "" : content) + "</body></html>";
            return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Answer notFound() {
            return new Answer(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
