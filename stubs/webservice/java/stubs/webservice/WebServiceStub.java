/*
 * Stand-in for the app's web service, the host that services/Sync.java calls: the anonymous root
 * /api/ (bearer = Sync's static token) and the session root /api/v2/ (bearer = a token issued by
 * login/), served on 127.0.0.1 from webservice-data.json on the class path.
 */
package stubs.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WebServiceStub {
    /** The static token Sync sends on the anonymous root. */
    public static final String APP_TOKEN = "API_TOKEN_PLACEHOLDER";
    private final HttpServer server;
    private final JsonObject data;
    /** Per account email: device -> session token, oldest first. */
    private final Map<String, LinkedHashMap<String, String>> sessions = new HashMap<>();

    /** Binds 127.0.0.1 on port (0 = any free port). */
    public WebServiceStub(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                WebServiceStub.class.getResourceAsStream("/webservice-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public WebServiceStub() throws IOException {
        this(0);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for Sync's setting "webservice.host"; the roots are api/ and api/v2/ under it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        boolean v2 = path.startsWith("v2/");
        if (v2) path = path.substring(3);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        Map<String, String> form = form(ex);
        String[] p = path.split("/");
        // login/ needs no token (Sync sends none), reset/ takes the static token on either root,
        // the rest of v2 a session token that is still active.
        boolean allowed = path.equals("login/") || APP_TOKEN.equals(token) && (!v2 || path.equals("reset/"))
                || v2 && accountOfToken(token) != null;
        if (!allowed) {
            send(ex, 401, error("unauthorized"));
        } else if (path.equals("login/")) {
            JsonObject account = account(form.get("email"));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                send(ex, 401, error("invalid credentials"));
                return;
            }
            LinkedHashMap<String, String> devices = sessions.computeIfAbsent(form.get("email"), e -> new LinkedHashMap<>());
            String session = devices.computeIfAbsent(String.valueOf(form.get("device")), d -> UUID.randomUUID().toString());
            // Past the account's device limit the oldest session is revoked.
            while (devices.size() > account.get("max_devices").getAsInt())
                devices.remove(devices.keySet().iterator().next());
            JsonObject o = new JsonObject();
            o.addProperty("token", session);
            o.add("purchases", account.get("purchases"));
            send(ex, 200, o);
        } else if (v2 && path.equals("status/")) {
            send(ex, 200, error("active"));
        } else if (path.equals("reset/")) {
            if (account(form.get("email")) != null) send(ex, 200, error("sent"));
            else send(ex, 404, error("unknown email"));
        } else if (path.equals("validate-purchase/")) {
            String purchaseToken = form.get("token");
            JsonObject o = new JsonObject();
            o.addProperty("is_valid", purchaseToken != null && !purchaseToken.isEmpty()
                    && find("products", "store_product_id", form.get("product_id")).size() > 0);
            send(ex, 200, o);
        } else if (path.equals("products/")) {
            send(ex, 200, wrap(data.get("products")));
        } else if (p.length == 2 && p[0].equals("categories")) {
            send(ex, 200, wrap(find("categories", "product_id", p[1])));
        } else if (p.length == 2 && p[0].equals("subcategories")) {
            JsonObject o = new JsonObject();
            o.add("subcategories", find("subcategories", "category_id", p[1]));
            send(ex, 200, wrap(o));
        } else if (p.length == 3 && p[0].equals("cards") && (p[2].equals("full") || p[2].equals("trial"))) {
            JsonArray cards = new JsonArray();
            for (JsonElement category : find("categories", "product_id", p[1]))
                for (JsonElement card : find("cards", "category_id", category.getAsJsonObject().get("id").getAsString())) {
                    JsonObject c = card.getAsJsonObject().deepCopy();
                    // The trial holds the content of cards 1 to 5 only, the app's trial rule.
                    if (p[2].equals("trial") && c.get("card_number").getAsInt() > 5) c.addProperty("content", "");
                    cards.add(c);
                }
            send(ex, 200, wrap(cards));
        } else {
            send(ex, 404, error("not found"));
        }
    }

    private String accountOfToken(String token) {
        for (Map.Entry<String, LinkedHashMap<String, String>> e : sessions.entrySet())
            if (e.getValue().containsValue(token)) return e.getKey();
        return null;
    }

    private JsonObject account(String email) {
        JsonArray found = find("accounts", "email", email);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    /** The rows of a data list whose field equals value (compared as strings). */
    private JsonArray find(String list, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) found.add(e);
        return found;
    }

    private static JsonObject wrap(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("data", e);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
