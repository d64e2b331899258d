// Stand-in for the app's API server (ApiService, under /api/), which cannot be had here: serves it from
// StandInServer's state, seeded from seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static standin.StandInServer.find;
import static standin.StandInServer.num;
import static standin.StandInServer.str;

/**
 * Every ApiService endpoint at its path and method. Each answer is BaseBean {code, msg, data}: 1 is
 * success, 0 a failure with its msg, 10001 a missing or ended XX-Token on a user/ path, 40002 a
 * WeChat openid with no account. Where the app signs a request (the "sign" header, or the sign field
 * of user/advice) the sign must be SignUtils.buildSign over the request's own fields: the form fields
 * of a POST, the query of a GET.
 */
class StandInApi {
    // user/ paths that need no login
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("user/code", "user/public/register",
            "user/login", "user/pwdforget", "user/checkwechatlogin", "user/wechatlogin"));
    // requests that the app signs
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("POST user/login", "POST user/code",
            "POST user/public/register", "POST user/pwdforget", "POST user/checkwechatlogin", "POST user/wechatlogin",
            "POST user/changemobile", "POST user/userInfo", "POST user/address/delete", "POST user/address/save",
            "POST user/address/edit", "POST user/pwdreset", "POST user/recharge", "POST user/advice",
            "POST user/bingWechat", "GET user/recharge/channel"));
    private static final int PAGE_SIZE = 10;

    private final StandInServer s;

    StandInApi(StandInServer s) {
        this.s = s;
    }

    /** The BaseBean answer of one request (path without /api/), or null for an unknown path. */
    JsonObject handle(StandInServer.Req r) {
        String key = r.method + " " + r.path;
        Map<String, String> f = r.fields();
        JsonObject user = null;
        if (r.path.startsWith("user/") && !PUBLIC.contains(r.path)) {
            Integer id = s.tokens.get(r.header("XX-Token"));
            if (id == null) return fail(10001, "登录已失效，请重新登录");
            user = find(s.users, "id", "" + id);
        }
        if (SIGNED.contains(key)) {
            String sign = r.header("sign") != null ? r.header("sign") : f.get("sign");
            if (sign == null || !sign.equals(StandInServer.sign(f))) return fail(0, "签名错误");
        }
        switch (key) {
            // ---- public content ----
            case "GET game/menu":
                return ok(s.gameTypes.deepCopy(), null);
            case "GET home/slides": {
                // one slide group with the slides of the game type "id"
                JsonArray groups = new JsonArray();
                JsonArray items = new JsonArray();
                for (JsonObject b : objects(s.banners)) {
                    if (b.get("type").getAsString().equals(f.get("id"))) items.add(without(b, "type"));
                }
                if (items.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.add("items", items);
                    groups.add(group);
                }
                return ok(groups, null);
            }
            case "GET match/recommend": {
                JsonArray list = new JsonArray();
                for (JsonObject m : matchesOf(f.get("game_type_id"))) {
                    if (num(m, "recommend") == 1) list.add(matchBean(m));
                }
                return ok(list, null);
            }
            case "GET match/schedule":
                return ok(days(f.get("game_type_id"), false), null);
            case "GET match/result":
                return ok(days(f.get("game_type_id"), true), null);
            case "GET portal/lists/getCategoryPostLists": {
                if (empty(f.get("category_id"))) return fail(0, "参数不完整");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : objects(s.posts)) {
                    if (p.get("category_id").getAsString().equals(f.get("category_id"))) list.add(p);
                }
                JsonObject data = new JsonObject();
                data.add("list", page(newestFirst(list), f.get("page"), "category_id", "post_content"));
                return ok(data, null);
            }
            case "GET portal/search": {
                String word = f.get("keyword");
                if (empty(word)) return fail(0, "请输入搜索关键词");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : objects(s.posts)) {
                    if (str(p, "post_title").toLowerCase().contains(word.trim().toLowerCase())) list.add(p);
                }
                JsonArray found = new JsonArray();
                for (JsonObject p : newestFirst(list)) found.add(without(p, "category_id", "post_content"));
                return ok(found, null);
            }
            case "GET registAgreement":
                return ok(html(s.agreement), null);
            case "GET help":
                return ok(html(s.help), null);
            case "GET prop/list":
                return ok(s.props.deepCopy(), null);

            // ---- account ----
            case "POST user/code": {
                String phone = f.get("username");
                if (phone == null || !phone.matches("1\\d{10}")) return fail(0, "手机号格式不正确");
                s.newCode(phone);
                return ok(null, "验证码已发送");
            }
            case "POST user/public/register": {
                String phone = f.get("username");
                if (missing(f, "username", "verification_code", "password")) return fail(0, "参数不完整");
                if (find(s.users, "mobile", phone) != null) return fail(0, "该手机号已注册");
                if (!f.get("verification_code").equals(s.codes.get(phone))) return fail(0, "验证码错误");
                if (f.get("password").length() < 6) return fail(0, "密码不能少于6位");
                s.codes.remove(phone);
                newUser(phone, f.get("password"), "", "");
                return ok(null, "注册成功");
            }
            case "POST user/login": {
                if (missing(f, "username", "password")) return fail(0, "参数不完整");
                JsonObject u = find(s.users, "mobile", f.get("username"));
                if (u == null) return fail(0, "该手机号未注册");
                if (!f.get("password").equals(str(u, "password"))) return fail(0, "密码错误");
                return login(u);
            }
            case "POST user/pwdforget": {
                String phone = f.get("username");
                if (missing(f, "username", "password", "verification_code")) return fail(0, "参数不完整");
                JsonObject u = find(s.users, "mobile", phone);
                if (u == null) return fail(0, "该手机号未注册");
                if (!f.get("verification_code").equals(s.codes.get(phone))) return fail(0, "验证码错误");
                if (f.get("password").length() < 6) return fail(0, "密码不能少于6位");
                s.codes.remove(phone);
                u.addProperty("password", f.get("password"));
                return ok(null, "密码重置成功");
            }
            case "POST user/checkwechatlogin": {
                if (missing(f, "openid")) return fail(0, "参数不完整");
                JsonObject u = find(s.users, "openid", f.get("openid"));
                return u == null ? fail(40002, "该微信未绑定手机号，请先绑定") : login(u);
            }
            case "POST user/wechatlogin": {
                // binds the WeChat openid to the phone's account (made here when there is none) and logs in
                String phone = f.get("mobile");
                if (missing(f, "openid", "mobile", "password", "verification_code")) return fail(0, "参数不完整");
                if (!f.get("verification_code").equals(s.codes.get(phone))) return fail(0, "验证码错误");
                if (find(s.users, "openid", f.get("openid")) != null) return fail(0, "该微信已绑定其他账号");
                JsonObject u = find(s.users, "mobile", phone);
                if (u != null && !f.get("password").equals(str(u, "password"))) return fail(0, "密码错误");
                if (u != null && str(u, "openid") != null) return fail(0, "该手机号已绑定其他微信");
                if (u == null && f.get("password").length() < 6) return fail(0, "密码不能少于6位");
                s.codes.remove(phone);
                if (u == null) u = newUser(phone, f.get("password"), f.get("nickname"), f.get("headimgurl"));
                u.addProperty("openid", f.get("openid"));
                return login(u);
            }
            case "POST user/logout":
                s.tokens.remove(r.header("XX-Token"));
                return ok(null, "退出成功");
            case "GET user/userInfo":
                return ok(userBean(user), null);
            case "POST user/userInfo": {
                if (!f.containsKey("avatar") && !f.containsKey("user_nickname")) return fail(0, "参数不完整");
                if (f.containsKey("avatar")) user.addProperty("avatar", f.get("avatar"));
                if (f.containsKey("user_nickname")) user.addProperty("user_nickname", f.get("user_nickname"));
                return ok(userBean(user), "修改成功");
            }
            case "POST user/upload": {
                if (r.uploads.isEmpty()) return fail(0, "请选择上传的文件");
                Object[] file = r.uploads.get(0);
                String name = (s.files.size() + 1) + "_" + ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "_");
                s.files.put(name, (byte[]) file[1]);
                JsonObject data = new JsonObject();
                data.addProperty("url", s.root + "files/" + name);
                data.addProperty("filename", name);
                return ok(data, "上传成功");
            }
            case "POST user/changemobile": {
                String phone = f.get("mobile");
                if (missing(f, "mobile", "password", "verification_code")) return fail(0, "参数不完整");
                if (!f.get("password").equals(str(user, "password"))) return fail(0, "密码错误");
                if (find(s.users, "mobile", phone) != null) return fail(0, "该手机号已注册");
                if (!f.get("verification_code").equals(s.codes.get(phone))) return fail(0, "验证码错误");
                s.codes.remove(phone);
                user.addProperty("mobile", phone);
                return ok(null, "手机号修改成功");
            }
            case "POST user/pwdreset": {
                if (missing(f, "old_password", "password", "confirm_password")) return fail(0, "参数不完整");
                if (!f.get("old_password").equals(str(user, "password"))) return fail(0, "原密码错误");
                if (!f.get("password").equals(f.get("confirm_password"))) return fail(0, "两次输入的密码不一致");
                if (f.get("password").length() < 6) return fail(0, "密码不能少于6位");
                user.addProperty("password", f.get("password"));
                return ok(null, "密码修改成功");
            }

            // ---- WeChat binding ----
            case "GET user/bingUserInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("mobile", str(user, "mobile"));
                info.addProperty("wxstatus", str(user, "openid") != null ? 1 : 0);
                JsonObject data = new JsonObject();
                data.add("userInfo", info);
                return ok(data, null);
            }
            case "POST user/bingWechat": {
                if (missing(f, "openid")) return fail(0, "参数不完整");
                if (str(user, "openid") != null) return fail(0, "已绑定微信");
                if (find(s.users, "openid", f.get("openid")) != null) return fail(0, "该微信已绑定其他账号");
                user.addProperty("openid", f.get("openid"));
                return ok(null, "绑定成功");
            }
            case "POST user/unbindWechat":
                if (str(user, "openid") == null) return fail(0, "未绑定微信");
                user.remove("openid");
                return ok(null, "解绑成功");

            // ---- addresses ----
            case "GET user/address": {
                JsonArray list = new JsonArray();
                for (JsonObject a : addressesOf(user)) list.add(addressBean(a));
                return ok(list, null);
            }
            case "POST user/address/save":
            case "POST user/address/edit": {
                JsonObject a = null;
                if (key.endsWith("edit")) {
                    a = find(s.addresses, "id", r.query.get("id"));
                    if (a == null || num(a, "user") != num(user, "id")) return fail(0, "地址不存在");
                }
                if (missing(f, "user_name", "user_phone", "province", "city", "county", "address")) {
                    return fail(0, "请填写完整的收货信息");
                }
                JsonObject province = find(s.areas, "area_id", f.get("province"));
                JsonObject city = find(s.areas, "area_id", f.get("city"));
                JsonObject county = find(s.areas, "area_id", f.get("county"));
                if (province == null || city == null || county == null || !"0".equals(str(province, "parent"))
                        || !f.get("province").equals(str(city, "parent")) || !f.get("city").equals(str(county, "parent"))) {
                    return fail(0, "请选择正确的地区");
                }
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("id", s.nextId(s.addresses, "id"));
                    a.addProperty("user", num(user, "id"));
                    s.addresses.add(a);
                }
                for (String k : Arrays.asList("user_name", "user_phone", "address")) a.addProperty(k, f.get(k));
                for (String k : Arrays.asList("province", "city", "county")) a.addProperty(k, Integer.parseInt(f.get(k)));
                a.addProperty("user_qq", f.get("user_qq") != null ? f.get("user_qq") : "");
                // 只有一个默认地址
                if ("1".equals(f.get("is_default"))) {
                    for (JsonObject other : addressesOf(user)) other.addProperty("is_default", 0);
                }
                a.addProperty("is_default", "1".equals(f.get("is_default")) ? 1 : 0);
                return ok(null, key.endsWith("edit") ? "修改成功" : "保存成功");
            }
            case "POST user/address/delete": {
                JsonObject a = find(s.addresses, "id", f.get("id"));
                if (a == null || num(a, "user") != num(user, "id")) return fail(0, "地址不存在");
                s.addresses.remove(a);
                JsonArray list = new JsonArray();
                for (JsonObject o : addressesOf(user)) list.add(addressBean(o));
                return ok(list, "删除成功");
            }
            case "GET user/address/province":
                return ok(areas("0"), null);
            case "GET user/address/city":
            case "GET user/address/county":
                if (empty(f.get("id"))) return fail(0, "参数不完整");
                return ok(areas(f.get("id")), null);

            // ---- guesses and balances ----
            case "GET user/bet/history": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject b : objects(s.bets)) {
                    JsonObject m = find(s.matches, "smid", str(b, "smid"));
                    if (num(b, "user") != num(user, "id")) continue;
                    if (!empty(f.get("game_id")) && !f.get("game_id").equals(str(m, "type"))) continue;
                    if (!empty(f.get("distribute_status")) && !f.get("distribute_status").equals(str(b, "settled"))) continue;
                    list.add(b);
                }
                JsonArray data = new JsonArray();
                for (JsonElement e : page(newestFirst(list), f.get("page"))) data.add(betBean(e.getAsJsonObject()));
                return ok(data, null);
            }
            case "GET user/profile/diamond_log":
            case "GET user/profile/prop_log": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : objects(key.endsWith("diamond_log") ? s.diamondLog : s.propLog)) {
                    if (num(o, "user") == num(user, "id")) list.add(o);
                }
                return ok(page(newestFirst(list), f.get("page"), "user"), null);
            }

            // ---- recharge: an order stays unpaid until StandInServer.markPaid ----
            case "GET user/recharge/channel":
                return ok(s.channels.deepCopy(), null);
            case "POST user/recharge": {
                JsonObject channel = find(s.channels, "id", f.get("recharge_channel_id"));
                JsonObject prop = find(s.props, "id", f.get("prop_id"));
                if (channel == null) return fail(0, "支付渠道不存在");
                if (prop == null) return fail(0, "道具不存在");
                JsonObject order = new JsonObject();
                order.addProperty("id", s.nextId(s.orders, "id"));
                order.addProperty("user", num(user, "id"));
                order.addProperty("prop_id", num(prop, "id"));
                order.addProperty("sku", str(prop, "name"));
                order.addProperty("money", str(prop, "price"));
                order.addProperty("paid", false);
                s.orders.add(order);
                JsonObject data = new JsonObject();
                data.addProperty("sku", str(prop, "name"));
                data.addProperty("money", str(prop, "price"));
                data.addProperty("recharge_channel_id", num(channel, "id"));
                data.addProperty("recharge_channel_type", num(channel, "type"));
                data.addProperty("recharge_channel_name", str(channel, "name"));
                data.addProperty("target_url", s.root + "pay/" + num(order, "id"));
                return ok(data, "下单成功");
            }

            // ---- feedback ----
            case "POST user/advice": {
                if (empty(f.get("content"))) return fail(0, "请输入反馈内容");
                JsonObject o = new JsonObject();
                o.addProperty("user", num(user, "id"));
                o.addProperty("content", f.get("content"));
                o.addProperty("create_time", Instant.now().getEpochSecond());
                s.feedback.add(o);
                return ok(null, "提交成功");
            }
            default:
                return null;
        }
    }

    // ---- answers ----

    static JsonObject ok(JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg != null ? msg : "获取成功");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private JsonObject login(JsonObject u) {
        JsonObject data = new JsonObject();
        data.addProperty("token", s.newToken(u));
        data.add("user", userBean(u));
        return ok(data, "登录成功");
    }

    private JsonObject newUser(String phone, String password, String nickname, String avatar) {
        JsonObject u = new JsonObject();
        u.addProperty("id", s.nextId(s.users, "id"));
        u.addProperty("mobile", phone);
        u.addProperty("password", password);
        u.addProperty("user_nickname", nickname != null ? nickname : "");
        u.addProperty("avatar", avatar != null ? avatar : "");
        u.addProperty("diamond", 0);
        u.addProperty("coupon", 0);
        u.addProperty("prop", 0);
        s.users.add(u);
        return u;
    }

    // ---- beans ----

    /** LoginBean.UserBean: diamond and coupon as text, prop as a count. */
    private static JsonObject userBean(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("mobile", str(u, "mobile"));
        o.addProperty("user_nickname", str(u, "user_nickname"));
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("diamond", str(u, "diamond"));
        o.addProperty("coupon", str(u, "coupon"));
        o.addProperty("prop", num(u, "prop"));
        return o;
    }

    /** RecommendMatchBean and MatchRaceBean.ScheduleListBean in one. */
    private JsonObject matchBean(JsonObject m) {
        JsonObject type = find(s.gameTypes, "id", str(m, "type"));
        String start = str(m, "start");
        JsonObject o = new JsonObject();
        o.addProperty("smid", num(m, "smid"));
        o.addProperty("game_type_id", num(m, "type"));
        o.addProperty("game_type_name", str(type, "game_name"));
        o.addProperty("game_name", str(type, "game_name"));
        o.addProperty("icon", str(type, "icon"));
        o.addProperty("season_match_name", str(m, "league"));
        o.addProperty("host_team_name", str(m, "host"));
        o.addProperty("guest_team_name", str(m, "guest"));
        o.addProperty("host_team_logo", s.root + "img/team" + num(m, "smid") + "h.png");
        o.addProperty("guest_team_logo", s.root + "img/team" + num(m, "smid") + "g.png");
        o.addProperty("status", num(m, "status"));
        o.addProperty("score", str(m, "score"));
        o.addProperty("sports_match_score", str(m, "score"));
        o.addProperty("game_start_time", start);
        o.addProperty("day", start.substring(0, 10));
        o.addProperty("week", LocalDate.parse(start.substring(0, 10)).getDayOfWeek().getValue());
        return o;
    }

    /** MyGuessBean of one bet; the bonus is amount x odds / 1000 when won, the amount when returned. */
    private JsonObject betBean(JsonObject b) {
        JsonObject m = find(s.matches, "smid", str(b, "smid"));
        int amount = num(b, "amount"), odds = num(b, "odds");
        boolean refund = num(b, "refund") == 1;
        JsonObject o = new JsonObject();
        o.addProperty("id", num(b, "id"));
        o.addProperty("game_id", str(m, "type"));
        o.addProperty("round", num(b, "round"));
        o.addProperty("total_amount", "" + amount);
        o.addProperty("bet_odds", "" + odds);
        o.addProperty("distribute_status", str(b, "settled"));
        o.addProperty("winnings_status", str(b, "win"));
        o.addProperty("action_type", refund ? "1" : "0");
        o.addProperty("winnings_bonus", "" + (refund ? amount : num(b, "win") == 1 ? amount * odds / 1000 : 0));
        o.addProperty("create_time", str(b, "create_time"));
        o.addProperty("bet_match_name", str(m, "league"));
        o.addProperty("bet_team_name", str(m, str(b, "team")));
        o.addProperty("bet_play_name", str(b, "play"));
        o.addProperty("icon", str(find(s.gameTypes, "id", str(m, "type")), "icon"));
        o.addProperty("host_team_name", str(m, "host"));
        o.addProperty("guest_team_name", str(m, "guest"));
        return o;
    }

    /** AddressListBean: area ids with their names. */
    private JsonObject addressBean(JsonObject a) {
        JsonObject o = without(a, "user");
        for (String k : Arrays.asList("province", "city", "county")) {
            o.addProperty(k + "_name", str(find(s.areas, "area_id", str(a, k)), "area_name"));
        }
        return o;
    }

    // ---- lists ----

    /** Schedules (today on) or results (finished), grouped by date: MatchRaceBean {date, schedule_list}. */
    private JsonArray days(String typeId, boolean results) {
        String today = LocalDate.now().toString();
        TreeMap<String, JsonArray> byDate = results ? new TreeMap<>(Comparator.reverseOrder()) : new TreeMap<>();
        for (JsonObject m : matchesOf(typeId)) {
            String date = str(m, "start").substring(0, 10);
            if (results ? num(m, "status") == 2 : date.compareTo(today) >= 0) {
                byDate.computeIfAbsent(date, k -> new JsonArray()).add(matchBean(m));
            }
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDate.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("date", e.getKey());
            day.add("schedule_list", e.getValue());
            days.add(day);
        }
        return days;
    }

    /** The matches of a game type by start time. */
    private List<JsonObject> matchesOf(String typeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : objects(s.matches)) {
            if (m.get("type").getAsString().equals(typeId)) list.add(m);
        }
        list.sort(Comparator.comparing(m -> str(m, "start")));
        return list;
    }

    private List<JsonObject> addressesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : objects(s.addresses)) {
            if (num(a, "user") == num(user, "id")) list.add(a);
        }
        return list;
    }

    private JsonArray areas(String parent) {
        JsonArray list = new JsonArray();
        for (JsonObject a : objects(s.areas)) {
            if (parent.equals(str(a, "parent"))) list.add(without(a, "parent"));
        }
        return list;
    }

    /** Latest create_time first; of equal times the later added first. */
    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> sorted = new ArrayList<>(list);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
        return sorted;
    }

    /** Page "page" (from 1) of 10, each item without the given keys. */
    private static JsonArray page(List<JsonObject> list, String page, String... drop) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException ignored) {
        }
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(list.size(), p * PAGE_SIZE); i++) out.add(without(list.get(i), drop));
        return out;
    }

    // ---- helpers ----

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    private static JsonObject html(String content) {
        JsonObject o = new JsonObject();
        o.addProperty("post_content", content);
        return o;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean missing(Map<String, String> f, String... keys) {
        for (String k : keys) {
            if (empty(f.get(k))) return true;
        }
        return false;
    }
}
