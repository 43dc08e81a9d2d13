/*
 * Stand-in for the vendor's server (a sign-in and billing service, not rebuilt here), written for
 * this project from the SDK's own requests. It listens on 127.0.0.1 port 80 for every host name
 * the SDK calls (stubs/server/hosts.sh maps them to this machine), keeps what it is sent in memory
 * and answers from that. Codes: 100000 ok, 100010 wrong password, 100011 email taken, 100012 no
 * such user, 100001 any other error (such as an unknown app or a wrong app key).
 *
 * By hand: mvn -q compile exec:java -Dexec.mainClass=server.VendorServer -Dexec.classpathScope=compile
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorServer {

    public static final int CODE_OK = 100000;
    public static final int CODE_ERROR = 100001;
    public static final int CODE_INVALID_PWD = 100010;
    public static final int CODE_USER_EXIST = 100011;
    public static final int CODE_USER_NOT_EXIST = 100012;

    public static class App {
        public String appId, appKey, fbId, google;
        public int vkId;
        public boolean contentSwitch;
    }

    public static class Account {
        public final String userId;
        public final String nick;
        public volatile String passwd;

        public Account(String userId, String nick, String passwd) {
            this.userId = userId;
            this.nick = nick;
            this.passwd = passwd;
        }
    }

    public final Map<String, App> apps = new ConcurrentHashMap<String, App>();
    /** Email accounts by email, and quick play accounts by device id. */
    public final Map<String, Account> emailAccounts = new ConcurrentHashMap<String, Account>();
    public final Map<String, Account> quickAccounts = new ConcurrentHashMap<String, Account>();
    public final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    /** Password resets asked for, by email: the new password that the reset mail confirms. */
    public final Map<String, String> passwordResets = new ConcurrentHashMap<String, String>();
    /** Orders by order id, with the parameters they were made with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    /** Play receipts sent to /v1/pay/gp.do, and the tracking pings. */
    public final List<Map<String, String>> receipts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> pings = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Facebook users by name, and the Facebook tokens issued, with when each expires (ms). */
    public final Map<String, Account> facebookUsers = new ConcurrentHashMap<String, Account>();
    public final Map<String, Account> facebookTokens = new ConcurrentHashMap<String, Account>();
    public final Map<String, Long> facebookTokenExpiry = new ConcurrentHashMap<String, Long>();
    /** Seconds a Facebook token issued by the web login lives. */
    public volatile long facebookTokenSeconds = 3600;
    /** Accounts bound to VK user ids. */
    public final Map<String, Account> vkUsers = new ConcurrentHashMap<String, Account>();

    /** Push messages (id, type, title, message) and the polling interval in ms that goes with them. */
    public final List<JSONObject> pushMessages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public volatile long pushInterval = 15 * 60 * 1000;
    /** The exchange offer: where its app downloads from, and its picture (a PNG); none while null. */
    public volatile String exchangeDownloadUrl;
    public volatile byte[] exchangePicture;

    private final AtomicInteger nextId = new AtomicInteger(10000);
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        Properties app = new Properties();
        InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/server/app.properties");
        try {
            app.load(in);
        } finally {
            in.close();
        }
        start(app);
        System.out.println("Vendor server stand-in on 127.0.0.1:80, app " + app.getProperty("appId"));
    }

    /** Starts a server that knows the one app the properties describe. */
    public static VendorServer start(Properties properties) throws IOException {
        VendorServer server = new VendorServer();
        App app = new App();
        app.appId = properties.getProperty("appId");
        app.appKey = properties.getProperty("appKey");
        app.fbId = properties.getProperty("fbId");
        app.vkId = Integer.parseInt(properties.getProperty("vkId", "0"));
        app.google = properties.getProperty("google");
        app.contentSwitch = Boolean.parseBoolean(properties.getProperty("contentSwitch"));
        server.apps.put(app.appId, app);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.createContext("/", exchange -> server.handle(exchange));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            // "//gump/login.do" would read as a host named gump: the path is taken from the raw text
            String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            Map<String, String> p = params(exchange);
            Object answer = answer(host, path, p);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A JSONObject, an HTML page (String), a picture (byte[]), or null for no such page. */
    private Object answer(String host, String path, Map<String, String> p) throws JSONException {
        if (host.startsWith("pb.")) {
            p.put("host", host);
            pings.add(p);
            return code(CODE_OK);
        }
        if (host.equals("ad.example") && path.equals("/v2/message/getMessage.do")) {
            return messages(p);
        }
        if (host.equals("ad.sdkvendor.example")) {
            return exchange(path, p);
        }
        if (!host.equals("api.vendor.example")) {
            return null;
        }
        switch (path) {
            case "/v1/facebookparam.do": {
                App app = app(p, true);
                return app == null ? code(CODE_ERROR)
                        : code(CODE_OK).put("data", new JSONObject().put("fbId", app.fbId).put("vkId", app.vkId));
            }
            case "/gump/reg.do": {
                if (app(p, true) == null) {
                    return code(CODE_ERROR);
                }
                Account account = new Account(String.valueOf(nextId.incrementAndGet()), p.get("email"), p.get("passwd"));
                if (emailAccounts.putIfAbsent(p.get("email"), account) != null) {
                    return code(CODE_USER_EXIST);
                }
                return login(account);
            }
            case "/gump/login.do": {
                if (app(p, true) == null) {
                    return code(CODE_ERROR);
                }
                return checkPassword(emailAccounts.get(p.get("email")), p.get("passwd"));
            }
            case "/quick/reg.do": {
                if (app(p, true) == null) {
                    return code(CODE_ERROR);
                }
                String id = String.valueOf(nextId.incrementAndGet());
                quickAccounts.putIfAbsent(p.get("deviceId"), new Account(id, "guest" + id, UUID.randomUUID().toString()));
                Account account = quickAccounts.get(p.get("deviceId"));
                return login(account).put("passwd", account.passwd);
            }
            case "/quick/login.do": {
                if (app(p, false) == null) {
                    return code(CODE_ERROR);
                }
                return checkPassword(quickAccounts.get(p.get("deviceId")), p.get("passwd"));
            }
            case "/v1/user/mod_passwd.do": {
                if (app(p, true) == null) {
                    return code(CODE_ERROR);
                }
                Account account = emailAccounts.get(p.get("email"));
                JSONObject checked = checkPassword(account, p.get("oldPwd"));
                if (checked.getInt("code") == CODE_OK) {
                    account.passwd = p.get("newPwd");
                }
                return code(checked.getInt("code"));
            }
            case "/v1/user/reset_passwd.do": {
                if (app(p, false) == null) {
                    return code(CODE_ERROR);
                }
                if (!emailAccounts.containsKey(p.get("email"))) {
                    return code(CODE_USER_NOT_EXIST);
                }
                passwordResets.put(p.get("email"), p.get("newPwd"));
                return code(CODE_OK);
            }
            case "/content_display_switch.do": {
                App app = app(p, false);
                return app == null ? code(CODE_ERROR) : code(CODE_OK).put("data", app.contentSwitch);
            }
            case "/v1/init_google.do": {
                App app = app(p, true);
                return app == null ? code(CODE_ERROR) : code(CODE_OK).put("data", new JSONObject().put("google", app.google));
            }
            case "/v1/order/generate.do": {
                if (app(p, true) == null) {
                    return code(CODE_ERROR);
                }
                String orderId = "O" + nextId.incrementAndGet();
                p.put("status", "unpaid");
                orders.put(orderId, p);
                return code(CODE_OK).put("data", new JSONObject().put("orderId", orderId));
            }
            case "/v1/pay/gp.do": {
                receipts.add(p);
                String orderId = new JSONObject(p.get("purchase")).optString("developerPayload");
                if (app(p, false) == null || !orders.containsKey(orderId) || isEmpty(p.get("sig"))) {
                    return code(CODE_ERROR);
                }
                orders.get(orderId).put("status", "paid");
                return code(CODE_OK);
            }
            case "/v3/p/index.do":
            case "/v3/wide/p/index.do":
                return payPage(p);
            case "/v2/p/result.do":
            case "/v3/p/result.do": {
                Map<String, String> order = orders.get(String.valueOf(p.get("oid")));
                String status = order == null ? "unknown" : order.get("status");
                return "<html><body><p>Order " + p.get("oid") + ": " + status + "</p><button onclick='sdk.closeWin("
                        + JSONObject.quote(order == null ? "" : p.get("oid")) + ", " + JSONObject.quote(status) + ", "
                        + JSONObject.quote(order == null ? "" : order.get("extraInfo")) + ")'>OK</button></body></html>";
            }
            case "/facebook2/login.do":
                return facebookLogin(p);
            case "/facebook2/checklogin.do": {
                Account account = p.get("token") == null ? null : facebookTokens.get(p.get("token"));
                if (app(p, true) == null || account == null
                        || facebookTokenExpiry.get(p.get("token")) < System.currentTimeMillis()) {
                    return code(CODE_ERROR);
                }
                return login(account);
            }
            case "/v1/sdk/vk_login.do": {
                if (app(p, true) == null || isEmpty(p.get("token")) || isEmpty(p.get("vkId"))) {
                    return code(CODE_ERROR);
                }
                String id = String.valueOf(nextId.incrementAndGet());
                vkUsers.putIfAbsent(p.get("vkId"), new Account(id, "vk" + p.get("vkId"), ""));
                return login(vkUsers.get(p.get("vkId")));
            }
            default:
                return null;
        }
    }

    /**
     * Stands in for Facebook's web login: without a user, a form that asks for one; with a user
     * (known or new), a page that hands a new token to the SDK's bridge.
     */
    private String facebookLogin(Map<String, String> p) throws JSONException {
        String user = p.get("fbUser");
        if (isEmpty(user)) {
            return "<html><body><form action=\"/facebook2/login.do\">"
                    + "<input name=\"fbUser\" placeholder=\"Facebook email\"><button>Log in</button></form>"
                    + "</body></html>";
        }
        String id = String.valueOf(nextId.incrementAndGet());
        facebookUsers.putIfAbsent(user, new Account(id, user, ""));
        Account account = facebookUsers.get(user);
        String token = UUID.randomUUID().toString().replace("-", "");
        facebookTokens.put(token, account);
        facebookTokenExpiry.put(token, System.currentTimeMillis() + facebookTokenSeconds * 1000L);
        String sessionKey = login(account).getString("sessionKey");
        return "<html><body><script>sdk.closeWin(" + JSONObject.quote(account.userId) + ", "
                + JSONObject.quote(token + "_" + facebookTokenSeconds) + ", " + JSONObject.quote(sessionKey)
                + ");</script></body></html>";
    }

    /** The push messages whose ids the device did not send back as already shown. */
    private JSONObject messages(Map<String, String> p) throws JSONException {
        if (!apps.containsKey(String.valueOf(p.get("appId")))) {
            return code(CODE_ERROR);
        }
        List<String> shown = java.util.Arrays.asList(String.valueOf(p.get("ids")).split(","));
        org.json.JSONArray data = new org.json.JSONArray();
        synchronized (pushMessages) {
            for (JSONObject message : pushMessages) {
                if (!shown.contains(message.optString("id"))) {
                    data.put(message);
                }
            }
        }
        return code(CODE_OK).put("interval", pushInterval).put("data", data);
    }

    private Object exchange(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/pic/offer.png")) {
            return exchangePicture;
        }
        if (!path.equals("/v1/pay/appExchange.do") || !apps.containsKey(String.valueOf(p.get("appId")))
                || exchangeDownloadUrl == null) {
            return code(CODE_ERROR);
        }
        return code(CODE_OK).put("data", new JSONObject().put("app", new JSONObject()
                .put("downloadUrl", exchangeDownloadUrl).put("picUrl", "http://ad.sdkvendor.example/pic/offer.png")));
    }

    /** The web pay page: the pay gates the SDK's bridge offers, and a cancel button. */
    private String payPage(Map<String, String> p) throws JSONException {
        App app = app(p, true);
        if (app == null) {
            return "<html><body>Unknown app</body></html>";
        }
        String roleId = JSONObject.quote(p.get("roleId"));
        String amount = p.get("amount");
        StringBuilder page = new StringBuilder("<html><body><p>" + p.get("product") + ": " + amount + "</p>");
        page.append("<button onclick='sdk.payWithGP(").append(JSONObject.quote(app.google)).append(", ")
                .append(JSONObject.quote(p.get("product"))).append(", ").append(JSONObject.quote(amount)).append(", ")
                .append(roleId).append(")'>Google Play</button>");
        for (int gate = 1024001; gate <= 1024006; gate++) {
            page.append("<button onclick='sdk.payWithBlue(").append(gate).append(", ")
                    .append(Math.round(Double.parseDouble(amount))).append(", document.getElementById(\"card\").value, ")
                    .append(roleId).append(")'>BluePay ").append(gate).append("</button>");
        }
        return page.append("<input id=\"card\" placeholder=\"Card number\">")
                .append("<button onclick='sdk.closeWin(\"\", \"cancel\", \"\")'>Cancel</button></body></html>").toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The app the request names, or null when it is unknown or, where needed, its key is wrong. */
    private App app(Map<String, String> p, boolean checkKey) {
        App app = p.get("appId") == null ? null : apps.get(p.get("appId"));
        String key = p.containsKey("appKey") ? p.get("appKey") : p.get("appkey");
        return app == null || (checkKey && !app.appKey.equals(key)) ? null : app;
    }

    private JSONObject checkPassword(Account account, String passwd) throws JSONException {
        if (account == null) {
            return code(CODE_USER_NOT_EXIST);
        }
        return account.passwd.equals(passwd) ? login(account) : code(CODE_INVALID_PWD);
    }

    /** Opens a session for the account. */
    private JSONObject login(Account account) throws JSONException {
        String sessionKey = UUID.randomUUID().toString();
        sessions.put(sessionKey, account);
        return code(CODE_OK).put("userId", account.userId).put("sessionKey", sessionKey).put("nick", account.nick);
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    /** The query's parameters, and the body's: a form, or a JSON object. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        addForm(params, exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key).toString());
            }
        } else {
            addForm(params, body);
        }
        return params;
    }

    private static void addForm(Map<String, String> params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
