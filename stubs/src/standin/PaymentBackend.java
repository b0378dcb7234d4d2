/*
 * Every request goes through handle. It serves the fixed pages and files directly and passes
 * /braintree paths to the gateway. It sends the rest to answer while holding the backend's lock,
 * turning a thrown RuntimeException into code 1000. answer first lets an outage set by down refuse
 * and count down, then serves the JSON services, then the unsigned form paths, checks the
 * signature before the signed paths, and requires a live session only for the last group. The
 * test-facing public methods synchronize on the same object, so they never interleave with a
 * request's work on the shared maps.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's payment backend, which can't be had here: a small HTTP server on this
 * machine's loopback that answers the paths the billing service calls, in the backend's envelope
 * {success, code, codeMsg, data, extra}. Its state lives in memory, loaded from
 * stubs/catalogue.json (apps, SKUs, pay methods). It checks each signed request's signature,
 * issues the game sessions and tokens itself, and answers unpaid: an order is paid, and becomes a
 * purchase, only when the test that runs it calls {@link #markPaid}.
 * <p>
 * Manual run: {@code mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test -Dexec.mainClass=standin.PaymentBackend}
 */
public class PaymentBackend {
    static final int SIGNATURE_ERROR = 4001;
    static final int UNKNOWN_SKU = 4003;
    static final int UNKNOWN_APP = 4004;
    static final int BAD_PURCHASE_TOKEN = 2400;
    static final int ALREADY_CONSUMED = 2401;
    static final int ALREADY_ACKNOWLEDGED = 5000;
    static final int NOT_SIGNED_IN = 4010;

    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    /** game session token: who and with which login token the requests are signed */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** oauth user id of a registered player: its guid */
    private final Map<String, String> players = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** what each player holds on the balance pay method */
    private final Map<String, Double> balances = new LinkedHashMap<>();
    /** what each player holds in nowBux (100 nowBux to the dollar) */
    private final Map<String, Long> nowbux = new LinkedHashMap<>();
    /** the orders whose surprise reward was claimed */
    private final java.util.Set<String> claimed = new java.util.HashSet<>();
    /** the reported events, as their JSON bodies, with the path they came to */
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    /** tokens that the accounts service gave a game through /auth, with their user's e-mail */
    final Map<String, String> accessTokens = new LinkedHashMap<>();
    /** the accounts service's own tokens and single-use codes, with their user's e-mail */
    private final Map<String, String> accountAccessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();
    private final Map<String, String> authCodes = new LinkedHashMap<>();
    private final java.util.Set<String> expired = new java.util.HashSet<>();
    /** the paths that are down, with how many more requests each refuses */
    private final Map<String, Integer> outages = new LinkedHashMap<>();
    /** the card and PayPal gateway of the braintree pay methods */
    private final BraintreeGateway gateway;

    static class Session {
        String userId;
        String appId;
        String loginToken;
        String refreshToken;
    }

    static class Order {
        String orderNo;
        String appId;
        String userId;
        String productId;
        String developerPayload;
        String purchaseToken;
        boolean paid;
        long purchaseTime;
        boolean failed;
        boolean consumed;
        boolean acknowledged;
        String amount;
        String currency;
        /** a nowBux top-up: the nowBux its payment brings, and no game purchase */
        long nowbuxAmount;
    }

    public PaymentBackend(Path catalogueFile) throws IOException {
        catalogue = JsonParser.parseString(Files.readString(catalogueFile)).getAsJsonObject();
        for (JsonElement app : catalogue.getAsJsonArray("apps")) {
            apps.put(app.getAsJsonObject().get("appId").getAsString(), app.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        gateway = new BraintreeGateway(url() + "/braintree");
    }

    /** Starts on a free loopback port with the catalogue that stubs/ ships. */
    public static PaymentBackend start() throws IOException {
        PaymentBackend backend = new PaymentBackend(Path.of(System.getProperty("standin.catalogue", "stubs/catalogue.json")));
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The test's own call: the payment of this order went through. Returns its purchase token. */
    public synchronized String markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        order.paid = true;
        order.purchaseTime = System.currentTimeMillis();
        order.purchaseToken = UUID.randomUUID().toString();
        nowbux.merge(order.userId, order.nowbuxAmount, Long::sum);
        return order.purchaseToken;
    }

    /** The test's own call: the payment of this order failed. */
    public synchronized void markFailed(String orderNo) {
        orders.get(orderNo).failed = true;
    }

    /** The test's own call: the backend offers no pay method any more. */
    public synchronized void clearPayMethods() {
        catalogue.add("payMethods", new JsonArray());
    }

    /** The test's own call: the balance a player holds, which the balance pay method takes from. */
    public synchronized void setBalance(String sessionToken, double amount) {
        balances.put(sessions.get(sessionToken).userId, amount);
    }

    /** The test's own call: the nowBux a player holds. */
    public synchronized void setNowbux(String sessionToken, long amount) {
        nowbux.put(sessions.get(sessionToken).userId, amount);
    }

    public synchronized long nowbuxOf(String sessionToken) {
        return nowbux.getOrDefault(sessions.get(sessionToken).userId, 0L);
    }

    /** The test's own call: an order as a created one would be, for the player of this session. */
    public synchronized String createOrder(String sessionToken, String productId, String developerPayload) {
        Session session = sessions.get(sessionToken);
        Order order = new Order();
        order.orderNo = "ord" + (orders.size() + 1) + UUID.randomUUID().toString().substring(0, 8);
        order.appId = session.appId;
        order.userId = session.userId;
        order.productId = productId;
        order.developerPayload = developerPayload;
        orders.put(order.orderNo, order);
        return order.orderNo;
    }

    /** The test's own call, as the sign-in page: a user signed in and got this code. */
    public synchronized String issueAuthCode(String email) {
        String code = UUID.randomUUID().toString();
        authCodes.put(code, email);
        return code;
    }

    /** The test's own call: a user signed in and their device holds these access and refresh tokens. */
    public synchronized String[] signIn(String email) {
        JsonObject tokens = tokensFor(email);
        return new String[] {tokens.get("token").getAsString(), tokens.get("refresh_token").getAsString()};
    }

    /** The test's own call: time passed and this access token expired. */
    public synchronized void expire(String accessToken) {
        expired.add(accessToken);
    }

    /** The test's own call: the service at this path is down for its next requests. */
    public synchronized void down(String path, int requests) {
        outages.put(path, requests);
    }

    public static void main(String[] args) throws Exception {
        PaymentBackend backend = start();
        System.out.println("Payment backend stand-in on " + backend.url());
        Thread.currentThread().join();
    }

    // ---- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/logos/")) {
            send(exchange, "image/png", Files.readAllBytes(Path.of(System.getProperty("standin.catalogue", "stubs/catalogue.json"))
                    .resolveSibling("logo.png")));
            return;
        }
        // the store: its page, the CDN's address of a game's APK, and the APK
        if (path.startsWith("/pay/")) { // a payment provider's page for an order
            send(exchange, "text/html", ("<html><body>Pay " + path.substring(5) + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/braintree/")) {
            braintree(exchange, path.substring("/braintree".length()));
            return;
        }
        if (path.equals("/bluestacksStore")) {
            send(exchange, "text/html", "<html><body>Store</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/app_player/apk_cdn_url")) {
            exchange.getResponseHeaders().add("Location", url() + "/apk/"
                    + query(exchange.getRequestURI().getRawQuery()).get("cdn_app_package_name") + ".apk");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (path.startsWith("/apk/")) {
            java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
            // The archive holds a single AndroidManifest.xml whose bytes are just the requested
            // path as text, unlike a real APK, whose manifest is compiled binary XML and which
            // also carries the app's code and resources.
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
                zip.write(path.substring(5).getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, "application/vnd.android.package-archive", apk.toByteArray());
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer;
        try {
            synchronized (this) {
                answer = answer(path, exchange, body);
            }
        } catch (RuntimeException e) {
            answer = fail(1000, "stand-in: " + e);
        }
        reply(exchange, answer);
    }

    private void braintree(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String location;
        synchronized (this) {
            location = path.equals("/checkout") ? gateway.approve(query.get("token")) : null;
        }
        if (location != null) {
            exchange.getResponseHeaders().add("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String fingerprint = query.getOrDefault("authorizationFingerprint", json.has("authorizationFingerprint")
                ? json.get("authorizationFingerprint").getAsString()
                : json.has("authorization_fingerprint") ? json.get("authorization_fingerprint").getAsString() : "");
        JsonObject answer;
        synchronized (this) {
            answer = gateway.answer(path, fingerprint, json);
        }
        reply(exchange, answer);
    }

    /** The answer as JSON, with the status it names (200 else), or 404 for a path not served. */
    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int status = answer.has("_status") ? answer.remove("_status").getAsInt() : 200;
        send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, HttpExchange exchange, String body) {
        int outage = outages.getOrDefault(path, 0);
        if (outage > 0) {
            outages.put(path, outage - 1);
            // the game backend refuses in its own form; the accounts and event services with a 503
            return path.startsWith("/v") ? fail(1000, "down") : accountsError(503, "UNAVAILABLE", "down");
        }
        switch (path) {
            case "/recordEvent":
            case "/recordDAUEvents":
            case "/int-api/now/v1/accountStatus":
            case "/recordStoreEvents":
            case "/bluestacks-mobile/app-stats": {
                JsonObject event = JsonParser.parseString(body).getAsJsonObject();
                event.addProperty("path", path);
                events.add(event);
                JsonObject ok = new JsonObject();
                ok.addProperty("success", true);
                return ok;
            }
            case "/app_player/nowbux/app_offer_check":
                return offerCheck(query(exchange.getRequestURI().getRawQuery()));
            case "/notify/reg-tokens":
                return registerPushToken(bearer(exchange), JsonParser.parseString(body).getAsJsonObject());
            case "/accounts/oauth2/v1/token":
                return token(JsonParser.parseString(body).getAsJsonObject());
            case "/accounts/users/v1/userinfo":
                return userInfo(bearer(exchange));
            case "/accounts/oauth2/v1/auth":
                return auth(bearer(exchange), JsonParser.parseString(body).getAsJsonObject());
            default:
        }
        Map<String, String> form = form(body);
        switch (path) {
            case "/v1/oauth2/getClientId":
                return getClientId(form);
            case "/v1/oauth2/silenceCallback":
                return silenceCallback(form);
            case "/v1/oauthLogin":
                return oauthLogin(form, exchange);
            case "/v2/registerRoute":
                return registerRoute(form);
            default:
        }
        // the rest is signed
        Session session = form.containsKey("token") ? sessions.get(form.get("token")) : null;
        if (!signatureValid(form, session)) {
            return fail(SIGNATURE_ERROR, "signature error");
        }
        JsonObject app = apps.get(form.get("appId"));
        switch (path) {
            case "/v1/app/info": {
                app = apps.get(form.get("id"));
                if (app == null) return fail(UNKNOWN_APP, "app not found");
                JsonObject info = new JsonObject();
                info.addProperty("nowbuxEnabled", app.get("nowbuxEnabled").getAsInt());
                return ok(wrap(info), null);
            }
            case "/v2/goods/getAppSkuDetails":
                return skuDetails(app, form);
            case "/v2/payment/payTypeList": {
                JsonArray methods = catalogue.getAsJsonArray("payMethods").deepCopy();
                for (JsonElement m : methods) {
                    m.getAsJsonObject().addProperty("logo", url() + m.getAsJsonObject().get("logo").getAsString());
                }
                return ok(wrap(methods), null);
            }
            case "/v2/order/beforeCreateShowData":
                return beforeCreate(app, form.get("productId"));
            case "/v2/recordLoginBehavior":
                return sessions.containsKey(form.get("token")) ? ok(new JsonObject(), null) : fail(NOT_SIGNED_IN, "not signed in");
            default:
        }
        if (session == null) {
            return fail(NOT_SIGNED_IN, "not signed in");
        }
        switch (path) {
            case "/v1/token/userRefreshToken":
                return refreshToken(form, session);
            case "/v2/order/create":
                return createOrder(session, form, 0);
            case "/v2/nowbux/createNowbuxOrder":
                // the nowBux that the screen asks for: the discounted difference where the app sends one
                return createOrder(session, form, form.containsKey("discountedAmountToBuy")
                        ? (long) Double.parseDouble(form.get("discountedAmountToBuy")) : Long.parseLong(form.getOrDefault("amountToBuy", "0")));
            case "/v1/order/query":
            case "/v1/orderRecharge/query":
                return payStatus(session, form.get("orderNo"));
            case "/v1/pay/execPay":
            case "/v1/pay/execPaySupplement":
                return execPay(session, form, path.endsWith("Supplement"));
            case "/v1/order/formatOrderData":
                return form.get("orderNo") != null && orders.containsKey(form.get("orderNo"))
                        ? ok(orderData(orders.get(form.get("orderNo"))), null) : fail(1000, "order not found");
            case "/v2/order/nowbux/paymentDetails":
                return paymentDetails(session, form.get("productId"));
            case "/v2/order/purchaseWithNowbux":
                return purchaseWithNowbux(session, form);
            case "/v2/order/getRewardsOnPaymentSucces":
                return rewards(session, form.get("order_no"));
            case "/v2/order/claimNowbux":
                return claim(session, form.get("order_no"));
            case "/v1/getPurchases":
                return purchases(session, form.get("type"));
            case "/v1/order/consumePurchase":
                return consume(session, form.get("purchaseToken"));
            case "/v2/order/acknowledgePurchase":
                return acknowledge(session, form.get("purchaseToken"));
            default:
                return null;
        }
    }

    // ---- accounts service

    private JsonObject token(JsonObject request) {
        String grant = request.has("grant_type") ? request.get("grant_type").getAsString() : "";
        String email = null;
        if (grant.equals("code") && request.has("code")) {
            email = authCodes.remove(request.get("code").getAsString());
        } else if (grant.equals("refresh_token") && request.has("refresh_token")) {
            email = refreshTokens.get(request.get("refresh_token").getAsString());
        }
        if (email == null) return accountsError(400, "INVALID_TOKEN", "unknown or used code or refresh token");
        return tokensFor(email);
    }

    private JsonObject tokensFor(String email) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accountAccessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("token", access);
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("id_token", md5("id|" + email));
        return answer;
    }

    private String account(String accessToken) {
        return expired.contains(accessToken) ? null : accountAccessTokens.get(accessToken);
    }

    private JsonObject accountsRefusal(String accessToken) {
        if (expired.contains(accessToken)) return accountsError(401, "EXPIRED_TOKEN", "access token expired");
        if (accessToken == null) return accountsError(401, "INVALID_AUTHORIZATION", "no bearer token");
        return accountsError(401, "INVALID_TOKEN", "unknown access token");
    }

    private JsonObject userInfo(String accessToken) {
        String email = account(accessToken);
        if (email == null) return accountsRefusal(accessToken);
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("userId", "acc-" + md5(email).substring(0, 12));
        user.addProperty("name", email.substring(0, email.indexOf('@')));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("userData", user);
        return answer;
    }

    /** A game's tokens for the signed-in user, of the kinds the response_type asks for. */
    private JsonObject auth(String accessToken, JsonObject request) {
        String email = account(accessToken);
        if (email == null) return accountsRefusal(accessToken);
        String types = request.has("response_type") ? request.get("response_type").getAsString() : "";
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        for (String type : types.split(" ")) {
            String value = UUID.randomUUID().toString();
            if (type.equals("token")) accessTokens.put(value, email);
            if (type.equals("code")) authCodes.put(value, email);
            if (!type.isEmpty()) answer.addProperty(type, type.equals("id_token") ? md5("id|" + email) : value);
        }
        return answer;
    }

    /** the push tokens of the devices, with the signed-in user each belongs to ("" for none) */
    public final Map<String, String> pushTokens = Collections.synchronizedMap(new LinkedHashMap<>());

    /** A device's FCM token for the offers service's pushes: a signed-in user's must be theirs. */
    private JsonObject registerPushToken(String accessToken, JsonObject request) {
        String email = accessToken == null || accessToken.isEmpty() ? "" : account(accessToken);
        if (email == null) return accountsRefusal(accessToken);
        pushTokens.put(request.get("fcm_token").getAsString(), email);
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        return ok;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    static JsonObject accountsError(int status, String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        answer.addProperty("_status", status);
        return answer;
    }

    // ---- game sign-in

    private JsonObject getClientId(Map<String, String> form) {
        JsonElement clientId = catalogue.getAsJsonObject("clientIds").get(form.get("id"));
        if (clientId == null) return fail(1000, "unknown client");
        JsonObject data = new JsonObject();
        data.add("clientId", clientId);
        return ok(data, null);
    }

    /** Checks the tokens: the accounts service's for an account, the game's own for a guest. */
    private JsonObject silenceCallback(Map<String, String> form) {
        String userId;
        String email;
        String name;
        if ("14".equals(form.get("oauthId"))) {
            String expected = md5("14" + form.get("appId") + form.get("inGameId"));
            if (!expected.equals(form.get("access_token"))) return fail(1000, "invalid guest token");
            userId = "guest-" + md5(form.get("appId") + "|" + form.get("inGameId")).substring(0, 12);
            email = "";
            name = "Guest";
        } else {
            String account = accessTokens.get(form.get("access_token"));
            if (account == null) return fail(1000, "invalid access token");
            userId = "user-" + md5(account).substring(0, 12);
            email = account;
            name = account.substring(0, account.indexOf('@'));
        }
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("id", userId);
        userInfo.addProperty("user_email", email);
        userInfo.addProperty("name", name);
        userInfo.addProperty("countryCode", form.get("countryCode"));
        userInfo.addProperty("countryRegionCode", "");
        userInfo.addProperty("postalCode", "");
        userInfo.addProperty("city", "");
        JsonObject data = new JsonObject();
        data.add("userInfo", userInfo);
        return ok(data, null);
    }

    /** The game comes in the X-Location header, which the app sends with this call. */
    private JsonObject oauthLogin(Map<String, String> form, HttpExchange exchange) {
        JsonObject callbackData = JsonParser.parseString(form.get("callbackData")).getAsJsonObject();
        String userId = callbackData.getAsJsonObject("userInfo").get("id").getAsString();
        JsonObject data = new JsonObject();
        data.add("callbackData", callbackData);
        if (!players.containsKey(userId)) {
            data.addProperty("userExist", "0");
            return ok(data, null);
        }
        data.addProperty("userExist", "1");
        String appId = JsonParser.parseString(exchange.getRequestHeaders().getFirst("X-Location")).getAsJsonObject().get("appId").getAsString();
        data.add("loginRequest", newSession(userId, appId));
        return ok(data, null);
    }

    private JsonObject registerRoute(Map<String, String> form) {
        String userId = form.get("oauthUserId");
        if (userId == null || userId.equals("null")) return fail(1000, "no user");
        players.putIfAbsent(userId, UUID.randomUUID().toString());
        return ok(newSession(userId, form.get("appId")), null);
    }

    private JsonObject newSession(String userId, String appId) {
        Session session = new Session();
        session.userId = userId;
        session.appId = appId;
        session.loginToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        JsonObject userData = new JsonObject();
        userData.addProperty("loginToken", session.loginToken);
        userData.addProperty("guid", players.get(userId));
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        login.addProperty("refreshToken", session.refreshToken);
        login.addProperty("tokenRefreshTime", 3600);
        login.add("userData", userData);
        return login;
    }

    private JsonObject refreshToken(Map<String, String> form, Session session) {
        if (!session.refreshToken.equals(form.get("refreshToken"))) return fail(NOT_SIGNED_IN, "bad refresh token");
        sessions.values().remove(session);
        session.refreshToken = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("refreshToken", session.refreshToken);
        return ok(data, null);
    }

    /** md5(value|value|...|loginToken), the values in key order, as NGGRequest signs. */
    private boolean signatureValid(Map<String, String> form, Session session) {
        String signature = form.get("signature");
        if (signature == null) return false;
        StringBuilder values = new StringBuilder();
        new TreeMap<>(form).forEach((k, v) -> {
            if (!k.equals("signature")) values.append(v).append('|');
        });
        List<String> loginTokens = new ArrayList<>();
        if (session != null) {
            loginTokens.add(session.loginToken);
        } else {
            // a request sent without its session token may be signed by any game that signed in
            loginTokens.add("null");
            for (Session s : sessions.values()) loginTokens.add(s.loginToken);
        }
        for (String loginToken : loginTokens) {
            if (md5(values + loginToken).equals(signature)) return true;
        }
        return false;
    }

    // ---- catalogue and purchases

    private JsonObject offerCheck(Map<String, String> query) {
        for (JsonObject app : apps.values()) {
            if (app.get("packageName").getAsString().equals(query.get("app_package")) && app.has("offer")) {
                return app.getAsJsonObject("offer");
            }
        }
        return new JsonObject();
    }

    private JsonObject skuDetails(JsonObject app, Map<String, String> form) {
        if (app == null) return fail(UNKNOWN_APP, "app not found");
        JsonArray skus = app.getAsJsonArray("skus");
        JsonArray answer = new JsonArray();
        String bundle = form.get("skusBundle");
        if (bundle == null) {
            answer = skus;
        } else {
            for (JsonElement wanted : JsonParser.parseString(bundle).getAsJsonObject().getAsJsonArray("ITEM_ID_LIST")) {
                JsonObject sku = sku(app, wanted.getAsString());
                if (sku == null) return fail(UNKNOWN_SKU, "sku not found: " + wanted.getAsString());
                answer.add(sku);
            }
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("appName", app.get("name").getAsString());
        extra.addProperty("appIcon", app.get("icon").getAsString());
        return ok(wrap(answer), extra);
    }

    static JsonObject sku(JsonObject app, String productId) {
        for (JsonElement sku : app.getAsJsonArray("skus")) {
            if (sku.getAsJsonObject().get("productId").getAsString().equals(productId)) return sku.getAsJsonObject();
        }
        return null;
    }

    /** What the purchase screen shows before the order: the price, and the offers that apply. */
    private JsonObject beforeCreate(JsonObject app, String productId) {
        if (app == null) return fail(UNKNOWN_APP, "app not found");
        JsonObject sku = sku(app, productId);
        if (sku == null) return fail(UNKNOWN_SKU, "sku not found: " + productId);
        JsonObject info = new JsonObject();
        info.addProperty("name", sku.get("title").getAsString());
        info.addProperty("price", amount(sku));
        info.addProperty("symbol", symbol(sku));
        JsonObject data = new JsonObject();
        data.add("appSkuInfo", wrap(info));
        JsonArray offers = new JsonArray();
        if (app.has("offers")) {
            for (JsonElement e : app.getAsJsonArray("offers")) {
                JsonObject offer = e.getAsJsonObject().deepCopy();
                double percent = offer.has("discountPercentage") ? offer.get("discountPercentage").getAsDouble() : 0;
                offer.addProperty("discountedPrice", discountedPrice(sku, percent));
                offers.add(offer);
            }
        }
        data.add("offerDetails", offers);
        return ok(data, null);
    }

    /** The symbol of the SKU's currency ("$", "€"). */
    static String symbol(JsonObject sku) {
        return java.util.Currency.getInstance(sku.get("price_currency_code").getAsString()).getSymbol(java.util.Locale.US);
    }

    /**
     * A new order, unpaid: for the SKU, or for nowBux to top up with (100 to the dollar). The
     * balance pay method pays it at once when the player's balance covers it; any other method
     * leaves it to the payment page.
     */
    private JsonObject createOrder(Session session, Map<String, String> form, long topUp) {
        JsonObject app = apps.get(session.appId);
        JsonObject sku = sku(app, form.get("productId"));
        if (sku == null) return fail(UNKNOWN_SKU, "sku not found: " + form.get("productId"));
        JsonObject method = null;
        for (JsonElement m : catalogue.getAsJsonArray("payMethods")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(form.get("payType"))) method = m.getAsJsonObject();
        }
        if (method == null) return fail(1000, "unknown pay method");
        double price = topUp > 0 ? topUp / 100.0 : Double.parseDouble(amount(sku));
        JsonObject offer = offer(app, form.get("offerId"));
        if (topUp == 0 && offer != null) {
            price = price * (100 - offer.get("discountPercentage").getAsDouble()) / 100;
        }
        Order order = newOrder(topUp > 0 ? "nb" : "ord", session, sku, form);
        order.nowbuxAmount = topUp;
        order.amount = String.format(java.util.Locale.ROOT, "%.2f", price);
        order.currency = sku.get("price_currency_code").getAsString();
        boolean payClient = method.get("isPayClient").getAsBoolean();
        String payType = method.get("payType").getAsString();
        payClient = payClient && payType.equals("balance");
        if (payClient) {
            double balance = balances.getOrDefault(session.userId, 0.0);
            if (balance < price) return fail(5010, "balance too low");
            balances.put(session.userId, balance - price);
        }
        orders.put(order.orderNo, order);
        if (payClient) markPaid(order.orderNo);
        JsonObject payData = new JsonObject();
        payData.addProperty("isPullPay", payClient ? 0 : 1);
        payData.addProperty("isPay", payClient ? 1 : 0);
        if (method.get("isPayClient").getAsBoolean() && !payClient) {
            payData.add("result", providerStep(payType, order.orderNo));
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.orderNo);
        data.addProperty("currency", order.currency);
        data.addProperty("realAmount", order.amount);
        data.addProperty("realAmountMicros", Math.round(price * 1_000_000));
        data.add("payData", payData);
        data.add("orderData", orderData(order));
        return ok(data, null);
    }

    /** What the app does next with a provider's pay method: its page, or the drop-in's methods. */
    private JsonObject providerStep(String payType, String orderNo) {
        JsonObject result = new JsonObject();
        if (payType.equals("adyen")) {
            JsonObject card = new JsonObject();
            card.addProperty("type", "scheme");
            card.addProperty("name", "Credit Card");
            JsonArray methods = new JsonArray();
            methods.add(card);
            result.add("paymentMethods", methods);
        } else if (payType.startsWith("braintree")) {
            result.addProperty("token", gateway.clientToken());
        } else {
            result.addProperty("redirectUrl", URLEncoder.encode(url() + "/pay/" + orderNo, StandardCharsets.UTF_8));
        }
        return result;
    }

    /** "1" once the order is paid. */
    private JsonObject payStatus(Session session, String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null || !order.userId.equals(session.userId)) return fail(1000, "order not found");
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", orderNo);
        data.addProperty("payStatus", order.paid ? "1" : "0");
        return ok(data, null);
    }

    /** the orders whose provider asks the shopper for one more step (a 3-D Secure page, say) */
    private final java.util.Set<String> stepsAsked = new java.util.HashSet<>();

    /** The test's own call: the card's bank asks for one more step before it pays this order. */
    public synchronized void askStep(String orderNo) {
        stepsAsked.add(orderNo);
    }

    /**
     * The provider's answer to the shopper's payment details (the drop-in's through
     * BSDropInService): one more step while one is asked, else authorised once the order is paid
     * and refused until then.
     */
    private JsonObject execPay(Session session, Map<String, String> form, boolean supplement) {
        Order order = orders.get(form.get("orderNo"));
        if (order == null || !order.userId.equals(session.userId)) return fail(1000, "order not found");
        String extraData = form.getOrDefault("extraData", "");
        if (extraData.startsWith("{") && !gateway.redeem(JsonParser.parseString(extraData).getAsJsonObject().get("nonce").getAsString())) {
            return fail(1000, "payment method nonce not found");
        }
        JsonObject action = new JsonObject();
        if (!supplement && stepsAsked.remove(order.orderNo)) {
            action.addProperty("type", "redirect");
            action.addProperty("paymentMethodType", "scheme");
            action.addProperty("method", "GET");
            action.addProperty("url", url() + "/pay/" + order.orderNo);
        }
        JsonObject payData = new JsonObject();
        payData.add("action", action);
        payData.addProperty("resultCode", order.paid ? "Authorised" : "Refused");
        JsonObject data = new JsonObject();
        data.add("payData", payData);
        JsonObject answer = ok(data, null);
        if (action.size() == 0 && !order.paid) answer.addProperty("success", false);
        return answer;
    }

    /** The item's price in nowBux against the player's nowBux, with the offers in nowBux too. */
    private JsonObject paymentDetails(Session session, String productId) {
        JsonObject app = apps.get(session.appId);
        JsonObject sku = sku(app, productId);
        if (sku == null) return fail(UNKNOWN_SKU, "sku not found: " + productId);
        long price = sku.get("nowbux_price").getAsLong();
        long balance = nowbux.getOrDefault(session.userId, 0L);
        JsonObject data = new JsonObject();
        data.addProperty("productId", productId);
        data.addProperty("title", sku.get("title").getAsString());
        data.addProperty("description", sku.get("description").getAsString());
        data.addProperty("icon", sku.get("icon").getAsString());
        data.addProperty("symbol", symbol(sku));
        data.addProperty("price", amount(sku));
        data.addProperty("priceCurrencyCode", sku.get("price_currency_code").getAsString());
        data.addProperty("nowbuxPrice", String.valueOf(price));
        data.addProperty("currentNowbuxBalance", String.valueOf(balance));
        data.addProperty("currentNowbuxBalanceLocalCurrency", dollars(balance));
        data.addProperty("nowbuxDiff", String.valueOf(Math.max(0, price - balance)));
        data.addProperty("nowbuxDiffLocalPrice", dollars(Math.max(0, price - balance)));
        data.addProperty("isTestOrder", false);
        JsonArray offers = new JsonArray();
        for (JsonElement e : app.has("offers") ? app.getAsJsonArray("offers") : new JsonArray()) {
            JsonObject offer = e.getAsJsonObject().deepCopy();
            long discounted = discountedNowbux(price, offer);
            offer.addProperty("discountedPrice", discountedPrice(sku, offer.get("discountPercentage").getAsDouble()));
            offer.addProperty("discountedNowbuxPrice", (double) discounted);
            offer.addProperty("discountedNowbuxDiff", (double) Math.max(0, discounted - balance));
            offer.addProperty("discountedNowbuxDiffLocalPrice", dollars(Math.max(0, discounted - balance)));
            offers.add(offer);
        }
        data.add("offerDetails", offers);
        JsonObject answer = ok(data, null);
        return answer;
    }

    /** The app's offer with this id, or null. */
    private static JsonObject offer(JsonObject app, String offerId) {
        for (JsonElement o : app.has("offers") ? app.getAsJsonArray("offers") : new JsonArray()) {
            if (o.getAsJsonObject().get("offerId").getAsString().equals(offerId)) return o.getAsJsonObject();
        }
        return null;
    }

    /** The nowBux less the offer's percentage. */
    static long discountedNowbux(long nowbux, JsonObject offer) {
        return nowbux * (100 - offer.get("discountPercentage").getAsLong()) / 100;
    }

    static String dollars(long nowbuxAmount) {
        return String.format(java.util.Locale.ROOT, "%.2f", nowbuxAmount / 100.0);
    }

    private JsonObject purchaseWithNowbux(Session session, Map<String, String> form) {
        JsonObject app = apps.get(session.appId);
        JsonObject sku = sku(app, form.get("productId"));
        if (sku == null) return fail(UNKNOWN_SKU, "sku not found: " + form.get("productId"));
        long cost = sku.get("nowbux_price").getAsLong();
        JsonObject offer = offer(app, form.get("offerId"));
        if (offer != null) {
            cost = discountedNowbux(cost, offer);
        }
        long balance = nowbux.getOrDefault(session.userId, 0L);
        if (balance < cost) return fail(5010, "not enough nowBux");
        nowbux.put(session.userId, balance - cost);
        Order order = newOrder("ord", session, sku, form);
        order.amount = String.valueOf(cost);
        order.currency = "nowBux";
        orders.put(order.orderNo, order);
        markPaid(order.orderNo);
        JsonObject data = orderData(order);
        data.addProperty("orderNo", order.orderNo);
        data.addProperty("currency", order.currency);
        data.addProperty("realAmount", order.amount);
        data.addProperty("nowbuxBalance", balance - cost);
        return ok(data, null);
    }

    /** After a paid order: the app's cashback in nowBux, and a surprise gift to claim. */
    private JsonObject rewards(Session session, String orderNo) {
        Order order = orders.get(orderNo);
        JsonArray rewards = new JsonArray();
        JsonObject app = apps.get(session.appId);
        if (order != null && order.paid && app.has("rewards")) {
            JsonObject config = app.getAsJsonObject("rewards");
            long cents = Math.round(Double.parseDouble(amount(sku(app, order.productId))) * 100);
            JsonObject cashback = new JsonObject();
            cashback.addProperty("reward_type", "nowbux_cashback");
            cashback.addProperty("amount", String.valueOf(cents * config.get("cashbackPercent").getAsLong() / 100));
            rewards.add(cashback);
            JsonObject gift = new JsonObject();
            gift.addProperty("reward_type", "surprise_gift");
            gift.addProperty("amount", "?");
            rewards.add(gift);
        }
        return ok(rewards, null);
    }

    private JsonObject claim(Session session, String orderNo) {
        JsonObject app = apps.get(session.appId);
        Order order = orders.get(orderNo);
        if (order == null || !order.paid || !app.has("rewards")) return fail(1000, "nothing to claim");
        JsonObject data = new JsonObject();
        data.addProperty("claimed", claimed.add(orderNo));
        long bonus = app.getAsJsonObject("rewards").get("surpriseGift").getAsLong();
        if (data.get("claimed").getAsBoolean()) {
            nowbux.merge(session.userId, bonus, Long::sum);
        }
        data.addProperty("claimedNowbuxBonus", String.valueOf(bonus));
        data.addProperty("claimMessage", "You got " + bonus + " nowBux");
        return ok(data, null);
    }

    /** An order of this player for the SKU, with the developer payload as the form sends it. */
    private Order newOrder(String prefix, Session session, JsonObject sku, Map<String, String> form) {
        Order order = new Order();
        order.orderNo = prefix + (orders.size() + 1) + UUID.randomUUID().toString().substring(0, 8);
        order.appId = session.appId;
        order.userId = session.userId;
        order.productId = sku.get("productId").getAsString();
        String payload = form.getOrDefault("developerPayload", "");
        order.developerPayload = "true".equals(form.get("isDevPayloadBase64Encoded"))
                ? new String(java.util.Base64.getUrlDecoder().decode(payload.trim()), StandardCharsets.UTF_8) : payload;
        return order;
    }

    /** An order's state as the game gets it: status 1 paid, 2 failed, 0 waiting. */
    JsonObject orderData(Order order) {
        JsonObject purchase = purchaseData(order);
        if (order.nowbuxAmount > 0) { // a top-up buys nowBux, not the item: only the order's state, signed by nothing
            for (String item : new String[] {"packageName", "productId", "purchaseToken", "developerPayload", "isAcknowledged"}) {
                purchase.remove(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("RESPONSE_CODE", 0);
        data.add("INAPP_PURCHASE_DATA", purchase);
        data.addProperty("INAPP_DATA_SIGNATURE", order.paid && order.nowbuxAmount == 0 ? sign(purchase.toString()) : "");
        data.addProperty("INAPP_PURCHASE_STATUS", order.paid ? "1" : order.failed ? "2" : "0");
        return data;
    }

    /** The SKU's price less the offer's percentage. */
    static String discountedPrice(JsonObject sku, double percent) {
        return String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(amount(sku)) * (100 - percent) / 100);
    }

    static String amount(JsonObject sku) {
        return String.format(java.util.Locale.ROOT, "%.2f", sku.get("price_amount_micros").getAsLong() / 1_000_000.0);
    }

    private JsonObject purchases(Session session, String type) {
        JsonArray data = new JsonArray();
        JsonArray signatures = new JsonArray();
        JsonArray items = new JsonArray();
        for (Order order : orders.values()) {
            JsonObject sku = sku(apps.get(order.appId), order.productId);
            if (!order.paid || order.consumed || order.nowbuxAmount > 0 || !order.userId.equals(session.userId) || !order.appId.equals(session.appId)
                    || (type != null && !type.equals(sku.get("type").getAsString()))) {
                continue;
            }
            JsonObject purchase = purchaseData(order);
            data.add(purchase);
            signatures.add(sign(purchase.toString()));
            items.add(order.productId);
        }
        JsonObject answer = new JsonObject();
        answer.add("INAPP_PURCHASE_DATA_LIST", data);
        answer.add("INAPP_DATA_SIGNATURE_LIST", signatures);
        answer.add("INAPP_PURCHASE_ITEM_LIST", items);
        return ok(answer, null);
    }

    JsonObject purchaseData(Order order) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("orderId", order.orderNo);
        purchase.addProperty("packageName", apps.get(order.appId).get("packageName").getAsString());
        purchase.addProperty("productId", order.productId);
        purchase.addProperty("purchaseTime", order.paid ? order.purchaseTime : 0);
        purchase.addProperty("purchaseState", order.paid ? 0 : 2);
        purchase.addProperty("purchaseToken", order.purchaseToken);
        purchase.addProperty("developerPayload", order.developerPayload);
        purchase.addProperty("isAcknowledged", order.acknowledged);
        return purchase;
    }

    private Order ownedPurchase(Session session, String purchaseToken) {
        for (Order order : orders.values()) {
            if (order.paid && order.purchaseToken.equals(purchaseToken) && order.userId.equals(session.userId)) return order;
        }
        return null;
    }

    private JsonObject consume(Session session, String purchaseToken) {
        Order order = ownedPurchase(session, purchaseToken);
        if (order == null) return fail(BAD_PURCHASE_TOKEN, "purchase token not found");
        if (order.consumed) return fail(ALREADY_CONSUMED, "already consumed");
        order.consumed = true;
        return ok(new JsonObject(), null);
    }

    private JsonObject acknowledge(Session session, String purchaseToken) {
        Order order = ownedPurchase(session, purchaseToken);
        if (order == null) return fail(BAD_PURCHASE_TOKEN, "purchase token not found");
        if (order.acknowledged) return fail(ALREADY_ACKNOWLEDGED, "already acknowledged");
        order.acknowledged = true;
        return ok(new JsonObject(), null);
    }

    // ---- helpers

    static JsonObject ok(JsonElement data, JsonObject extra) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("code", 0);
        answer.addProperty("codeMsg", "success");
        answer.add("data", data);
        answer.add("extra", extra == null ? new JsonObject() : extra);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("code", code);
        answer.addProperty("codeMsg", message);
        answer.add("data", new JsonObject());
        answer.add("extra", new JsonObject());
        return answer;
    }

    static JsonObject wrap(JsonElement inner) {
        JsonObject data = new JsonObject();
        data.add("data", inner);
        return data;
    }

    /** The form as NGGRequest writes it: k=v joined by &, values not encoded. */
    static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty() || body.startsWith("{")) return form;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return form;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static String md5(String text) {
        return hash("MD5", text);
    }

    /** The backend's signature of a purchase. */
    static String sign(String purchaseJson) {
        return hash("SHA-256", "stand-in-key|" + purchaseJson);
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
