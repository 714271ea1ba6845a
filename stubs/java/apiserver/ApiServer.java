package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * REPLACEMENT for the loyalty API that the app's SDK talks to (that server cannot be had). A small
 * HTTP server on the JDK's com.sun.net.httpserver with in-memory state seeded from stubs/seed.json:
 * accounts with password check and tokens, Facebook sign-in accounts, the business card, balances
 * from check-ins, redemptions that spend points and issue a code with an expiry, reward and
 * notification read state, favourites, referral codes, scratch-match boards and results,
 * feedback, uploaded images and the seed's pictures (placeholders read at start from stubs/uploads/,
 * relative to the working directory). Paths are under /api/v1/ (the README lists them). The state is the
 * seed's JSON, changed in place ({@link #state()}).
 */
public class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] PRIVATE_USER_KEYS = {"password", "points", "earned", "redeemed", "rewards",
            "notifications", "redemptions", "checkins"};

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    /** The token of the request being handled (requests are handled one at a time). */
    private String currentToken;

    /** Thrown by a handler to answer with an error status and message. */
    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer(String host, int port, String seedJson) throws IOException {
        db = JsonParser.parseString(seedJson).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        for (String key : new String[]{"users", "usedReceipts", "games", "feedback"}) {
            if (!db.has(key)) {
                db.add(key, new JsonArray());
            }
        }
        db.add("tokens", new JsonObject());
        for (JsonElement e : db.getAsJsonArray("users")) {
            prepareUser(e.getAsJsonObject());
        }
        File[] pictures = new File("stubs/uploads").listFiles();
        for (File f : pictures != null ? pictures : new File[0]) {
            uploads.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
    }

    public static ApiServer start(String host, int port, String seedJson) {
        try {
            ApiServer server = new ApiServer(host, port, seedJson);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return http://host:port, without a trailing slash */
    public String baseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** @return the live state: card, users (with their rewards, notifications, redemptions...), games, feedback */
    public JsonObject state() {
        return db;
    }

    /** Start command: ApiServer [port [seed file [host]]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "stubs/seed.json")),
                StandardCharsets.UTF_8);
        ApiServer server = start(args.length > 2 ? args[2] : "127.0.0.1", port, seed);
        System.out.println("API replacement listening on " + server.baseUrl() + "/api/v1/");
    }

    // ---- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/v1/")) {
                throw new ApiError(404, "Not found.");
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String method = ex.getRequestMethod();
            String route = method + " " + path.substring("/api/v1".length());
            if (route.startsWith("GET /uploads/")) {
                byte[] image = uploads.get(path.substring(path.lastIndexOf('/') + 1));
                if (image == null) {
                    throw new ApiError(404, "No such image.");
                }
                send(ex, 200, "image/jpeg", image);
                return;
            }
            JsonObject user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
            answer = route(route, params, user, body, type);
            if (method.equals("POST") && !route.contains("sign_in") && !route.contains("facebook")
                    && !route.endsWith("/scratch/result")) {
                status = 201;
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            answer = error;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", "Server error: " + e);
            answer = error;
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String route, Map<String, String> p, JsonObject user, byte[] body, String type) {
        String[] parts = route.split("/");
        switch (route) {
            case "GET /cards":
                JsonArray cards = new JsonArray();
                cards.add(db.get("card"));
                return cards;
            case "POST /users/sign_in":
                return signIn(p);
            case "POST /users":
                return signUp(p);
            case "POST /users/facebook":
                return facebookSignIn(p);
        }
        if (user == null) {
            if (route.equals("POST /feedback")) {
                return feedback(p, null);
            }
            throw new ApiError(401, "Please sign in again.");
        }
        switch (route) {
            case "DELETE /users/sign_out":
                db.getAsJsonObject("tokens").remove(currentToken);
                return message("Signed out.");
            case "GET /users/me":
                return userView(user, currentToken, false);
            case "PUT /users/me":
                return updateUser(user, p);
            case "GET /balance":
                return balance(user);
            case "POST /checkins":
                return checkIn(user, p);
            case "GET /rewards":
                return rewards(user);
            case "GET /redemptions":
                return redemptions(user);
            case "POST /redemptions":
                return redeem(user, p);
            case "GET /history":
                return history(user);
            case "GET /notifications":
                return newestFirst(user.getAsJsonArray("notifications"));
            case "PUT /notifications/read":
                return markNotificationsRead(user, p);
            case "GET /games/scratch":
                return scratchBoard(user);
            case "POST /games/scratch/result":
                return scratchResult(user, p);
            case "POST /feedback":
                return feedback(p, user);
            case "POST /uploads":
                return upload(body, type);
        }
        if (route.startsWith("PUT /rewards/") && route.endsWith("/read")) {
            JsonObject reward = findById(user.getAsJsonArray("rewards"), parts[2]);
            if (reward == null) {
                throw new ApiError(404, "No such reward.");
            }
            if (reward.get("readAt").isJsonNull()) {
                reward.addProperty("readAt", now());
            }
            return reward.deepCopy();
        }
        throw new ApiError(404, "Not found.");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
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

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---- accounts and tokens

    private JsonObject authenticate(String header) {
        currentToken = null;
        if (header == null) {
            return null;
        }
        String token = header.trim();
        if (token.startsWith("Bearer ")) {
            token = token.substring(7).trim();
        } else if (token.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(token.substring(6).trim()), StandardCharsets.UTF_8);
            token = decoded.substring(decoded.indexOf(':') + 1);
        }
        JsonElement userId = db.getAsJsonObject("tokens").get(token);
        if (userId == null) {
            return null;
        }
        currentToken = token;
        return findUser("userId", userId.getAsString());
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Fills what a seeded or new account lacks: ids, counters, lists, the referral code, dates. */
    private void prepareUser(JsonObject u) {
        if (!u.has("userId")) {
            u.addProperty("userId", String.valueOf(nextId++));
        }
        double points = u.has("points") ? u.get("points").getAsDouble() : 0;
        u.addProperty("points", points);
        u.addProperty("earned", points);
        u.addProperty("redeemed", 0);
        for (String list : new String[]{"rewards", "notifications", "redemptions", "checkins"}) {
            if (!u.has(list)) {
                u.add(list, new JsonArray());
            }
        }
        for (JsonElement e : u.getAsJsonArray("rewards")) {
            prepareReward(e.getAsJsonObject());
        }
        for (JsonElement e : u.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            for (String key : new String[]{"readAt", "readVia"}) {
                if (!n.has(key)) {
                    n.add(key, JsonNull.INSTANCE);
                }
            }
            if (!n.has("createdAt")) {
                n.addProperty("createdAt", now());
            }
        }
        if (!u.has("referralCode")) {
            String first = u.has("firstName") ? u.get("firstName").getAsString().replaceAll("[^A-Za-z]", "") : "";
            u.addProperty("referralCode", (first.length() > 3 ? first.substring(0, 3) : first).toUpperCase()
                    + u.get("userId").getAsString());
        }
        if (!u.has("favouriteLocations")) {
            u.addProperty("favouriteLocations", "");
        }
    }

    /** Turns a seed reward's "expiresInDays" into its end date and its image path into a URL. */
    private JsonObject prepareReward(JsonObject r) {
        if (r.has("expiresInDays")) {
            r.addProperty("endDateTZ", Instant.now().plus(r.remove("expiresInDays").getAsLong(), ChronoUnit.DAYS)
                    .truncatedTo(ChronoUnit.SECONDS).toString());
        }
        r.addProperty("image", absolute(r.has("image") ? r.get("image").getAsString() : ""));
        if (!r.has("readAt")) {
            r.add("readAt", JsonNull.INSTANCE);
        }
        return r;
    }

    /** The account as the app sees it, with the tokens of the given sign-in. */
    private JsonObject userView(JsonObject u, String token, boolean newFacebookSignUp) {
        JsonObject view = u.deepCopy();
        for (String key : PRIVATE_USER_KEYS) {
            view.remove(key);
        }
        String userId = u.get("userId").getAsString();
        view.addProperty("accessToken", token);
        view.addProperty("authTokenWithoutEncoding", userId + ":" + token);
        view.addProperty("authToken", "Basic " + Base64.getEncoder()
                .encodeToString((userId + ":" + token).getBytes(StandardCharsets.UTF_8)));
        view.addProperty("newFacebookSignUp", newFacebookSignUp);
        return view;
    }

    private JsonObject signedIn(JsonObject u, boolean newFacebookSignUp) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        db.getAsJsonObject("tokens").addProperty(token.toString(), u.get("userId").getAsString());
        return userView(u, token.toString(), newFacebookSignUp);
    }

    private JsonObject signIn(Map<String, String> p) {
        JsonObject u = findUser("emailId", required(p, "email", "Please enter your email."));
        String password = p.get("password");
        if (u == null || !u.has("password") || password == null || !u.get("password").getAsString().equals(password)) {
            throw new ApiError(401, "Invalid email or password.");
        }
        return signedIn(u, false);
    }

    private JsonObject signUp(Map<String, String> p) {
        JsonObject u = new JsonObject();
        u.addProperty("firstName", required(p, "user[first_name]", "Please enter your first name."));
        u.addProperty("lastName", required(p, "user[last_name]", "Please enter your last name."));
        String email = checkEmail(required(p, "user[email]", "Please enter your email."), null);
        u.addProperty("emailId", email);
        String password = required(p, "user[password]", "Please enter a password.");
        if (password.length() < 6) {
            throw new ApiError(422, "Password is too short (minimum is 6 characters).");
        }
        u.addProperty("password", password);
        u.addProperty("phone", p.getOrDefault("user[phone]", ""));
        u.addProperty("birthday", p.getOrDefault("user[birthday]", ""));
        if (p.containsKey("user[card_number]")) {
            u.addProperty("cardNumber", p.get("user[card_number]"));
        }
        u.addProperty("galberiaUser", true);
        u.addProperty("wantsMenuNotifications", true);
        prepareUser(u);
        db.getAsJsonArray("users").add(u);
        return signedIn(u, false);
    }

    /** Signs in a Facebook profile; the first sign-in creates the account, or links an e-mail account. */
    private JsonObject facebookSignIn(Map<String, String> p) {
        String fbUserId = required(p, "fb_user_id", "Facebook sign-in failed.");
        JsonObject u = findUser("fbUserId", fbUserId);
        if (u != null) {
            return signedIn(u, false);
        }
        String email = p.getOrDefault("email", "");
        u = email.isEmpty() ? null : findUser("emailId", email);
        if (u != null) {
            u.addProperty("fbUserId", fbUserId);
            u.addProperty("upgradedFbUser", true);
            return signedIn(u, false);
        }
        u = new JsonObject();
        u.addProperty("fbUserId", fbUserId);
        u.addProperty("emailId", email);
        u.addProperty("firstName", p.getOrDefault("first_name", ""));
        u.addProperty("lastName", p.getOrDefault("last_name", ""));
        u.addProperty("galberiaUser", false);
        u.addProperty("wantsMenuNotifications", true);
        prepareUser(u);
        db.getAsJsonArray("users").add(u);
        return signedIn(u, true);
    }

    private JsonObject updateUser(JsonObject u, Map<String, String> p) {
        String[][] fields = {{"first_name", "firstName"}, {"last_name", "lastName"}, {"secondary_email", "secondaryEmail"},
                {"phone", "phone"}, {"birthday", "birthday"}, {"avatar_remote_url", "profileImageUrl"},
                {"favourite_locations", "favouriteLocations"}};
        if (p.containsKey("email")) {
            u.addProperty("emailId", checkEmail(p.get("email").trim(), u));
        }
        for (String[] field : fields) {
            if (p.containsKey(field[0])) {
                u.addProperty(field[1], p.get(field[0]));
            }
        }
        for (String[] flag : new String[][]{{"wants_menu_notifications", "wantsMenuNotifications"},
                {"marketing_email_subscription", "marketingEmailSubscription"},
                {"marketing_pn_subscription", "marketingPnSubscription"}}) {
            if (p.containsKey(flag[0])) {
                u.addProperty(flag[1], p.get(flag[0]).equals("true") || p.get(flag[0]).equals("1"));
            }
        }
        return userView(u, currentToken, false);
    }

    private String checkEmail(String email, JsonObject owner) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "Email is invalid.");
        }
        JsonObject other = findUser("emailId", email);
        if (other != null && other != owner) {
            throw new ApiError(422, "Email has already been taken.");
        }
        return email;
    }

    // ---- points: balance, check-ins, redemptions, history

    private JsonObject balance(JsonObject u) {
        JsonObject b = new JsonObject();
        b.addProperty("totalCredits", u.get("points").getAsDouble());
        b.addProperty("totalEarned", u.get("earned").getAsDouble());
        b.addProperty("totalRedeemed", u.get("redeemed").getAsDouble());
        b.addProperty("checkinCount", u.getAsJsonArray("checkins").size());
        // the home cards' counts: unread news, all offers, and offers not yet expired
        int unread = 0;
        int open = 0;
        for (JsonElement e : u.getAsJsonArray("notifications")) {
            unread += e.getAsJsonObject().get("readAt").isJsonNull() ? 1 : 0;
        }
        for (JsonElement e : u.getAsJsonArray("rewards")) {
            open += Instant.parse(e.getAsJsonObject().get("endDateTZ").getAsString()).isBefore(Instant.now()) ? 0 : 1;
        }
        b.addProperty("unreadNewsCount", unread);
        b.addProperty("allTimeOfferCount", u.getAsJsonArray("rewards").size());
        b.addProperty("rewardCount", open);
        return b;
    }

    private JsonObject checkIn(JsonObject u, Map<String, String> p) {
        JsonObject rules = db.getAsJsonObject("checkin");
        String barcode = p.getOrDefault("barcode", "").trim();
        if (!barcode.matches(rules.get("codePattern").getAsString())) {
            throw new ApiError(422, "This receipt code is not valid.");
        }
        for (JsonElement used : db.getAsJsonArray("usedReceipts")) {
            if (used.getAsString().equalsIgnoreCase(barcode)) {
                throw new ApiError(406, "This receipt has already been used.");
            }
        }
        db.getAsJsonArray("usedReceipts").add(barcode);
        double points = rules.get("points").getAsDouble();
        addPoints(u, points, "earned");
        JsonObject c = new JsonObject();
        c.addProperty("checkinId", nextId++);
        c.addProperty("barcode", barcode);
        c.addProperty("pointsEarned", points);
        c.addProperty("totalCredits", u.get("points").getAsDouble());
        c.addProperty("createdAt", now());
        c.addProperty("locationId", Integer.parseInt(p.getOrDefault("location_id", "0")));
        u.getAsJsonArray("checkins").add(c);
        return c;
    }

    private static void addPoints(JsonObject u, double points, String counter) {
        u.addProperty(counter, u.get(counter).getAsDouble() + points);
        u.addProperty("points", u.get("earned").getAsDouble() - u.get("redeemed").getAsDouble());
    }

    private JsonArray redemptions(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : newestFirst(u.getAsJsonArray("redemptions"))) {
            list.add(redemptionView(e.getAsJsonObject()));
        }
        return list;
    }

    /** The redemption as the app reads it; status and seconds left are worked out now. */
    private JsonObject redemptionView(JsonObject r) {
        JsonObject view = r.deepCopy();
        long left = Math.max(0, (Instant.parse(r.get("expiringOn").getAsString()).toEpochMilli()
                - System.currentTimeMillis()) / 1000);
        view.addProperty("codeStatus", left > 0 ? "redemption_redeemable" : "redemption_expired");
        view.addProperty("expiryTime", String.valueOf(left));
        return view;
    }

    private JsonObject redeem(JsonObject u, Map<String, String> p) {
        for (JsonElement e : u.getAsJsonArray("redemptions")) {
            if (redemptionView(e.getAsJsonObject()).get("codeStatus").getAsString().equals("redemption_redeemable")) {
                throw new ApiError(406, "You already have an active code. Use it before redeeming again.");
            }
        }
        JsonObject rules = db.getAsJsonObject("redemption");
        String name;
        double cost = 0;
        if (Boolean.parseBoolean(p.get("is_reward"))) {
            JsonObject reward = findById(u.getAsJsonArray("rewards"), p.getOrDefault("reward_id", ""));
            if (reward == null || Instant.parse(reward.get("endDateTZ").getAsString()).isBefore(Instant.now())) {
                throw new ApiError(404, "This reward is no longer available.");
            }
            u.getAsJsonArray("rewards").remove(reward);
            name = reward.get("name").getAsString();
        } else {
            JsonObject item = findById(db.getAsJsonObject("card").getAsJsonArray("redeemables"),
                    p.getOrDefault("redeemable_id", ""));
            if (item == null || (item.has("applicableAsLoyaltyRedemption")
                    && !item.get("applicableAsLoyaltyRedemption").getAsBoolean())) {
                throw new ApiError(404, "This reward level does not exist.");
            }
            cost = item.get("maxPoints").getAsDouble();
            if (u.get("points").getAsDouble() < cost) {
                throw new ApiError(422, "Not enough points.");
            }
            addPoints(u, cost, "redeemed");
            name = item.get("name").getAsString();
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("redemptionCode", String.format("%06d", random.nextInt(1000000)));
        r.addProperty("expiringOn", Instant.now().plus(rules.get("validMinutes").getAsLong(), ChronoUnit.MINUTES)
                .truncatedTo(ChronoUnit.SECONDS).toString());
        r.addProperty("redeemedRewardName", name);
        r.addProperty("redemptionMsg", rules.get("message").getAsString());
        r.addProperty("pointsSpent", cost);
        r.addProperty("createdAt", now());
        r.addProperty("locationId", Integer.parseInt(p.getOrDefault("location_id", "0")));
        u.getAsJsonArray("redemptions").add(r);
        return redemptionView(r);
    }

    private JsonArray history(JsonObject u) {
        List<JsonObject> entries = new ArrayList<JsonObject>();
        for (JsonElement e : u.getAsJsonArray("checkins")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject h = new JsonObject();
            h.addProperty("type", "checkin");
            h.addProperty("title", "Receipt " + c.get("barcode").getAsString());
            h.addProperty("points", c.get("pointsEarned").getAsDouble());
            h.add("createdAt", c.get("createdAt"));
            entries.add(h);
        }
        for (JsonElement e : u.getAsJsonArray("redemptions")) {
            JsonObject r = redemptionView(e.getAsJsonObject());
            JsonObject h = new JsonObject();
            h.addProperty("type", "redemption");
            h.add("title", r.get("redeemedRewardName"));
            h.addProperty("points", -r.get("pointsSpent").getAsDouble());
            h.add("createdAt", r.get("createdAt"));
            h.add("code", r.get("redemptionCode"));
            h.add("codeStatus", r.get("codeStatus"));
            entries.add(h);
        }
        JsonArray list = new JsonArray();
        entries.forEach(list::add);
        return newestFirst(list);
    }

    // ---- rewards, notifications, game, feedback, uploads

    private JsonArray rewards(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("rewards")) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        return list;
    }

    private JsonObject markNotificationsRead(JsonObject u, Map<String, String> p) {
        String ids = required(p, "ids", "No notifications given.");
        int updated = 0;
        for (String id : ids.split(",")) {
            JsonObject n = findById(u.getAsJsonArray("notifications"), id.trim());
            if (n != null && n.get("readAt").isJsonNull()) {
                n.addProperty("readAt", now());
                n.addProperty("readVia", p.getOrDefault("read_via", ""));
                updated++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("updated", updated);
        return answer;
    }

    /** Deals the user's unplayed board, or a fresh one from the seed layout. */
    private JsonObject scratchBoard(JsonObject u) {
        if (!db.getAsJsonObject("card").getAsJsonObject("settings").get("scratchMatchGameEnabled").getAsBoolean()) {
            throw new ApiError(404, "No game is available right now.");
        }
        JsonObject seedGame = db.getAsJsonObject("game");
        JsonObject board = null;
        for (JsonElement e : db.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("userId").getAsString().equals(u.get("userId").getAsString()) && !g.get("played").getAsBoolean()) {
                board = g;
            }
        }
        if (board == null) {
            board = new JsonObject();
            board.addProperty("uuid", java.util.UUID.randomUUID().toString());
            board.add("userId", u.get("userId"));
            board.addProperty("code", String.format("%04d", random.nextInt(10000)));
            board.add("layout", seedGame.get("layout"));
            board.addProperty("played", false);
            db.getAsJsonArray("games").add(board);
        }
        String code = board.get("code").getAsString();
        int n = code.length();
        JsonArray encoded = new JsonArray();
        JsonArray layout = board.getAsJsonArray("layout");
        for (int pos = 0; pos < layout.size() && pos < 8; pos++) {
            // The app subtracts one code digit walking backwards and one walking forwards.
            encoded.add(layout.get(pos).getAsInt() + Character.digit(code.charAt(n - 1 - pos % n), 10)
                    + Character.digit(code.charAt(pos % n), 10));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : seedGame.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("imageUrl", absolute(item.get("imageUrl").getAsString()));
            items.add(item);
        }
        JsonObject game = new JsonObject();
        game.add("uuid", board.get("uuid"));
        game.add("board", encoded);
        game.add("arrScratchItemsArray", items);
        JsonObject answer = new JsonObject();
        answer.add("game", game);
        answer.addProperty("boardCode", code);
        return answer;
    }

    private JsonObject scratchResult(JsonObject u, Map<String, String> p) {
        JsonObject board = null;
        for (JsonElement e : db.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("uuid").getAsString().equals(p.getOrDefault("uuid", ""))
                    && g.get("userId").getAsString().equals(u.get("userId").getAsString())) {
                board = g;
            }
        }
        if (board == null) {
            throw new ApiError(404, "No such game.");
        }
        if (board.get("played").getAsBoolean()) {
            throw new ApiError(406, "This game has already been played.");
        }
        int first = revealed(board, p.get("first_item_id"), p.get("first_position"));
        if (board.has("firstPosition") && !board.get("firstPosition").getAsString().equals(p.get("first_position"))) {
            throw new ApiError(422, "Another card was already revealed first on this board.");
        }
        board.addProperty("firstPosition", p.get("first_position"));
        JsonObject answer = new JsonObject();
        if (p.get("second_item_id") == null) {
            answer.add("message", JsonNull.INSTANCE);
            return answer;
        }
        int second = revealed(board, p.get("second_item_id"), p.get("second_position"));
        if (p.get("first_position").equals(p.get("second_position"))) {
            throw new ApiError(422, "Two different cards must be revealed.");
        }
        board.addProperty("played", true);
        boolean win = first == second;
        JsonObject texts = db.getAsJsonObject("game");
        if (win && texts.has("prize")) {
            JsonObject prize = prepareReward(texts.getAsJsonObject("prize").deepCopy());
            prize.addProperty("id", nextId++);
            u.getAsJsonArray("rewards").add(prize);
        }
        JsonObject message = new JsonObject();
        message.add("title", texts.get(win ? "winTitle" : "loseTitle"));
        message.add("content", texts.get(win ? "winContent" : "loseContent"));
        answer.add("message", message);
        answer.addProperty("win", win);
        return answer;
    }

    /** @return the item at the reported position, which must be the reported item */
    private static int revealed(JsonObject board, String itemId, String position) {
        JsonArray layout = board.getAsJsonArray("layout");
        try {
            int pos = Integer.parseInt(position);
            if (pos >= 0 && pos < layout.size() && layout.get(pos).getAsInt() == Integer.parseInt(itemId)) {
                return layout.get(pos).getAsInt();
            }
        } catch (NumberFormatException | NullPointerException e) {
            // answered below
        }
        throw new ApiError(422, "The revealed card does not match the board.");
    }

    private JsonObject feedback(Map<String, String> p, JsonObject u) {
        int rating;
        try {
            rating = Integer.parseInt(p.getOrDefault("rating", ""));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            throw new ApiError(422, "Please choose a rating from 1 to 5.");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId++);
        f.addProperty("rating", rating);
        f.addProperty("comment", p.getOrDefault("comment", ""));
        f.add("userId", u == null ? JsonNull.INSTANCE : u.get("userId"));
        f.addProperty("createdAt", now());
        db.getAsJsonArray("feedback").add(f);
        return f;
    }

    private JsonObject upload(byte[] body, String type) {
        if (type != null && type.startsWith("multipart/form-data")) {
            // The first part's content: after its blank line, up to the next boundary line.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
            int end = text.indexOf("\r\n" + boundary, start);
            body = start < 4 || end < 0 ? new byte[0] : text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        if (body.length == 0) {
            throw new ApiError(422, "The upload is empty.");
        }
        String name = "img" + (nextId++) + ".jpg";
        uploads.put(name, body);
        return message(baseUrl() + "/api/v1/uploads/" + name, "url");
    }

    // ---- small helpers

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private String absolute(String path) {
        return path.startsWith("/") ? baseUrl() + path : path;
    }

    private static String required(Map<String, String> p, String key, String message) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(422, message);
        }
        return value.trim();
    }

    private static JsonObject findById(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Sorted by createdAt, latest first; entries of the same second keep the later-added first. */
    private static JsonArray newestFirst(JsonArray list) {
        List<JsonElement> sorted = new ArrayList<JsonElement>();
        list.forEach(e -> sorted.add(0, e));
        sorted.sort((a, b) -> b.getAsJsonObject().get("createdAt").getAsString()
                .compareTo(a.getAsJsonObject().get("createdAt").getAsString()));
        JsonArray result = new JsonArray();
        sorted.forEach(result::add);
        return result;
    }

    private static JsonObject message(String text) {
        return message(text, "message");
    }

    private static JsonObject message(String text, String key) {
        JsonObject m = new JsonObject();
        m.addProperty(key, text);
        return m;
    }
}
