/*
 * Answers the SDK's calls from in-memory state: start builds one instance, reset fills it from
 * data.json, and listen serves HTTPS on a cached pool of daemon threads. handle, synchronized on
 * the instance, turns each request body into a parameter map and passes the path plus query to
 * route. route checks the parameters against accounts, SMS codes, trials and gift codes, updates
 * them, and returns a code/msg/data envelope, or null for a 404. Tests read results back through
 * smsCodeFor, passwordOf, roles and accepted, which share that lock, and through apk, which does
 * not.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's own server (its account, content and report service: a sign-in service
 * that can't be had here). It serves the calls that the SDK makes, and the user check of the
 * QuickSDK stand-in's Connect, over HTTPS on 127.0.0.1:443,
 * for www.sdk-portal.example and report.sdk-portal.example (the build's hosts file points both
 * names here). Accounts, tokens, sent SMS codes, trial and real-name data live in memory; the
 * content comes from sdkserver/data.json. Every request is checked and answered from that state.
 * It never reports a payment: the pay page is only a web page in PayDialog.
 */
public class SdkServer {

    /**
     * Kept static so every later start returns the same server with its current state; tests that
     * need fresh data must call reset.
     */
    private static SdkServer running;

    private final SecureRandom random = new SecureRandom();
    private JSONObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> trials = new HashMap<>();
    private final Map<String, List<String>> giftCodes = new HashMap<>();
    private final Map<String, String> codesGiven = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final List<String> accepted = new ArrayList<>();
    private byte[] apk;

    static class Account {
        String openId, userName, pwd, nickname, mobile = "", realName = "", cardId = "", pi = "";
        String sessionId = "", accessToken = "", refreshToken = "", xhFather, tangcoin = "0", btangcoin = "0";
        boolean trial;
    }

    /** Starts the server once for this class loader and returns it. */
    public static synchronized SdkServer start() throws Exception {
        if (running == null) {
            SdkServer s = new SdkServer();
            s.reset();
            s.listen();
            running = s;
        }
        return running;
    }

    private void listen() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The trust store named by the javax.net.ssl system properties also serves as the server's
        // key store, with the same password. The certificate presented is therefore one the client
        // JVM already trusts.
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Reloads the accounts and content from the data file, forgetting all sessions. */
    public synchronized void reset() throws IOException, JSONException {
        try (InputStream in = SdkServer.class.getResourceAsStream("/sdkserver/data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        accounts.clear();
        smsCodes.clear();
        trials.clear();
        giftCodes.clear();
        codesGiven.clear();
        roles.clear();
        accepted.clear();
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = newAccount(o.getString("userName"));
            a.pwd = o.getString("pwd");
            a.nickname = o.getString("nickname");
            a.mobile = o.getString("mobile");
            a.realName = o.getString("realName");
            a.cardId = o.getString("cardId");
            a.pi = a.cardId.isEmpty() ? "" : newToken();
            a.tangcoin = o.getString("tangcoin");
            a.btangcoin = o.getString("btangcoin");
        }
        JSONArray gifts = data.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            List<String> codes = new ArrayList<>();
            JSONArray c = gifts.getJSONObject(i).getJSONArray("codes");
            for (int j = 0; j < c.length(); j++) {
                codes.add(c.getString(j));
            }
            giftCodes.put(gifts.getJSONObject(i).getString("id"), codes);
        }
        apk = new byte[data.getJSONObject("version").getInt("apkSize")];
        // The update APK is not a real package. Its length comes from data.json and its bytes from
        // a Random seeded with 7, so every reset yields the same bytes.
        new Random(7).nextBytes(apk);
    }

    /** The SMS gateway's outbox: the last code sent to a phone. */
    public synchronized String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /** The password the server holds for an account, or null for none. */
    public synchronized String passwordOf(String userName) {
        Account a = accounts.get(userName);
        return a == null ? null : a.pwd;
    }

    /** The roles reported to the report host, oldest first. */
    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    /** The calls answered with code 200 ("/path" or "/path?action=x"), oldest first. */
    public synchronized List<String> accepted() {
        return new ArrayList<>(accepted);
    }

    /** The bytes of the update APK that the download serves. */
    public byte[] apk() {
        return apk.clone();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path), null);
                return;
            }
            if (path.equals("/download/game.apk")) {
                download(ex);
                return;
            }
            Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String query = ex.getRequestURI().getQuery();
            String call = query == null ? path : path + "?" + query;
            JSONObject reply = route(call, p);
            // Only replies with code 200 are recorded. A null route result, meaning no case
            // matched, becomes a 404 with no body.
            if (reply != null && reply.getInt("code") == 200) accepted.add(call);
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0], null);
            } else {
                send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0], null);
        }
    }

    private JSONObject route(String call, Map<String, String> p) throws Exception {
        switch (call) {
            case "/sysdk/account.asp?action=login": {
                Account a = accounts.get(p.get("userId"));
                if (a == null) a = byMobile(p.get("userId"));
                if (a == null || a.pwd == null || !a.pwd.equals(p.get("pwd"))) return fail(202, "用户名或密码错误");
                return ok(login(a).toString());
            }
            case "/sysdk/account.asp?action=info": {
                Account a = byTokens(p);
                return a == null ? fail(401, "登录已失效，请重新登录") : ok(user(a).toString());
            }
            case "/sysdk/account.asp?action=phoneLogin": {
                if (!takeCode(p.get("phone"), p.get("code"))) return fail(204, "验证码错误");
                Account a = byMobile(p.get("phone"));
                if (a == null) a = phoneAccount(p.get("phone"), null);
                return ok(login(a).toString());
            }
            case "/sysdk/account.asp?action=register": {
                if (used(p.get("phone"))) return fail(205, "该手机号已被注册");
                if (!validPwd(p.get("pwd"))) return fail(206, "密码须为6-15位");
                if (!takeCode(p.get("phone"), p.get("code"))) return fail(204, "验证码错误");
                return ok(login(phoneAccount(p.get("phone"), p.get("pwd"))).toString());
            }
            case "/sysdk/account.asp?action=try": {
                Account a = trials.get(p.get("UdID"));
                if (a == null) {
                    a = newAccount("g" + newToken().substring(0, 8) + "@st");
                    a.nickname = "游客";
                    a.trial = true;
                    trials.put(p.get("UdID"), a);
                }
                return ok(login(a).toString());
            }
            case "/sysdk/account.asp?action=bind": {
                Account a = byOpenId(p.get("openId"));
                if (a == null || !a.trial) return fail(207, "只有试玩账号可以绑定");
                if (used(p.get("userId"))) return fail(205, "该手机号已被注册");
                if (!validCard(p.get("cardId"))) return fail(208, "身份证号码有误");
                if (!validPwd(p.get("pwd"))) return fail(206, "密码须为6-15位");
                accounts.remove(a.userName);
                a.userName = p.get("userId");
                a.mobile = a.userName;
                a.xhFather = a.userName;
                a.pwd = p.get("pwd");
                a.realName = p.get("realName");
                a.cardId = p.get("cardId");
                a.pi = newToken();
                a.trial = false;
                accounts.put(a.userName, a);
                return ok(login(a).toString());
            }
            case "/sysdk/account.asp?action=verify": {
                Account a = byTokens(p);
                if (a == null) return fail(401, "登录已失效，请重新登录");
                if (!validCard(p.get("cardID"))) return fail(208, "身份证号码有误");
                a.realName = p.get("realName");
                a.cardId = p.get("cardID");
                a.pi = newToken();
                return ok(a.pi);
            }
            case "/sysdk/account.asp?action=verifyCard": {
                Account a = accounts.get(p.get("userId"));
                String left = p.get("leftCardId");
                if (a == null || a.cardId.isEmpty() || left == null || left.length() != 6 || !a.cardId.startsWith(left)) {
                    return fail(209, "身份信息不匹配");
                }
                return ok(session(a).toString());
            }
            case "/sysdk/find_pwd_by_phone.asp": {
                Account a = byMobile(p.get("phone"));
                return a == null ? fail(210, "该手机号未绑定账号") : ok(session(a).toString());
            }
            case "/sysdk/account.asp?action=modifyPwd": {
                Account a = accounts.get(p.get("userId"));
                if (a == null || a.sessionId.isEmpty() || !a.sessionId.equals(p.get("sessionId"))) return fail(211, "会话已失效");
                if (!String.valueOf(p.get("newPwd")).equals(p.get("reNewPwd"))) return fail(212, "两次输入的密码不一致");
                if (!validPwd(p.get("newPwd"))) return fail(206, "密码须为6-15位");
                a.pwd = p.get("newPwd");
                return ok("");
            }
            case "/sysdk/send_reg_msg.asp": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1[0-9]{10}")) return fail(213, "手机号有误");
                // No SMS goes out. The zero-padded six-digit code is only kept per phone,
                // replacing any earlier one, for takeCode to consume and smsCodeFor to read.
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok("");
            }
            case "/sysdk/get_fcm.asp":
                return ok(data.getString("fcm"));
            case "/sysdk/get_cs_list.asp":
                return ok(data.getJSONArray("cs"));
            case "/sysdk/check_game_version.asp": {
                if (!signed(p, "appId")) return fail(203, "签名错误");
                JSONObject v = data.getJSONObject("version");
                if (Integer.parseInt(p.get("versionCode")) >= v.getInt("versionCode")) return fail(214, "已是最新版本");
                JSONObject o = new JSONObject().put("title", v.getString("title")).put("contents", v.getString("contents"))
                        .put("apkDownloadUrl", "https://www.sdk-portal.example/download/game.apk").put("force", v.getInt("force"));
                return ok(o.toString());
            }
            case "/sysdk/count.asp":
                return signed(p, "appId") ? ok("") : fail(203, "签名错误");
            case "/api/userbehavior.asp": {
                String key = data.getJSONObject("apps").optString(String.valueOf(p.get("appid")), null);
                String expected = md5(p.get("appid") + p.get("bt") + p.get("sid") + p.get("sessionid") + p.get("openid") + p.get("ot") + key);
                return key != null && expected.equals(p.get("sign")) ? ok("") : fail(203, "签名错误");
            }
            case "/uploadRole.php": {
                if (!signed(p, "appId")) return fail(203, "签名错误");
                if (byTokens(p) == null) return fail(401, "登录已失效，请重新登录");
                roles.add(p);
                return ok("");
            }
            case "/sysdk/get_tangcoin.asp": {
                Account a = accounts.get(p.get("uid"));
                if (a == null) return fail(215, "用户不存在");
                return ok(new JSONObject().put("tangcoinNum", a.tangcoin).put("btangcoinNum", a.btangcoin).toString());
            }
            case "/sysdk/get_gift_data.asp": {
                JSONArray out = new JSONArray();
                JSONArray gifts = data.getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject g = gifts.getJSONObject(i);
                    out.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                            .put("content", g.getString("content")).put("usage", g.getString("usage"))
                            .put("total", String.valueOf(g.getJSONArray("codes").length()))
                            .put("left", String.valueOf(giftCodes.get(g.getString("id")).size())));
                }
                return ok(out);
            }
            case "/sysdk/get_code.asp": {
                Account a = byTokens(p);
                if (a == null) return fail(401, "登录已失效，请重新登录");
                JSONObject g = find(data.getJSONArray("gifts"), "id", p.get("id"));
                if (g == null) return fail(216, "礼包不存在");
                String given = a.userName + "|" + p.get("id");
                if (!codesGiven.containsKey(given)) {
                    List<String> left = giftCodes.get(p.get("id"));
                    if (left.isEmpty()) return fail(217, "礼包已领完");
                    codesGiven.put(given, left.remove(0));
                }
                return ok(new JSONObject().put("card", codesGiven.get(given)).put("note", g.getString("note")));
            }
            case "/sysdk/get_coupon_data.asp": {
                JSONArray out = new JSONArray();
                JSONArray coupons = data.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = new JSONObject(coupons.getJSONObject(i).toString());
                    c.remove("code");
                    c.remove("rebatePercent");
                    out.put(c);
                }
                return ok(out);
            }
            case "/sysdk/get_coupon.asp": {
                if (byTokens(p) == null) return fail(401, "登录已失效，请重新登录");
                JSONObject c = find(data.getJSONArray("coupons"), "id", p.get("couponId"));
                if (c == null) return fail(218, "优惠券不存在");
                return ok(new JSONObject().put("code", c.getString("code")).put("rebateType", c.getString("type"))
                        .put("title", c.getString("title")).put("expireTime", c.getString("timeline"))
                        .put("gamename", c.getString("gameName")).put("minVip", c.getString("vip"))
                        .put("minPay", c.getString("minPay")).put("rebatePercent", c.getString("rebatePercent")));
            }
            case "/sysdk/get_news_data.asp": {
                JSONArray out = new JSONArray();
                JSONArray news = data.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
                    JSONObject n = news.getJSONObject(i);
                    out.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("time", n.getString("time")));
                }
                return ok(out);
            }
            case "/sysdk/get_article.asp": {
                JSONObject n = find(data.getJSONArray("news"), "id", p.get("id"));
                if (n == null) return fail(219, "文章不存在");
                return ok(new JSONObject().put("title", n.getString("title")).put("addtime", n.getString("time"))
                        .put("content", n.getString("content")).toString());
            }
            case "/sysdk/get_zone_data.asp":
                return ok(data.getJSONObject("zones"));
            case "/sysdk/get_game_data.asp":
                return ok(data.getJSONObject("games"));
            case "/sysdk/xh/personal.asp": {
                Account a = byTokens(p);
                return a == null ? fail(401, "登录已失效，请重新登录") : ok(subAccounts(a));
            }
            case "/sysdk/xh/pl_xh.asp": {
                Account a = byTokens(p);
                if (a == null) return fail(401, "登录已失效，请重新登录");
                if (a.trial || !a.xhFather.equals(p.get("father"))) return fail(220, "试玩账号不能创建小号");
                int n = Integer.parseInt(p.get("xh_number"));
                if (n < 1 || n > 10) return fail(221, "每次可创建1-10个小号");
                Account father = accounts.get(a.xhFather);
                int next = 1;
                for (int i = 0; i < n; i++) {
                    while (accounts.containsKey(father.userName + "_" + next)) next++;
                    Account sub = newAccount(father.userName + "_" + next);
                    sub.nickname = "小号" + next;
                    sub.xhFather = father.userName;
                    sub.realName = father.realName;
                    sub.cardId = father.cardId;
                    sub.pi = father.pi;
                }
                return ok(subAccounts(a));
            }
            case "/sysdk/xh/change_account.asp": {
                Account a = byTokens(p);
                if (a == null) return fail(401, "登录已失效，请重新登录");
                Account target = accounts.get(p.get("changedUserId"));
                if (target == null || !target.xhFather.equals(a.xhFather) || !a.xhFather.equals(p.get("father"))) {
                    return fail(222, "不能切换到该账号");
                }
                return ok(login(target));
            }
            case "/quicksdk/checkUser": {
                // Only the QuickSDK host stand-in's login check (com.quicksdk.net.Connect) calls this.
                Account a = byOpenId(p.get("uid"));
                // The token checked is the account's current sessionId. Any later login or session
                // call for the same account renews it, so an earlier token then fails.
                if (a == null || a.sessionId.isEmpty() || !a.sessionId.equals(p.get("token"))) return fail(213, "用户校验失败");
                return ok(new JSONObject().put("realName", !a.pi.isEmpty()).put("age", a.cardId.isEmpty() ? 0 : age(a.cardId)));
            }
            default:
                return null;
        }
    }

    private Account newAccount(String userName) {
        Account a = new Account();
        a.openId = newToken().substring(0, 16);
        a.userName = userName;
        a.nickname = userName;
        a.xhFather = userName;
        accounts.put(userName, a);
        return a;
    }

    private Account phoneAccount(String phone, String pwd) {
        Account a = newAccount(phone);
        a.mobile = phone;
        a.pwd = pwd;
        a.nickname = "玩家" + phone.substring(phone.length() - 4);
        return a;
    }

    private JSONObject login(Account a) throws JSONException {
        a.sessionId = newToken();
        a.accessToken = newToken();
        a.refreshToken = newToken();
        return user(a);
    }

    private JSONObject session(Account a) throws JSONException {
        a.sessionId = newToken();
        return new JSONObject().put("userId", a.userName).put("sessionId", a.sessionId);
    }

    private JSONObject user(Account a) throws JSONException {
        return new JSONObject().put("openId", a.openId).put("userName", a.userName).put("nickname", a.nickname)
                .put("mobile", a.mobile).put("sessionId", a.sessionId).put("accessToken", a.accessToken)
                .put("refreshToken", a.refreshToken).put("realName", a.realName).put("cardId", a.cardId)
                .put("age", a.cardId.isEmpty() ? "" : String.valueOf(age(a.cardId))).put("myKeFuId", "")
                .put("xhFather", a.xhFather).put("pi", a.pi).put("avatar", "https://www.sdk-portal.example/img/avatar.png");
    }

    private JSONObject subAccounts(Account a) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account s : accounts.values()) {
            if (s.xhFather.equals(a.xhFather) && !s.userName.equals(a.xhFather)) {
                list.put(new JSONObject().put("username", s.nickname).put("userid", s.userName).put("openid", s.openId));
            }
        }
        return new JSONObject().put("XHListData", list).put("xh_father", a.xhFather).put("currentuser", a.userName);
    }

    private Account byTokens(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (!a.accessToken.isEmpty() && a.accessToken.equals(p.get("accessToken")) && a.refreshToken.equals(p.get("refreshToken"))) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) return a;
        }
        return null;
    }

    private Account byOpenId(String openId) {
        for (Account a : accounts.values()) {
            if (a.openId.equals(openId)) return a;
        }
        return null;
    }

    private boolean used(String phone) {
        return accounts.containsKey(phone) || byMobile(phone) != null;
    }

    private boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private static boolean validPwd(String pwd) {
        return pwd != null && pwd.matches("\\S{6,15}");
    }

    private static boolean validCard(String cardId) {
        return cardId != null && cardId.matches("[0-9]{17}[0-9Xx]");
    }

    private static int age(String cardId) {
        Calendar now = Calendar.getInstance();
        int birth = Integer.parseInt(cardId.substring(6, 14));
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return (today - birth) / 10000;
    }

    /** The sign rule: params but the sign and tokens, sorted, joined as k=v&k=v, then the app key. */
    private boolean signed(Map<String, String> p, String appIdParam) throws Exception {
        String key = data.getJSONObject("apps").optString(String.valueOf(p.get(appIdParam)), null);
        if (key == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().endsWith("Token")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + key).equals(p.get("sign"));
    }

    private static JSONObject find(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(field).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "success").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", "");
    }

    /** A small square PNG whose colour follows the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // Images are generated rather than stored: one flat 16x16 colour whose hue comes from the
        // low byte of the path's hash.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Serves the update APK, whole or the byte range asked for (206). */
    private void download(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, "application/vnd.android.package-archive", apk, null);
            return;
        }
        String[] se = range.substring("bytes=".length()).split("-");
        int start = Integer.parseInt(se[0]);
        // The end is clipped to the last byte: on a 1000-byte APK, bytes=0-99999 gives 0-999 and
        // the header "bytes 0-999/1000".
        int end = Math.min(Integer.parseInt(se[1]), apk.length - 1);
        byte[] part = java.util.Arrays.copyOfRange(apk, start, end + 1);
        send(ex, 206, "application/vnd.android.package-archive", part, "bytes " + start + "-" + end + "/" + apk.length);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String contentRange) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (contentRange != null) ex.getResponseHeaders().set("Content-Range", contentRange);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
