/*
 * Stand-in for the app's API server, which can't be had. It is written from the app's calls
 * (Servicioapp, ServiceBase and the parsers in com.valvoria.fsie.classes) and the contract in
 * API.md: a small JSON-LD (Hydra) REST server on the JDK's HttpServer, bound to 127.0.0.1, that
 * keeps its records in memory, seeded from seed.json, and serves the files in uploads/.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private static final int PAGE_SIZE = 30;
    private static final long TOKEN_SECONDS = 3600;
    private static final String JSON = "application/ld+json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern IRI = Pattern.compile("^/?api/([a-z_]+)/(\\d+)$");

    /** Collection path -> @type. */
    private static final Map<String, String> TYPES = new LinkedHashMap<>();
    /**
     * Collection path -> fields written out. A plain name defaults to "", "~" to null, "#" is an
     * int (0), "?" a boolean (false), "@" a link written as the embedded record, "*" an embedded
     * object kept as stored (the categories).
     */
    private static final Map<String, String[]> FIELDS = new HashMap<>();
    /** Link field -> collection it points to. */
    private static final Map<String, String> LINKS = Map.of("user", "users", "syndicate", "syndicates",
            "province", "provinces", "autonomousCommunity", "autonomous_communities", "media", "media_objects");
    /** Records that belong to a user: the list shows the token owner's only. */
    private static final Set<String> OWNED = Set.of("users", "user_profiles", "user_professionals", "user_banks");
    private static final Set<String> POSTABLE = Set.of("users", "user_profiles", "user_professionals", "user_banks", "comments");
    private static final Set<String> PUBLIC_GET = Set.of("syndicates", "autonomous_communities", "provinces");

    static {
        type("users", "User", "username email @syndicate registrationId device");
        type("syndicates", "Syndicate", "name phone email address latitude longitude weight");
        type("autonomous_communities", "AutonomousCommunity", "name");
        type("provinces", "Province", "name @autonomousCommunity");
        type("user_profiles", "UserProfile", "nif name surname address zip phone mobile codigoaf birthday location #status affiliated @user @province @syndicate");
        type("user_professionals", "UserProfessional", "nameCenter location professionalCategory ?unemployed @user");
        type("user_banks", "UserBank", "accountName iban entity office dc accountNumber @user");
        type("news", "News", "title summary body updatedAt ~publishEndDate @media");
        type("events", "Event", "title summary body initDate endDate ~publishEndDate @media");
        type("courses", "Course", "title summary body startDate endDate link coursePlace price organizer ~publishEndDate @media");
        type("advantages", "Advantage", "title summary body updatedAt ~publishEndDate @media *category");
        type("agreements", "Agreement", "title summary body ~publishEndDate @media *agreementType");
        type("normatives", "Normative", "title summary body ~publishEndDate @media *normativeCategory");
        type("calendars", "Calendar", "title summary body ~publishEndDate @media *calendarCategory");
        type("votes", "Vote", "title summary body updatedAt ~publishEndDate @media *voteCategory");
        type("comments", "Comment", "name phone email body @syndicate");
        type("media_objects", "MediaObject", "contentUrl ~publishEndDate");
    }

    private static void type(String collection, String type, String fields) {
        TYPES.put(collection, type);
        FIELDS.put(collection, fields.split(" "));
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path uploads;
    private final SecretKeySpec secret;
    private final Map<String, TreeMap<Integer, JSONObject>> store = new HashMap<>();

    private ApiServer(int port, Path dataDir) throws IOException {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        secret = new SecretKeySpec(key, "HmacSHA256");
        uploads = dataDir.resolve("uploads").toAbsolutePath().normalize();
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8));
            for (String collection : TYPES.keySet()) {
                TreeMap<Integer, JSONObject> records = new TreeMap<>();
                JSONArray list = seed.optJSONArray(collection);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject record = list.getJSONObject(i);
                    records.put(record.getInt("id"), record);
                }
                store.put(collection, records);
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
    public static ApiServer start(int port, Path dataDir) throws IOException {
        ApiServer api = new ApiServer(port, dataDir);
        api.server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("api.port", "8089"));
        ApiServer api = start(port, Paths.get(System.getProperty("api.data", "stubs/server")));
        System.out.println("API stand-in on http://127.0.0.1:" + api.port() + "/");
    }

    /** An answer other than success, thrown from anywhere inside route. */
    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI(),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (JSONException e) {
            reply = error(400, "Syntax error: " + e.getMessage());
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private static Reply error(int status, String message) {
        JSONObject o = new JSONObject();
        try {
            if (status == 401) {
                o.put("code", 401);
                o.put("message", message);
            } else {
                o.put("@context", "/api/contexts/Error");
                o.put("@type", "hydra:Error");
                o.put("hydra:title", "An error occurred");
                o.put("hydra:description", message);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(status, JSON, o.toString());
    }

    private Reply route(String method, URI uri, String authorization, String body) throws Exception {
        String path = uri.getPath().replaceFirst("^/+", "");
        if (path.startsWith("uploads/") && method.equals("GET")) {
            Path file = uploads.resolve(path.substring("uploads/".length())).normalize();
            if (!file.startsWith(uploads) || !Files.isRegularFile(file)) {
                throw new ApiError(404, "Not Found");
            }
            return new Reply(200, "application/pdf", Files.readAllBytes(file));
        }
        if (path.equals("auth/login_check") && method.equals("POST")) {
            return login(new JSONObject(body));
        }
        if (path.equals("auth/resetting/request")) {
            if (method.equals("GET")) {
                return new Reply(200, HTML, resettingForm());
            }
            if (method.equals("POST")) {
                return new Reply(200, HTML, resettingAnswer(query(body).getOrDefault("username", "")));
            }
        }
        String[] parts = path.split("/");
        if (parts.length < 2 || parts.length > 3 || !parts[0].equals("api") || !TYPES.containsKey(parts[1])
                || (parts.length == 3 && !parts[2].matches("\\d{1,9}"))) {
            throw new ApiError(404, "Not Found");
        }
        String collection = parts[1];
        Integer id = parts.length == 3 ? Integer.valueOf(parts[2]) : null;
        boolean open = (method.equals("POST") && (collection.equals("users") || collection.equals("user_profiles")))
                || (method.equals("GET") && PUBLIC_GET.contains(collection));
        Integer me = open ? null : authenticate(authorization);
        TreeMap<Integer, JSONObject> records = store.get(collection);

        if (method.equals("GET") && !collection.equals("comments")) {
            if (id == null) {
                return new Reply(200, JSON, list(collection, query(uri.getRawQuery()), me).toString());
            }
            JSONObject record = found(records, id);
            if (OWNED.contains(collection) && owner(collection, record) != me) {
                throw new ApiError(403, "Access Denied.");
            }
            return new Reply(200, JSON, top(render(collection, record, false)).toString());
        }
        if (method.equals("POST") && id == null && POSTABLE.contains(collection)) {
            JSONObject in = new JSONObject(body);
            if (me != null && !in.has("user") && collection.startsWith("user_")) {
                in.put("user", "/api/users/" + me);
            }
            JSONObject record = write(collection, new JSONObject(), in, true);
            if (me != null && collection.startsWith("user_") && !collection.equals("user_profiles")
                    && owner(collection, record) != me) {
                throw new ApiError(403, "Access Denied.");
            }
            int next = records.isEmpty() ? 1 : records.lastKey() + 1;
            record.put("id", next);
            records.put(next, record);
            return new Reply(201, JSON, top(render(collection, record, false)).toString());
        }
        if (method.equals("PUT") && id != null && OWNED.contains(collection)) {
            JSONObject record = found(records, id);
            if (owner(collection, record) != me) {
                throw new ApiError(403, "Access Denied.");
            }
            JSONObject changed = write(collection, new JSONObject(record.toString()), new JSONObject(body), false);
            records.put(id, changed);
            return new Reply(200, JSON, top(render(collection, changed, false)).toString());
        }
        throw new ApiError(405, "No route found for \"" + method + " /" + path + "\": Method Not Allowed");
    }

    private static JSONObject found(TreeMap<Integer, JSONObject> records, int id) throws ApiError {
        JSONObject record = records.get(id);
        if (record == null) {
            throw new ApiError(404, "Not Found");
        }
        return record;
    }

    private static JSONObject top(JSONObject rendered) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("@context", "/api/contexts/" + rendered.getString("@type"));
        for (Iterator<String> keys = rendered.keys(); keys.hasNext(); ) {
            String key = keys.next();
            o.put(key, rendered.opt(key));
        }
        return o;
    }

    // ---- auth ----

    private Reply login(JSONObject in) throws JSONException {
        String username = in.optString("username");
        String password = in.optString("password");
        for (JSONObject user : store.get("users").values()) {
            if (user.optString("username").equals(username) && user.has("password")
                    && user.optString("password").equals(password)) {
                long now = System.currentTimeMillis() / 1000;
                JSONObject claims = new JSONObject();
                claims.put("sub", String.valueOf(user.getInt("id")));
                claims.put("username", username);
                claims.put("iat", now);
                claims.put("exp", now + TOKEN_SECONDS);
                String signed = b64("{\"typ\":\"JWT\",\"alg\":\"HS256\"}") + "." + b64(claims.toString());
                JSONObject token = new JSONObject();
                token.put("token", signed + "." + sign(signed));
                return new Reply(200, JSON, token.toString());
            }
        }
        return error(401, "Invalid credentials.");
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secret);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the id of the token's user, or throws 401. */
    private Integer authenticate(String authorization) throws ApiError {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new ApiError(401, "JWT Token not found");
        }
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            throw new ApiError(401, "Invalid JWT Token");
        }
        try {
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (claims.optLong("exp") <= System.currentTimeMillis() / 1000) {
                throw new ApiError(401, "Expired JWT Token");
            }
            Integer id = Integer.valueOf(claims.optString("sub"));
            if (!store.get("users").containsKey(id)) {
                throw new ApiError(401, "Invalid JWT Token");
            }
            return id;
        } catch (JSONException | IllegalArgumentException e) {
            throw new ApiError(401, "Invalid JWT Token");
        }
    }

    private static String resettingForm() {
        return "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>Recuperar contraseña</title></head><body>"
                + "<h1>Recuperar contraseña</h1><form method=\"post\" action=\"request\">"
                + "<label for=\"username\">Nombre de usuario o correo electrónico</label> "
                + "<input type=\"text\" id=\"username\" name=\"username\" required> "
                + "<button type=\"submit\">Enviar</button></form></body></html>";
    }

    private String resettingAnswer(String name) {
        boolean exists = false;
        for (JSONObject user : store.get("users").values()) {
            exists |= !name.isEmpty() && (name.equalsIgnoreCase(user.optString("username"))
                    || name.equalsIgnoreCase(user.optString("email")));
        }
        String shown = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>Recuperar contraseña</title></head><body><p>"
                + (exists ? "Existe una cuenta con el nombre de usuario o correo «" + shown + "»."
                        : "No existe ninguna cuenta con el nombre de usuario o correo «" + shown + "».")
                + "</p><p><a href=\"request\">Volver</a></p></body></html>";
    }

    // ---- reading ----

    private static Map<String, String> query(String raw) throws ApiError {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Bad query string");
        }
        return params;
    }

    private JSONObject list(String collection, Map<String, String> params, Integer me) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject record : store.get(collection).values()) {
            if (OWNED.contains(collection) && owner(collection, record) != me) {
                continue;
            }
            JSONObject rendered = render(collection, record, false);
            if (matches(rendered, params)) {
                members.add(rendered);
            }
        }
        int total = members.size();
        String pagination = params.getOrDefault("pagination", "1");
        if (!pagination.equals("0") && !pagination.equals("false")) {
            int size = positive(params.get("perPage"), PAGE_SIZE);
            long from = (positive(params.get("page"), 1) - 1) * (long) size;
            members = members.subList((int) Math.min(from, total), (int) Math.min(from + size, total));
        }
        JSONArray array = new JSONArray();
        for (JSONObject member : members) {
            array.put(member);
        }
        JSONObject o = new JSONObject();
        o.put("@context", "/api/contexts/" + TYPES.get(collection));
        o.put("@id", "/api/" + collection);
        o.put("@type", "hydra:Collection");
        o.put("hydra:member", array);
        o.put("hydra:totalItems", total);
        return o;
    }

    private static int positive(String value, int fallback) {
        try {
            int n = Integer.parseInt(value);
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "title=x" keeps titles containing x; any other key "a.b=v" keeps records whose a.b is v. */
    private static boolean matches(JSONObject record, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            if (key.equals("pagination") || key.equals("perPage") || key.equals("page")) {
                continue;
            }
            if (key.equals("title")) {
                if (!record.optString("title").toLowerCase(Locale.ROOT).contains(param.getValue().toLowerCase(Locale.ROOT))) {
                    return false;
                }
                continue;
            }
            Object value = record;
            for (String step : key.split("\\.")) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(step) : null;
            }
            if (value == null || value == JSONObject.NULL || !String.valueOf(value).equals(param.getValue())) {
                return false;
            }
        }
        return true;
    }

    private JSONObject resolve(Object link) {
        Matcher m = link instanceof String ? IRI.matcher((String) link) : null;
        if (m == null || !m.matches() || !store.containsKey(m.group(1))) {
            return null;
        }
        return store.get(m.group(1)).get(Integer.valueOf(m.group(2)));
    }

    /** Writes a stored record out, with every field present and its links embedded. */
    private JSONObject render(String collection, JSONObject record, boolean nested) throws JSONException {
        JSONObject o = new JSONObject();
        int id = record.getInt("id");
        o.put("@id", "/api/" + collection + "/" + id);
        o.put("@type", TYPES.get(collection));
        o.put("id", id);
        for (String spec : FIELDS.get(collection)) {
            char kind = spec.charAt(0);
            String name = "~#?@*".indexOf(kind) >= 0 ? spec.substring(1) : spec;
            Object value = record.opt(name);
            if (kind == '@') {
                JSONObject target = resolve(value);
                o.put(name, target == null ? JSONObject.NULL : render(LINKS.get(name), target, true));
            } else if (kind == '#') {
                o.put(name, value == null ? Integer.valueOf(0) : value);
            } else if (kind == '?') {
                o.put(name, value == null ? Boolean.FALSE : value);
            } else if (kind == '~' || kind == '*') {
                o.put(name, value == null ? JSONObject.NULL : value);
            } else {
                o.put(name, value == null || value == JSONObject.NULL ? "" : value);
            }
        }
        if (collection.equals("autonomous_communities") && !nested) {
            JSONArray provinces = new JSONArray();
            for (JSONObject province : store.get("provinces").values()) {
                JSONObject community = resolve(province.opt("autonomousCommunity"));
                if (community != null && community.getInt("id") == id) {
                    JSONObject p = new JSONObject();
                    p.put("@id", "/api/provinces/" + province.getInt("id"));
                    p.put("@type", "Province");
                    p.put("id", province.getInt("id"));
                    p.put("name", province.optString("name"));
                    provinces.put(p);
                }
            }
            o.put("provinces", provinces);
        }
        return o;
    }

    private static int owner(String collection, JSONObject record) throws JSONException {
        if (collection.equals("users")) {
            return record.getInt("id");
        }
        Matcher m = IRI.matcher(record.optString("user"));
        return m.matches() ? Integer.parseInt(m.group(2)) : -1;
    }

    // ---- writing ----

    /** Applies the sent fields to record (a copy on PUT) and checks the collection's rules. */
    private JSONObject write(String collection, JSONObject record, JSONObject in, boolean create) throws Exception {
        for (String spec : FIELDS.get(collection)) {
            char kind = spec.charAt(0);
            String name = "~#?@*".indexOf(kind) >= 0 ? spec.substring(1) : spec;
            if (!in.has(name) || kind == '*' || (name.equals("user") && !create)
                    || (collection.equals("user_profiles") && (name.equals("codigoaf") || name.equals("affiliated")))) {
                continue;
            }
            Object value = in.opt(name);
            boolean isNull = value == JSONObject.NULL;
            if (kind == '@') {
                record.put(name, isNull ? JSONObject.NULL : link(name, String.valueOf(value)));
            } else if (kind == '#') {
                try {
                    record.put(name, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value)));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, name + ": This value should be of type int.");
                }
            } else if (kind == '?') {
                String text = String.valueOf(value);
                if (!text.equals("true") && !text.equals("false")) {
                    throw new ApiError(400, name + ": This value should be of type bool.");
                }
                record.put(name, Boolean.parseBoolean(text));
            } else if (kind == '~') {
                record.put(name, isNull ? JSONObject.NULL : String.valueOf(value));
            } else {
                String text = isNull ? "" : String.valueOf(value);
                record.put(name, name.equals("birthday") ? isoDate(text) : text);
            }
        }
        switch (collection) {
            case "users":
                if (in.has("plainPassword")) {
                    record.put("password", in.optString("plainPassword"));
                }
                for (String required : new String[]{"username", "email", "password", "syndicate"}) {
                    if (create && (!record.has(required) || record.optString(required).isEmpty() || record.opt(required) == JSONObject.NULL)) {
                        throw new ApiError(400, (required.equals("password") ? "plainPassword" : required) + ": This value should not be blank.");
                    }
                }
                for (JSONObject other : store.get("users").values()) {
                    if (other.getInt("id") == record.optInt("id", -1)) {
                        continue;
                    }
                    if (other.optString("username").equalsIgnoreCase(record.optString("username"))) {
                        throw new ApiError(400, "username: This value is already used.");
                    }
                    if (other.optString("email").equalsIgnoreCase(record.optString("email"))) {
                        throw new ApiError(400, "email: This value is already used.");
                    }
                }
                break;
            case "user_profiles":
                if (create && resolve(record.opt("user")) == null) {
                    throw new ApiError(400, "user: This value should not be blank.");
                }
                if (record.optInt("status") == 1 && record.optString("codigoaf").isEmpty()) {
                    // The member joins: next affiliate number, from 1000 on.
                    int last = 999;
                    for (JSONObject profile : store.get("user_profiles").values()) {
                        try {
                            last = Math.max(last, Integer.parseInt(profile.optString("codigoaf")));
                        } catch (NumberFormatException e) {
                            // not a member yet
                        }
                    }
                    record.put("codigoaf", String.valueOf(last + 1));
                    record.put("affiliated", String.valueOf(last + 1));
                }
                break;
            case "comments":
                if (in.optString("body").trim().isEmpty()) {
                    throw new ApiError(400, "body: This value should not be blank.");
                }
                break;
            default:
                break;
        }
        return record;
    }

    /** A link field's value as a stored IRI with a leading slash; 400 unless it names an existing record. */
    private String link(String field, String iri) throws ApiError {
        Matcher m = IRI.matcher(iri);
        if (!m.matches() || !m.group(1).equals(LINKS.get(field)) || resolve(iri) == null) {
            throw new ApiError(400, field + ": Item not found for \"" + iri + "\".");
        }
        return "/api/" + m.group(1) + "/" + Integer.valueOf(m.group(2));
    }

    /** Accepts yyyy-MM-dd (optionally with a time), d/M/yyyy or d-M-yyyy; writes ISO 8601 at midnight UTC. */
    private static String isoDate(String text) throws ApiError {
        if (text.isEmpty()) {
            return "";
        }
        Matcher ymd = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(text);
        Matcher dmy = Pattern.compile("^(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})$").matcher(text);
        try {
            LocalDate date;
            if (ymd.find()) {
                date = LocalDate.of(Integer.parseInt(ymd.group(1)), Integer.parseInt(ymd.group(2)), Integer.parseInt(ymd.group(3)));
            } else if (dmy.find()) {
                date = LocalDate.of(Integer.parseInt(dmy.group(3)), Integer.parseInt(dmy.group(2)), Integer.parseInt(dmy.group(1)));
            } else {
                throw new ApiError(400, "birthday: This value is not a valid date.");
            }
            return date + "T00:00:00+00:00";
        } catch (java.time.DateTimeException e) {
            throw new ApiError(400, "birthday: This value is not a valid date.");
        }
    }
}
