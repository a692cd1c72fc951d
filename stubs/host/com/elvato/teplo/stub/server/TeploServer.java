package com.elvato.teplo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's REST server, which can't be had here: a small working replacement on
 * the JDK's HTTP server and Gson. It answers exactly the endpoints the app calls through
 * API/RestInterface ({@code POST /<name>} with a body {@code {"parameters":{...}}}, answered
 * with {@code {"value":"true"|"false","data":...}}; a refusal is HTTP 200 with value "false"
 * and data.message) and keeps its state in memory while it runs. Its seed data (system teas,
 * tea pictures, products, a notification) is teplo-server/seed.json on the class path, from
 * stubs/data. It also serves, over GET, the placeholder pictures under /media/ and a small web
 * page per product (product_link). Picture paths in its answers are relative to /media/, which
 * is what the app's image base URL (GlobalData.imageUrl, property teplo.image.url) points at.
 */
public class TeploServer {

    /** Teas per page of get_teas2. */
    static final int PAGE_SIZE = 5;
    /** creator_id of the system teas, which are listed to everybody and can't be changed. */
    static final String SYSTEM = "1";

    static class User { String id, name, email, password; Double latitude, longitude; }
    static class TeaImage { String id, image_id, thumb_url, main_url, color; }
    static class Tea { int pk; String name, image_id, creator_id; int brewTemperature, brewTime; }
    static class Brew { int id, tea_id; String user, brewProcessFlag, brewTempFlag, drinkingTempFlag; Integer brewTemperature, brewTime, rating; }
    static class Notification { int id; String title, message; }
    static class Seed { JsonObject latest_version; List<TeaImage> tea_images; List<Tea> teas; List<JsonObject> products; List<Notification> notifications; }

    /** A request the server turns down; its message goes back as data.message. */
    static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();          // by user id (facebook_id)
    private final Map<String, TeaImage> images = new LinkedHashMap<>();     // by image_id
    private final TreeMap<Integer, Tea> teas = new TreeMap<>();             // by pk
    private final TreeMap<Integer, Brew> brews = new TreeMap<>();           // by id
    private final Map<String, String> devices = new HashMap<>();            // registration_id -> user id
    private final Map<String, Set<Integer>> seen = new HashMap<>();         // device_id -> notifications listed
    private int nextUserId = 1001, nextTeaId, nextBrewId = 1;
    private final Map<String, JsonObject> lastRequests = new HashMap<>();   // endpoint -> its last parameters

    /** Starts a server on 127.0.0.1 (port 0: a free one) and points the app and its pictures at it. */
    public static TeploServer start(int port) throws IOException {
        TeploServer server = new TeploServer(port);
        System.setProperty("teplo.api.url", server.url());
        System.setProperty("teplo.image.url", server.url() + "/media/");
        return server;
    }

    /** For manual runs: {@code TeploServer [port]}, 8080 by default. */
    public static void main(String[] args) throws IOException {
        TeploServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Teplo replacement server at " + server.url());
    }

    TeploServer(int port) throws IOException {
        try (InputStream in = TeploServer.class.getResourceAsStream("/teplo-server/seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (TeaImage image : seed.tea_images) images.put(image.image_id, image);
        for (Tea tea : seed.teas) teas.put(tea.pk, tea);
        nextTeaId = teas.isEmpty() ? 1 : teas.lastKey() + 1;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** The parameters of the last {@code POST /<name>} the app sent, or null if it sent none. */
    public synchronized JsonObject lastRequest(String name) { return lastRequests.get(name); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                serveFile(exchange, path);
            } else if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                JsonElement parameters = request.isJsonObject() ? request.getAsJsonObject().get("parameters") : null;
                JsonElement answer;
                synchronized (this) {
                    JsonObject p = parameters != null && parameters.isJsonObject() ? parameters.getAsJsonObject() : new JsonObject();
                    lastRequests.put(path.substring(1), p);
                    answer = answer(path.substring(1), p);
                }
                if (answer == null) send(exchange, 404, "text/plain", "no such endpoint");
                else send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
            } else {
                send(exchange, 405, "text/plain", "method not allowed");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The answer to {@code POST /<name>}, or null for an endpoint the app doesn't call. */
    private JsonElement answer(String name, JsonObject p) {
        try {
            switch (name) {
                case "login_user": return loginUser(p);
                case "signup_user": return signupUser(p);
                case "forgot_password": return forgotPassword(p);
                case "save_user": return saveUser(p);
                case "save_user_location": return saveUserLocation(p);
                case "save_device_id": return saveDeviceId(p);
                case "get_version_update": return getVersionUpdate(p);
                case "get_notification_count": return getNotificationCount(p);
                case "get_notification_list": return getNotificationList(p);
                case "get_teas2": return getTeas(p);
                case "search_tea": return searchTea(p);
                case "get_my_teas": return ok(obj("count", ownTeas(need(p, "facebook_id")).size()));
                case "get_tea_images2": return ok(gson.toJsonTree(images.values()));
                case "save_user_tea": return saveUserTea(p);
                case "update_user_tea": return updateUserTea(p);
                case "delete_my_tea": return deleteMyTea(p);
                case "save_user_brew": return saveUserBrew(p);
                case "update_user_brew": return updateUserBrew(p);
                case "update_rating": return updateRating(p);
                case "get_all_products": return getAllProducts();
                default: return null;
            }
        } catch (Refusal refusal) {
            return refuse(refusal.getMessage());
        }
    }

    // ---- users ----

    private JsonElement loginUser(JsonObject p) {
        User user = userByEmail(need(p, "email"));
        if (user == null) throw new Refusal("Email id is not registered");
        if (!need(p, "password").equals(user.password)) throw new Refusal("Incorrect password");
        return ok(obj("user", user.id, "name", user.name, "email", user.email));
    }

    private JsonElement signupUser(JsonObject p) {
        String email = need(p, "email").trim();
        if (userByEmail(email) != null) throw new Refusal("Email id already exists");
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.name = need(p, "username").trim();
        user.email = email;
        user.password = need(p, "password");
        users.put(user.id, user);
        return ok(obj("user", user.id));
    }

    private JsonElement forgotPassword(JsonObject p) {
        User user = userByEmail(need(p, "email_id"));
        if (user == null) throw new Refusal("Email id is not registered");
        return ok(obj("message", "Password sent to " + user.email));
    }

    /** Creates or updates the user with this facebook_id (an e-mail user's id for e-mail users). */
    private JsonElement saveUser(JsonObject p) {
        User user = user(need(p, "facebook_id"));
        if (str(p, "username") != null) user.name = str(p, "username");
        if (str(p, "email") != null) user.email = str(p, "email");
        return ok(obj("user", user.id));
    }

    private JsonElement saveUserLocation(JsonObject p) {
        User user = user(need(p, "facebook_id"));
        user.latitude = Double.valueOf(need(p, "latitude"));
        user.longitude = Double.valueOf(need(p, "longitude"));
        return ok(new JsonObject());
    }

    private JsonElement saveDeviceId(JsonObject p) {
        devices.put(need(p, "registration_id"), user(need(p, "facebook_id")).id);
        return ok(new JsonObject());
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    private User user(String id) {
        return users.computeIfAbsent(id, key -> {
            User user = new User();
            user.id = key;
            return user;
        });
    }

    // ---- app version and notifications ----

    /** flag "0" and an empty message while the app's version code is the latest. */
    private JsonElement getVersionUpdate(JsonObject p) {
        JsonObject latest = seed.latest_version;
        if (needNum(p, "version_code") >= latest.get("version_code").getAsInt()) {
            return ok(obj("flag", "0", "message", ""));
        }
        return ok(obj("flag", latest.get("flag").getAsString(), "message", latest.get("message").getAsString()));
    }

    /** The notifications this device hasn't had in a list yet. */
    private JsonElement getNotificationCount(JsonObject p) {
        Set<Integer> listed = seen.getOrDefault(text(p, "device_id"), Set.of());
        return ok(obj("count", notificationsFor(text(p, "device_id")).stream().filter(n -> !listed.contains(n.id)).count()));
    }

    private JsonElement getNotificationList(JsonObject p) {
        Set<Integer> listed = seen.computeIfAbsent(text(p, "device_id"), key -> new HashSet<>());
        JsonArray list = new JsonArray();
        for (Notification n : notificationsFor(text(p, "device_id"))) {
            list.add(obj("title", n.title, "message", n.message));
            listed.add(n.id);
        }
        return ok(list);
    }

    /** The notifications pushed to a device: all of them to one the app registered (save_device_id), none to others. */
    private List<Notification> notificationsFor(String device) {
        return devices.containsKey(device) ? seed.notifications : List.of();
    }

    // ---- teas ----

    /** One 1-based page (index) of the system teas and the user's own teas, by pk. */
    private JsonElement getTeas(JsonObject p) {
        int index = num(p, "index") == null ? 1 : num(p, "index");
        if (index < 1) throw new Refusal("index starts at 1");
        List<Tea> visible = visibleTeas(str(p, "facebook_id"));
        int from = Math.min((index - 1) * PAGE_SIZE, visible.size());
        return ok(teasJson(visible.subList(from, Math.min(from + PAGE_SIZE, visible.size()))));
    }

    private JsonElement searchTea(JsonObject p) {
        String query = text(p, "tea_name").trim().toLowerCase();
        List<Tea> found = new ArrayList<>();
        for (Tea tea : visibleTeas(str(p, "facebook_id"))) {
            if (tea.name.toLowerCase().contains(query)) found.add(tea);
        }
        return ok(teasJson(found));
    }

    private JsonElement saveUserTea(JsonObject p) {
        String userId = need(p, "facebook_id");
        Tea tea = new Tea();
        tea.pk = nextTeaId++;
        tea.creator_id = userId;
        fillTea(tea, p);
        teas.put(tea.pk, tea);
        return ok(teaJson(tea));
    }

    private JsonElement updateUserTea(JsonObject p) {
        Tea tea = tea(p);
        if (SYSTEM.equals(tea.creator_id)) throw new Refusal("System teas can't be edited");
        fillTea(tea, p);
        return ok(teaJson(tea));
    }

    private JsonElement deleteMyTea(JsonObject p) {
        Tea tea = tea(p);
        if (!tea.creator_id.equals(need(p, "facebook_id"))) throw new Refusal("Only your own teas can be deleted");
        teas.remove(tea.pk);
        return ok(new JsonObject());
    }

    /** Sets a user tea's name, picture, temperature and time, refusing a name its creator already has. */
    private void fillTea(Tea tea, JsonObject p) {
        String name = need(p, "name").trim();
        for (Tea own : ownTeas(tea.creator_id)) {
            if (own != tea && own.name.equalsIgnoreCase(name)) throw new Refusal("tea name already exist");
        }
        String imageId = need(p, "image_id");
        if (!images.containsKey(imageId)) throw new Refusal("Unknown tea picture " + imageId);
        tea.name = name;
        tea.image_id = imageId;
        tea.brewTemperature = needNum(p, "brewTemperature");
        tea.brewTime = needNum(p, "brewTime");
    }

    private Tea tea(JsonObject p) {
        Tea tea = teas.get(needNum(p, "tea_id"));
        if (tea == null) throw new Refusal("Tea not found");
        return tea;
    }

    private List<Tea> visibleTeas(String userId) {
        List<Tea> visible = new ArrayList<>();
        for (Tea tea : teas.values()) {
            if (SYSTEM.equals(tea.creator_id) || tea.creator_id.equals(userId)) visible.add(tea);
        }
        return visible;
    }

    private List<Tea> ownTeas(String userId) {
        List<Tea> own = new ArrayList<>();
        for (Tea tea : teas.values()) {
            if (tea.creator_id.equals(userId)) own.add(tea);
        }
        return own;
    }

    private JsonArray teasJson(List<Tea> list) {
        JsonArray array = new JsonArray();
        for (Tea tea : list) array.add(teaJson(tea));
        return array;
    }

    /** A tea as the app reads it: {pk, fields{...}}; colour and pictures come from its picture. */
    private JsonObject teaJson(Tea tea) {
        TeaImage image = images.get(tea.image_id);
        return obj("pk", tea.pk, "fields", obj("name", tea.name, "color", image.color, "creator_id", tea.creator_id,
                "brewTemperature", tea.brewTemperature, "brewTime", tea.brewTime,
                "thumbnailImage", image.thumb_url, "mainImage", image.main_url));
    }

    // ---- brews and ratings ----

    /** Answers the new brew's id as a bare number. */
    private JsonElement saveUserBrew(JsonObject p) {
        Brew brew = new Brew();
        brew.user = need(p, "facebook_id");
        brew.tea_id = tea(p).pk;
        brew.id = nextBrewId++;
        fillBrew(brew, p);
        brews.put(brew.id, brew);
        return ok(new JsonPrimitive(brew.id));
    }

    private JsonElement updateUserBrew(JsonObject p) {
        fillBrew(brew(p), p);
        return ok(new JsonObject());
    }

    private JsonElement updateRating(JsonObject p) {
        Brew brew = brew(p);
        int rating = needNum(p, "rating");
        if (rating < 0 || rating > 5) throw new Refusal("Rating must be between 0 and 5");
        brew.rating = rating;
        return ok(new JsonObject());
    }

    private void fillBrew(Brew brew, JsonObject p) {
        if (num(p, "brewTemperature") != null) brew.brewTemperature = num(p, "brewTemperature");
        if (num(p, "brewTime") != null) brew.brewTime = num(p, "brewTime");
        if (str(p, "brewProcessFlag") != null) brew.brewProcessFlag = str(p, "brewProcessFlag");
        if (str(p, "brewTempFlag") != null) brew.brewTempFlag = str(p, "brewTempFlag");
        if (str(p, "drinkingTempFlag") != null) brew.drinkingTempFlag = str(p, "drinkingTempFlag");
    }

    private Brew brew(JsonObject p) {
        Brew brew = brews.get(needNum(p, "user_brew_id"));
        if (brew == null) throw new Refusal("Brew not found");
        return brew;
    }

    // ---- shop ----

    /** {"data":[...]}, product_link made absolute, as AllProducts reads it (no value). */
    private JsonElement getAllProducts() {
        JsonArray data = new JsonArray();
        for (JsonObject product : seed.products) {
            JsonObject copy = product.deepCopy();
            copy.addProperty("product_link", url() + product.get("product_link").getAsString());
            data.add(copy);
        }
        return obj("data", data);
    }

    /** GET: the pictures under /media/ and the product pages. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        for (JsonObject product : seed.products) {
            if (path.equals(product.get("product_link").getAsString())) {
                send(exchange, 200, "text/html; charset=utf-8", productPage(product));
                return;
            }
        }
        InputStream in = path.startsWith("/media/") && !path.contains("..")
                ? TeploServer.class.getResourceAsStream("/teplo-server" + path) : null;
        if (in == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        try (in) {
            send(exchange, 200, "image/png", in.readAllBytes());
        }
    }

    private String productPage(JsonObject product) {
        StringBuilder sizes = new StringBuilder();
        for (JsonElement cost : product.getAsJsonArray("cost_json_list")) {
            JsonObject c = cost.getAsJsonObject();
            sizes.append("<li>").append(c.get("size").getAsString()).append(' ').append(html(c.get("unit").getAsString()))
                    .append(": $").append(c.get("price").getAsString()).append("</li>");
        }
        String name = html(product.get("product_name").getAsString());
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + "<h1>" + name + "</h1><img src=\"/media/" + product.get("product_image_url").getAsString() + "\" alt=\"\">"
                + "<p>" + html(product.get("product_description").getAsString()) + "</p>"
                + "<p>Sold by " + html(product.get("vendor_name").getAsString()) + "</p><ul>" + sizes + "</ul></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- answers and parameters ----

    private JsonObject ok(JsonElement data) {
        return obj("value", "true", "data", data);
    }

    private JsonObject refuse(String message) {
        return obj("value", "false", "data", obj("message", message));
    }

    /** A JSON object from key, value pairs; Java numbers become JSON numbers, strings JSON strings. */
    private JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    /** A parameter as text (a number as the app sent it), or null when it is missing. */
    private static String str(JsonObject p, String key) {
        JsonElement value = p.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A parameter as text, or "" when it is missing. */
    private static String text(JsonObject p, String key) {
        return str(p, key) == null ? "" : str(p, key);
    }

    /** A parameter sent as a number or as numeric text, or null when it is missing or not a number. */
    private static Integer num(JsonObject p, String key) {
        try {
            return str(p, key) == null ? null : (int) Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String need(JsonObject p, String key) {
        String value = str(p, key);
        if (value == null || value.trim().isEmpty()) throw new Refusal(key + " is required");
        return value;
    }

    private static int needNum(JsonObject p, String key) {
        Integer value = num(p, key);
        if (value == null) throw new Refusal(key + " must be a number");
        return value;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
