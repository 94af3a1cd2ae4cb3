// Stand-in for the SDK's platform server.
package platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's platform server (sign-in and billing): a JDK HttpServer on 127.0.0.1 that
 * keeps accounts, bindings, server reports, orders, deliveries and log uploads in memory. It
 * checks each request's sign as the SDK builds it, with the game's secret key. Every answer is
 * {"result":1,"msg":..,"data":{..}}; a refusal is result 0 with a msg and data.ERROR_CODE: 2 for
 * a wrong sign, 3 for an empty required field, 4 for an unknown or conflicting record.
 */
public class PlatformServer {
    private static PlatformServer running;

    private final HttpServer server;
    private final String secretKey;
    /**
     * Accounts by identity: "guest:" + login id, or the platform's UserType name + ":" + its token.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> logUploads = new HashMap<>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    private static class Account {
        String uid;
        String migrateCode;
        boolean guest;
        int logins;
        final Map<String, String> bindings = new HashMap<>();
        final List<String> roles = new ArrayList<>();
    }

    private static class Order {
        String orderId;
        String uid;
        String productId;
        String priceMicros;
        boolean delivered;
    }

    private static class Refusal extends Exception {
        final String errorCode;

        Refusal(String errorCode, String msg) {
            super(msg);
            this.errorCode = errorCode;
        }
    }

    private PlatformServer(String baseUrl, String secretKey) throws IOException {
        this.secretKey = secretKey;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the address of the SDK setting RiverSDK.ServerUrl, once per process.
     */
    public static synchronized PlatformServer start(String baseUrl, String secretKey) throws IOException {
        if (running == null) {
            running = new PlatformServer(baseUrl, secretKey);
        }
        return running;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        try {
            try {
                JSONObject data = route(path, params);
                answer.put("result", 1).put("msg", "success").put("data", data);
            } catch (Refusal refusal) {
                answer.put("result", 0).put("msg", refusal.getMessage())
                        .put("data", new JSONObject().put("ERROR_CODE", refusal.errorCode));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("PlatformServer " + path + " -> " + answer.optInt("result") + " " + answer.optString("msg"));
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String path, Map<String, String> p) throws Refusal, JSONException {
        switch (path) {
            case "direct_login":
                checkSign(p, "gpid", "gameCode", "timeStamp");
                return login("guest:" + p.get("gpid"), true);
            case "google/sdk_login":
                checkSign(p, "code", "idToken", "gameCode", "timeStamp");
                return login("GOOGLE_TYPE:" + p.get("idToken"), false);
            case "facebook/sdk_login":
                checkSign(p, "appId", "businessToken", "accessToken", "gameCode", "timeStamp");
                return login("FACEBOOK_TYPE:" + p.get("businessToken"), false);
            case "twitter/sdk_login":
                checkSign(p, "authToken", "authSecret", "gameCode", "timeStamp");
                return login("TWITTER_TYPE:" + p.get("authToken"), false);
            case "line/sdk_login":
                checkSign(p, "accessToken", "gameCode", "timeStamp");
                return login("LINE_TYPE:" + p.get("accessToken"), false);
            case "naver/sdk_login":
                checkSign(p, "accessToken", "gameCode", "timeStamp");
                return login("NAVER_TYPE:" + p.get("accessToken"), false);
            case "migrate_code":
                return migrate(p);
            case "role/report":
                checkSign(p, "userId", "serverId", "roleId", "gameCode", "timeStamp");
                user(p.get("userId")).roles.add(p.get("serverId") + "/" + p.get("roleId") + "/" + p.get("roleName"));
                return new JSONObject().put("serverId", p.get("serverId")).put("roleId", p.get("roleId"));
            case "account/bind":
            case "account/unbind":
                return bind(p, path.endsWith("/bind"));
            case "google_play/submit":
            case "one_store/submit":
                if (path.startsWith("one_store")) {
                    required(p, "appId");
                }
                checkSignAfterSecret(p, "gameId", "serverId", "loginAccount", "productId", "cpOrderId", "localMoney", "localCurrency", "timeStamp");
                return order(p, path.startsWith("one_store") ? "OS" : "GP", p.get("localMoney"));
            case "web_pay/submit":
                checkSignAfterSecret(p, "gameId", "serverId", "userId", "productId", "cpOrderId", "timeStamp");
                return order(p, "WEB", "");
            case "google_play/callback":
                checkSignAfterSecret(p, "purchaseData", "dataSignature", "orderId", "timeStamp");
                return deliver(p.get("orderId"));
            case "one_store/callback_v5":
                required(p, "appId");
                checkSignAfterSecret(p, "txid", "dataSignature", "orderId", "timeStamp");
                return deliver(p.get("orderId"));
            case "sdk_log/upload":
                return uploadLog(p);
            default:
                throw new Refusal("4", "no such endpoint: " + path);
        }
    }

    private JSONObject login(String identity, boolean guest) throws JSONException {
        Account account = accounts.get(identity);
        boolean firstPlay = account == null;
        if (firstPlay) {
            account = new Account();
            account.uid = String.valueOf(nextUid++);
            account.migrateCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            account.guest = guest;
            accounts.put(identity, account);
            accountsByUid.put(account.uid, account);
        }
        account.logins++;
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // A guest account without a bound platform is asked to complete its info from its second login on.
        boolean needComplete = account.guest && account.bindings.isEmpty() && account.logins > 1;
        return new JSONObject().put("UID", account.uid).put("LOGIN_ACCOUNT", "river_" + account.uid)
                .put("GAME_TOKEN", md5(account.uid + timeStamp + secretKey)).put("LOGIN_TOKEN", UUID.randomUUID().toString())
                .put("TIMESTAMP", timeStamp).put("FIRST_PLAY", firstPlay ? "1" : "0")
                .put("NEED_COMPLETE", needComplete ? "1" : "0").put("MIGRATE_CODE", account.migrateCode);
    }

    /**
     * Logs in to the account of the migrate code; the device's guest login then reaches it too.
     */
    private JSONObject migrate(Map<String, String> p) throws Refusal, JSONException {
        required(p, "pw");
        checkSign(p, "code", "loginId", "gameCode", "timeStamp");
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (entry.getValue().migrateCode.equals(p.get("code"))) {
                accounts.put("guest:" + p.get("loginId"), entry.getValue());
                return login(entry.getKey(), false);
            }
        }
        throw new Refusal("4", "unknown migrate code");
    }

    private JSONObject bind(Map<String, String> p, boolean bind) throws Refusal, JSONException {
        checkSign(p, "userId", "bindType", "gameCode", "timeStamp");
        Account account = user(p.get("userId"));
        String type = p.get("bindType");
        String token = p.get(type.equals("GOOGLE_TYPE") ? "idToken" : type.equals("FACEBOOK_TYPE") ? "businessToken"
                : type.equals("TWITTER_TYPE") ? "authToken" : "accessToken");
        if (token == null || token.isEmpty()) {
            throw new Refusal("3", "no platform token for " + type);
        }
        String identity = type + ":" + token;
        Account owner = accounts.get(identity);
        if (bind) {
            if (owner != null && owner != account) {
                throw new Refusal("4", type + " account is bound to another user");
            }
            account.bindings.put(type, identity);
            accounts.put(identity, account);
        } else {
            if (owner != account || !identity.equals(account.bindings.get(type))) {
                throw new Refusal("4", type + " is not bound to this user");
            }
            account.bindings.remove(type);
            accounts.remove(identity);
        }
        return new JSONObject().put("bindType", type).put("bound", bind ? "1" : "0");
    }

    private JSONObject order(Map<String, String> p, String prefix, String priceMicros) throws Refusal, JSONException {
        Account account = user(p.get("userId"));
        Order order = new Order();
        order.orderId = prefix + System.currentTimeMillis() + "-" + nextOrder++;
        order.uid = account.uid;
        order.productId = required(p, "productId");
        order.priceMicros = priceMicros;
        orders.put(order.orderId, order);
        return new JSONObject().put("orderId", order.orderId);
    }

    /**
     * Delivers an order once, answering its price in dollars as money.
     */
    private JSONObject deliver(String orderId) throws Refusal, JSONException {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new Refusal("4", "unknown order " + orderId);
        }
        if (order.delivered) {
            throw new Refusal("4", "order " + orderId + " is already delivered");
        }
        order.delivered = true;
        String money = order.priceMicros.isEmpty() ? "" : new BigDecimal(order.priceMicros).movePointLeft(6).toPlainString();
        return new JSONObject().put("orderId", orderId).put("productId", order.productId).put("money", money);
    }

    private JSONObject uploadLog(Map<String, String> p) throws Refusal, JSONException {
        String key = required(p, "deviceId") + "/" + required(p, "taskId");
        ByteArrayOutputStream file = logUploads.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        if (file.size() != Long.parseLong(required(p, "offset"))) {
            throw new Refusal("4", "offset " + p.get("offset") + " does not follow " + file.size());
        }
        file.writeBytes(Base64.getDecoder().decode(required(p, "data")));
        System.out.println("PlatformServer log upload " + key + ": " + file.size() + "/" + p.get("totalSize") + " bytes");
        return new JSONObject().put("received", file.size());
    }

    private Account user(String uid) throws Refusal {
        Account account = accountsByUid.get(uid);
        if (account == null) {
            throw new Refusal("4", "unknown user " + uid);
        }
        return account;
    }

    private static String required(Map<String, String> p, String field) throws Refusal {
        String value = p.get(field);
        if (value == null || value.isEmpty()) {
            throw new Refusal("3", field + " is empty");
        }
        return value;
    }

    /**
     * The sign is the fields joined with no separators, then the secret key.
     */
    private void checkSign(Map<String, String> p, String... fields) throws Refusal {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(required(p, field));
        }
        compareSign(p, text.append(secretKey).toString());
    }

    /**
     * The sign is the secret key, then the fields joined with no separators.
     */
    private void checkSignAfterSecret(Map<String, String> p, String... fields) throws Refusal {
        StringBuilder text = new StringBuilder(secretKey);
        for (String field : fields) {
            text.append(required(p, field));
        }
        compareSign(p, text.toString());
    }

    private static void compareSign(Map<String, String> p, String text) throws Refusal {
        if (!md5(text).equals(p.get("sign"))) {
            throw new Refusal("2", "sign error");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
