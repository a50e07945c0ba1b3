/*
 * Stand-in for the platform server the SDK talks to, which cannot be had here: guest id, init,
 * risk list, emulator check, version check, accounts and logins, phone logins and sub-accounts,
 * SMS and voice codes, password reset, Buff tokens, role info, heartbeat, popups, red point,
 * float-ball message, statistics; the route lookup (GetSdkJson); and the intercept and route
 * requests of com.dralato.release.
 *
 * Plain http on 127.0.0.1, ephemeral port, started and stopped by code (tests, the example).
 * Every reply is computed from the request, in the shapes the SDK's parsers read; a wrong
 * password, code or token gets a non-zero code and a message.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY"; // the key CheckSimulatorEnvTask signs with

    private static class Account {
        String username, password, userid, mobile;
        String token, cpToken;
    }

    private HttpServer http;
    private ExecutorService pool;
    private final Random random = new Random();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, List<String>> phones = new HashMap<>();     // mobile -> usernames
    private final Map<String, String> sessions = new HashMap<>();         // session token -> username
    private final Map<String, String> phoneTokens = new HashMap<>();      // phone token -> mobile
    private final Map<String, String> codes = new HashMap<>();            // "login:"/"reset:" + mobile -> code
    private final Map<String, String> sentSms = new HashMap<>();
    private final Map<String, String> sentVoice = new HashMap<>();
    private final Map<String, String> buffTokens = new HashMap<>();       // Buff app token -> mobile
    private final Map<String, String> bufFlags = new HashMap<>();         // flag from the Buff token check (checkbufftoken) -> mobile
    private final Map<String, String> routes = new HashMap<>();           // pf -> base
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> safety = new HashMap<>();       // username -> extra reply keys
    private final Map<String, String> blockedUids = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final List<String> requestUrls = new ArrayList<>();
    private final List<JSONObject> roleInfos = new ArrayList<>();
    private final List<JSONObject> heartbeats = new ArrayList<>();
    private final List<JSONObject> statistics = new ArrayList<>();
    private final List<Integer> shownPopups = new ArrayList<>();
    private int nextUserid = 10001;
    private int nextPopupId = 101;

    // toggles
    private String latestVersion = "", updateUrl = "", updateMethod = "0";
    private int onlineStatus = 1;
    private String warnText = "";
    private JSONObject webControl, loginPopup, logoutPopup;
    private int redPointCount;
    private boolean floatMessage, simulatorBlocked, guestIdFailing;
    private int onlineTime = 300, btGame;
    private String tipLink, forgetPassLink;
    private int popupStatus = 0, closeStatus = 1;

    public synchronized PlatformServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        routes.put("android_yxf_sdk", url());
        routes.put("android_yxf_h5", webUrl());
        tipLink = webUrl() + "/tip";
        forgetPassLink = webUrl() + "/forget";
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String webUrl() {
        return url() + "h5";
    }

    public String routeUrl() {
        return url() + "GetSdkJson?pf=";
    }

    public String interceptUrl() {
        return url() + "release/intercept";
    }

    public String releaseRouteUrl() {
        return routeUrl() + "android_yxf_sdk";
    }

    // ---------------------------------------------------------------- seeding

    public synchronized void addAccount(String username, String password) {
        account(username).password = password;
    }

    public synchronized void addPhone(String mobile, String... usernames) {
        List<String> list = accountsList(mobile);
        for (String name : usernames) {
            Account a = account(name);
            if (a.password == null) {
                a.password = "123456";
            }
            a.mobile = mobile;
            if (!list.contains(name)) {
                list.add(name);
            }
        }
    }

    public synchronized void addBuffToken(String bufToken, String mobile) {
        buffTokens.put(bufToken, mobile);
    }

    public synchronized void addFile(String path, byte[] content) {
        files.put(path.startsWith("/") ? path : "/" + path, content);
    }

    // ---------------------------------------------------------------- read back

    public synchronized String smsCode(String mobile) {
        return sentSms.get(mobile);
    }

    public synchronized String voiceCode(String mobile) {
        return sentVoice.get(mobile);
    }

    public synchronized String loginToken(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.token;
    }

    public synchronized String cpToken(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.cpToken;
    }

    public synchronized String password(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.password;
    }

    public synchronized List<String> accountsOf(String mobile) {
        return new ArrayList<>(accountsList(mobile));
    }

    public synchronized List<JSONObject> requests(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public synchronized List<String> requestUrls() {
        return new ArrayList<>(requestUrls);
    }

    public synchronized List<JSONObject> roleInfos() {
        return new ArrayList<>(roleInfos);
    }

    public synchronized List<JSONObject> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    public synchronized List<JSONObject> statistics() {
        return new ArrayList<>(statistics);
    }

    // ---------------------------------------------------------------- toggles

    public synchronized void setUpdate(String latestVersion, String url, String method) {
        this.latestVersion = latestVersion;
        this.updateUrl = url;
        this.updateMethod = method;
    }

    public synchronized void setOnlineStatus(int status, String warnText) {
        this.onlineStatus = status;
        this.warnText = warnText;
    }

    public synchronized void setWebControl(JSONObject floatingWindowData) {
        this.webControl = floatingWindowData;
    }

    public synchronized void setLoginPopup(JSONObject data) {
        this.loginPopup = withPopupId(data);
    }

    public synchronized void setLogoutPopup(JSONObject data) {
        this.logoutPopup = withPopupId(data);
    }

    public synchronized void setRedPointCount(int count) {
        this.redPointCount = count;
    }

    public synchronized void setFloatMessage(boolean show) {
        this.floatMessage = show;
    }

    public synchronized void kickOut(String username) {
        Account a = accounts.get(username);
        if (a != null && a.token != null) {
            sessions.remove(a.token);
            a.token = null;
        }
    }

    public synchronized void setSimulatorBlocked(boolean blocked) {
        this.simulatorBlocked = blocked;
    }

    public synchronized void setAntiAddiction(int popupStatus, int closeStatus) {
        this.popupStatus = popupStatus;
        this.closeStatus = closeStatus;
    }

    /** base null: that pf gets no route. */
    public synchronized void setRoute(String pf, String base) {
        if (base == null) {
            routes.remove(pf);
        } else {
            routes.put(pf, base);
        }
    }

    public synchronized void setGuestIdFailing(boolean fail) {
        this.guestIdFailing = fail;
    }

    public synchronized void blockIntercept(String uid, String msg) {
        blockedUids.put(uid, msg);
    }

    public synchronized void requireSafety(String username, JSONObject replyExtra) {
        safety.put(username, replyExtra);
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            boolean get = "GET".equals(exchange.getRequestMethod());
            String token = exchange.getRequestHeaders().getFirst("token");
            synchronized (this) {
                requestUrls.add(path + (query == null ? "" : "?" + query));
                byte[] file = files.get(path);
                if (get && file != null) {
                    out = file;
                    type = "application/octet-stream";
                } else if (get && isWebPath(path)) {
                    out = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    JSONObject req = get ? queryToJson(query) : parseBody(body);
                    String endpoint = endpoint(path);
                    JSONObject reply = null;
                    if (req != null && endpoint != null) {
                        record(endpoint, req);
                        if (endpoint.equals("GetSdkJson")) {
                            reply = route(queryToJson(query).optString("pf"));
                        } else if (endpoint.equals("release/intercept")) {
                            reply = intercept(req);
                        } else {
                            reply = answer(endpoint, req, token != null ? token : req.optString("token"), get);
                        }
                    }
                    if (reply == null) {
                        status = req == null ? 400 : 404;
                        out = new byte[0];
                    } else {
                        out = ascii(reply.toString()).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
        exchange.close();
    }

    /** "sdkapi/..." under the root or under a route base of this server, "GetSdkJson", "release/intercept"; else null. */
    private String endpoint(String path) {
        if (path.equals("/GetSdkJson") || path.equals("/release/intercept")) {
            return path.substring(1);
        }
        int i = path.indexOf("/sdkapi/");
        if (i < 0) {
            return null;
        }
        String prefix = path.substring(0, i + 1);
        if (prefix.equals("/")) {
            return path.substring(i + 1);
        }
        for (String base : routes.values()) {
            if (base.equals(url().substring(0, url().length() - 1) + prefix)) {
                return path.substring(i + 1);
            }
        }
        return null;
    }

    private boolean isWebPath(String path) {
        for (String base : routes.values()) {
            String root = url().substring(0, url().length() - 1);
            if (base.startsWith(root) && !base.endsWith("/") && path.startsWith(base.substring(root.length()))) {
                return true;
            }
        }
        return path.startsWith("/h5");
    }

    private void record(String endpoint, JSONObject req) {
        List<JSONObject> list = received.get(endpoint);
        if (list == null) {
            list = new ArrayList<>();
            received.put(endpoint, list);
        }
        list.add(req);
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject answer(String ep, JSONObject req, String token, boolean get) throws Exception {
        String mobile = req.optString("mobile");
        String username = req.optString("username");
        Account session = accounts.get(sessions.get(token));
        if (get != (ep.equals("sdkapi/apiv2/getbuffphone") || ep.equals("sdkapi/apiv2/checkbufftoken"))) {
            return null;
        }
        switch (ep) {
            case "sdkapi/appdevice/sdk/init": {
                if (guestIdFailing) {
                    return fail(1, "设备信息异常");
                }
                String guestid = req.optString("guestid");
                if (guestid.isEmpty()) {
                    String seed = req.optString("oaid") + req.optString("androidId");
                    guestid = seed.isEmpty() ? newToken(22) : md5(seed);
                }
                return ok().put("data", new JSONObject().put("guestid", guestid));
            }
            case "sdkapi/apiv2/init":
                if (!req.has("versionNumber")) {
                    return fail(1, "缺少版本号");
                }
                return ok().put("data", new JSONObject().put("onlineTime", onlineTime).put("tipLink", tipLink)
                        .put("forgetPassLink", forgetPassLink).put("btGame", btGame));
            case "sdkapi/riskSoftware/allList":
                return ok().put("data", new JSONObject().put("list", new JSONArray()).put("noList", new JSONArray()));
            case "sdkapi/simulatorConfine/check":
                return simulatorCheck(req);
            case "sdkapi/proclamation/getLatestVersion": {
                boolean update = !latestVersion.isEmpty() && !latestVersion.equals(req.optString("currentVersion"));
                return ok().put("latestVersion", latestVersion).put("url", update ? updateUrl : "")
                        .put("method", updateMethod);
            }
            case "sdkapi/apiv2/newmembers":
                return ok().put("username", freeName());
            case "sdkapi/apiv2/reguser": {
                if (!username.matches("[A-Za-z0-9]{6,12}")) {
                    return fail(1, "账号须为6-12位字母或数字");
                }
                if (accounts.containsKey(username)) {
                    return fail(1, "账号已存在");
                }
                String password = req.optString("password");
                if (password.length() < 6 || password.length() > 20) {
                    return fail(1, "密码须为6-20位");
                }
                account(username).password = password;
                return login(accounts.get(username));
            }
            case "sdkapi/apiv2/loginbyusername": {
                Account a = accounts.get(username);
                if (a == null || a.password == null || !a.password.equals(req.optString("password"))) {
                    return fail(1, "账号或密码错误");
                }
                return login(a);
            }
            case "sdkapi/apiv2/loginbytoken": {
                Account a = accounts.get(username);
                if (a == null || a.token == null || !a.token.equals(req.optString("token"))) {
                    return fail(1, "登录已过期，请重新登录");
                }
                return login(a);
            }
            case "sdkapi/apiv2/loginbyphonetoken": {
                String m = phoneTokens.get(req.optString("phoneToken"));
                if (m == null || !accountsList(m).contains(username)) {
                    return fail(1, "登录已过期，请重新登录");
                }
                return login(accounts.get(username));
            }
            case "sdkapi/apiv2/loginPhoneToken":
                if (!mobile.equals(phoneTokens.get(req.optString("phoneToken")))) {
                    return fail(1, "登录已过期，请重新登录");
                }
                return ok().put("data", phoneData(mobile, req.optString("phoneToken")));
            case "sdkapi/apiv2/loginPhoneCode": {
                if (req.optInt("src") == 2) {
                    if (!mobile.equals(bufFlags.remove(req.optString("phoneToken")))) {
                        return fail(1, "快捷登录已失效，请重试");
                    }
                } else if (!isPhone(mobile)) {
                    return fail(1, "手机号格式错误");
                } else if (req.optString("code").isEmpty() || !req.optString("code").equals(codes.get("login:" + mobile))) {
                    return fail(1, "验证码错误");
                }
                codes.remove("login:" + mobile);
                if (accountsList(mobile).isEmpty()) {
                    addPhone(mobile, freeName());
                    accounts.get(accountsList(mobile).get(0)).password = null;
                }
                String phoneToken = newToken(32);
                phoneTokens.put(phoneToken, mobile);
                return ok().put("data", phoneData(mobile, phoneToken));
            }
            case "sdkapi/apiv2/bindingaccout": {
                String phoneToken = req.optString("phoneToken");
                if (!mobile.equals(phoneTokens.get(phoneToken))) {
                    return fail(1, "登录已过期，请重新登录");
                }
                String name = freeName();
                addPhone(mobile, name);
                accounts.get(name).password = null;
                return ok().put("data", phoneData(mobile, phoneToken));
            }
            case "sdkapi/apiv2/checkmobile":
                if (!mobile.equals(phoneTokens.get(token)) && (session == null || !mobile.equals(session.mobile))) {
                    return fail(1, "登录已过期，请重新登录");
                }
                return ok().put("buffAccount", 0);
            case "sdkapi/members/sendSMS":
            case "sdkapi/members/sendVoiceVerifyCode": {
                if (!isPhone(mobile)) {
                    return fail(1, "手机号格式错误");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put("login:" + mobile, code);
                boolean voice = ep.endsWith("sendVoiceVerifyCode");
                (voice ? sentVoice : sentSms).put(mobile, code);
                return ok(voice ? "请注意接听来电" : "验证码已发送").put("mobile", mobile);
            }
            case "sdkapi/members/getMember": {
                Account a = accounts.get(username);
                if (a == null) {
                    return fail(1, "账号不存在");
                }
                return ok().put("userid", a.userid).put("username", a.username)
                        .put("mobile", a.mobile == null ? "" : a.mobile).put("email", "")
                        .put("popupWindow", "").put("popupWindowType", 0);
            }
            case "sdkapi/password/sendSMS": {
                Account a = accounts.get(username);
                if (a == null || a.mobile == null) {
                    return fail(1, "该账号未绑定手机");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put("reset:" + a.mobile, code);
                sentSms.put(a.mobile, code);
                return ok("验证码已发送").put("mobile", a.mobile).put("username", a.username);
            }
            case "sdkapi/password/findByMobile": {
                Account a = accounts.get(username);
                if (a == null || a.mobile == null || req.optString("code").isEmpty()
                        || !req.optString("code").equals(codes.get("reset:" + a.mobile))) {
                    return fail(1, "验证码错误");
                }
                String password = req.optString("password");
                if (password.length() < 6 || password.length() > 20) {
                    return fail(1, "密码须为6-20位");
                }
                codes.remove("reset:" + a.mobile);
                a.password = password;
                kickOut(a.username);
                return ok("密码已重置");
            }
            case "sdkapi/password/findByEmail":
                return fail(1, accounts.containsKey(username) ? "该账号未绑定邮箱" : "账号不存在");
            case "sdkapi/apiv2/getbuffphone":
            case "sdkapi/apiv2/checkbufftoken": {
                String m = buffTokens.get(req.optString("bufToken"));
                if (m == null) {
                    return fail(1, "Buff授权已失效");
                }
                String flag = newToken(16);
                bufFlags.put(flag, m);
                return ok().put("data", new JSONObject().put("bufFlag", flag).put("phone", m)
                        .put("fastLogin", 1).put("agentName", ""));
            }
            case "sdkapi/statistics/collectburiedpoint":
            case "sdkapi/statistics/sdkcollectdata":
                if (ep.endsWith("collectburiedpoint") && req.optJSONArray("dataList") == null) {
                    return fail(1, "没有数据");
                }
                statistics.add(req);
                return ok();
            default:
                break;
        }
        // the rest need a logged-in session
        if (session == null) {
            boolean kicks = ep.equals("sdkapi/apiv2/online") || ep.equals("sdkapi/redPoint/redPointShow");
            return known(ep) ? fail(kicks ? 1001 : 1, "登录已失效，请重新登录") : null;
        }
        switch (ep) {
            case "sdkapi/members/addRoleInfo":
                if (req.optString("roleid").isEmpty() || req.optString("serverid").isEmpty()) {
                    return fail(1, "角色信息不完整");
                }
                roleInfos.add(req);
                return ok();
            case "sdkapi/apiv2/online": {
                if (req.optInt("onlineTime") <= 0) {
                    return fail(1, "在线时长无效");
                }
                heartbeats.add(req);
                JSONObject reply = ok().put("data", new JSONObject().put("status", onlineStatus).put("warnText", warnText));
                return webControl == null ? reply : reply.put("floatingWindowData", webControl);
            }
            case "sdkapi/redPoint/redPointShow":
                return ok().put("status", redPointCount);
            case "sdkapi/redPoint/floatball":
                return ok().put("data", new JSONObject().put("showStatus", floatMessage));
            case "sdkapi/popup/getloginpopup":
            case "sdkapi/popup/getlogoutpopup": {
                JSONObject popup = ep.endsWith("getloginpopup") ? loginPopup : logoutPopup;
                if (popup == null) {
                    return ok().put("popStatus", 1);
                }
                shownPopups.add(popup.optInt("id"));
                return ok().put("popStatus", 0).put("data", popup);
            }
            case "sdkapi/popup/readpopup":
                if (!shownPopups.contains(req.optInt("id", -1))) {
                    return fail(1, "弹窗不存在");
                }
                return ok();
            default:
                return null;
        }
    }

    private static boolean known(String ep) {
        return ep.equals("sdkapi/members/addRoleInfo") || ep.equals("sdkapi/apiv2/online")
                || ep.equals("sdkapi/redPoint/redPointShow") || ep.equals("sdkapi/redPoint/floatball")
                || ep.startsWith("sdkapi/popup/");
    }

    private JSONObject simulatorCheck(JSONObject req) throws Exception {
        String sign = req.optString("sign");
        String data = req.optString("data");
        if (sign.length() < 2 || !Character.isDigit(sign.charAt(0)) || data.length() < sign.charAt(0) - '0') {
            return fail(1, "签名错误");
        }
        String base64 = data.substring(sign.charAt(0) - '0');
        if (!md5(base64 + req.optString("timestamp") + SIGN_KEY).equalsIgnoreCase(sign.substring(1))) {
            return fail(1, "签名错误");
        }
        JSONObject base;
        try {
            base = new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return fail(1, "参数错误");
        }
        if (!base.has("gameId")) {
            return fail(1, "参数错误");
        }
        return ok().put("data", new JSONObject().put("status", simulatorBlocked ? 1 : 0));
    }

    private JSONObject route(String pf) throws JSONException {
        String base = routes.get(pf);
        String encoded = base == null ? "" : Base64.getEncoder().encodeToString(base.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("result", base == null ? "" : "\"" + encoded + "\"");
    }

    private JSONObject intercept(JSONObject req) throws JSONException {
        String uid = req.optString("uid");
        if (req.optString("appId").isEmpty() || uid.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "参数错误");
        }
        String blocked = blockedUids.get(uid);
        if (blocked != null) {
            return new JSONObject().put("code", 1).put("msg", blocked);
        }
        return new JSONObject().put("code", 0).put("msg", "");
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject login(Account a) throws JSONException {
        JSONObject extra = safety.get(a.username);
        if (extra != null) {
            JSONObject reply = fail(3, "账号存在安全风险");
            for (java.util.Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                reply.put(key, extra.get(key));
            }
            return reply;
        }
        if (a.token != null) {
            sessions.remove(a.token);
        }
        a.token = newToken(32);
        a.cpToken = newToken(32);
        sessions.put(a.token, a.username);
        return ok().put("data", new JSONObject().put("token", a.token).put("cpToken", a.cpToken)
                .put("gameUsername", a.username).put("gameUserid", a.userid)
                .put("closeStatus", closeStatus).put("popupStatus", popupStatus));
    }

    private JSONObject phoneData(String mobile, String phoneToken) throws JSONException {
        JSONArray names = new JSONArray();
        JSONArray list = new JSONArray();
        for (String name : accountsList(mobile)) {
            names.put(name);
            list.put(new JSONObject().put("userName", name).put("gameName", ""));
        }
        return new JSONObject().put("phoneToken", phoneToken).put("userNames", names).put("userDataList", list);
    }

    private Account account(String username) {
        Account a = accounts.get(username);
        if (a == null) {
            a = new Account();
            a.username = username;
            a.userid = String.valueOf(nextUserid++);
            accounts.put(username, a);
        }
        return a;
    }

    private List<String> accountsList(String mobile) {
        List<String> list = phones.get(mobile);
        if (list == null) {
            list = new ArrayList<>();
            phones.put(mobile, list);
        }
        return list;
    }

    private String freeName() {
        String name;
        do {
            name = "yx" + newToken(6).toLowerCase();
        } while (accounts.containsKey(name));
        return name;
    }

    private JSONObject withPopupId(JSONObject data) {
        if (data != null && !data.has("id")) {
            try {
                data.put("id", nextPopupId++);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return data;
    }

    private static boolean isPhone(String mobile) {
        return mobile.matches("1[3-9][0-9]{9}");
    }

    private static JSONObject ok() throws JSONException {
        return ok("");
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", 0).put("message", message);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private String newToken(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject parseBody(String body) {
        try {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject queryToJson(String query) throws Exception {
        JSONObject json = new JSONObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    json.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return json;
    }

    /** \\u-escapes non-ASCII text, so the reply reads the same whatever charset the client decodes with. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
