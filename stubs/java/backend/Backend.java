// Stand-in for the app's backend: HTTPS server on 127.0.0.1:3000 answering from stubs/backend/data.json and what it was sent.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    private static final int PORT = 3000;
    private static final String DIR = "stubs/backend/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new Gson();

    // What the server keeps, as strings. It sits in the system properties so that every class loader
    // (Robolectric sandboxes, plain JUnit) sees the state of the one server bound to the port.
    @SuppressWarnings("unchecked")
    private static final Map<String, String> KEPT = (Map<String, String>) System.getProperties()
            .computeIfAbsent("backend.kept", k -> new ConcurrentHashMap<String, String>());

    private static boolean started;
    private static JsonObject data;

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend on https://webapp.example:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the server once; a port already bound (e.g. by this class from another class loader) is left alone. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = json(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(DIR + "server.p12"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            System.err.println("backend: port " + PORT + " already bound, using that server");
        } catch (Exception e) {
            throw new IllegalStateException("backend could not start: " + e, e);
        }
        started = true;
    }

    // ---- what tests can read back (null when nothing was kept) ----

    /** Last request body received on the path, e.g. "/api/data.json". */
    public static String last(String path) { return KEPT.get("last " + path); }

    /** JSON text of the "user" config value the device last sent to the data URL. */
    public static String user(String deviceId) { return KEPT.get("user " + deviceId); }

    /** Check-in state (userState) the device last sent. */
    public static Integer userState(String deviceId) { return integer(KEPT.get("userState " + deviceId)); }

    public static Integer emergencyState(String deviceId) { return integer(KEPT.get("emergencyState " + deviceId)); }

    /** Customer id that /api/authenticate handed to the device. */
    public static String customer(String deviceId) { return KEPT.get("customer " + deviceId); }

    /** Push token registered (or updated) for the device. */
    public static String pushToken(String deviceId) { return KEPT.get("token " + deviceId); }

    /** JSON text of the push modules last sent under this id (register: deviceId; settings: its "pushToken"). */
    public static String pushModules(String id) { return KEPT.get("modules " + id); }

    /** Size in bytes of the "archive" part the device last uploaded. */
    public static Long uploadSize(String deviceId) {
        String size = KEPT.get("upload " + deviceId);
        return size == null ? null : Long.valueOf(size);
    }

    /** registerKey posted to /api/register.json for the device. */
    public static String registerKey(String device) { return KEPT.get("register " + device); }

    /** Forgets everything kept (the data file stays). */
    public static void clear() { KEPT.clear(); }

    private static Integer integer(String s) { return s == null ? null : Integer.valueOf(s); }

    // ---- requests ----

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new Fail(405, "method not allowed");
            }
            String body = new String(in, StandardCharsets.UTF_8);
            KEPT.put("last " + path, body);
            Headers h = ex.getRequestHeaders();
            JsonObject reply;
            switch (path) {
                case "/api/data.json": reply = dataJson(h, json(body)); break;
                case "/api/notes": reply = notes(h, json(body)); break;
                case "/api/authenticate": reply = authenticate(json(body)); break;
                case "/api/push/register": reply = pushRegister(h, json(body)); break;
                case "/api/push/update": reply = pushUpdate(h, json(body)); break;
                case "/api/push/settings": reply = pushSettings(h, json(body)); break;
                case "/api/upload": reply = upload(h, in); break;
                case "/api/register.json": reply = register(json(body)); break;
                default: throw new Fail(404, "not found");
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            error(ex, f.code, f.getMessage());
        } catch (RuntimeException e) { // wrong types in a JSON body
            error(ex, 400, "bad request: " + e.getMessage());
        }
    }

    private static JsonObject dataJson(Headers h, JsonObject body) {
        knownCustomer(h);
        String device = required(h.getFirst("X-Device-Id"), "X-Device-Id");
        long since = Long.parseLong(required(str(body, "x_api_timestamp"), "x_api_timestamp"));
        JsonObject d = object(body, "data");

        boolean reset = false;
        if (d.has("config")) {
            for (JsonElement entry : d.getAsJsonArray("config")) {
                if ("user".equals(str(entry.getAsJsonObject(), "key"))) {
                    KEPT.put("user " + device, object(entry.getAsJsonObject(), "value").toString());
                }
            }
        }
        if (d.has("userState")) {
            KEPT.put("userState " + device, String.valueOf(d.get("userState").getAsInt()));
        }
        if (d.has("emergencyState")) {
            int state = d.get("emergencyState").getAsInt();
            String before = KEPT.put("emergencyState " + device, String.valueOf(state));
            // This alarm was already recorded in an earlier request: the app may clear it.
            reset = state != 0 && String.valueOf(state).equals(before);
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("x_api_timestamp", String.valueOf(Instant.now().getEpochSecond()));
        reply.addProperty("reset", reset);
        reply.add("news", changedSince(data.getAsJsonArray("news"), since));
        reply.add("countries", changedSince(data.getAsJsonArray("countries"), since));
        JsonArray config = new JsonArray();
        config.add(data.getAsJsonObject("config"));
        reply.add("config", config);
        return reply;
    }

    private static JsonArray changedSince(JsonArray items, long since) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("changed").getAsLong() > since) {
                JsonObject copy = item.deepCopy();
                copy.remove("changed");
                out.add(copy);
            }
        }
        return out;
    }

    private static JsonObject notes(Headers h, JsonObject body) {
        accountToken(h);
        JsonObject d = object(body, "data");
        if (!d.has("country") || !d.get("country").isJsonArray()) {
            throw new Fail(400, "missing country");
        }
        Set<String> countries = new HashSet<>();
        for (JsonElement c : d.getAsJsonArray("country")) {
            countries.add(c.isJsonNull() ? null : c.getAsString());
        }
        String language = required(str(d, "language"), "language");

        JsonArray notes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("notes")) {
            JsonObject note = e.getAsJsonObject().deepCopy();
            if (!countries.contains(str(note, "country"))) {
                continue;
            }
            JsonObject texts = (JsonObject) note.remove("texts");
            JsonObject text = texts.has(language) ? texts.getAsJsonObject(language)
                    : texts.entrySet().iterator().next().getValue().getAsJsonObject();
            note.remove("country");
            for (Map.Entry<String, JsonElement> t : text.entrySet()) {
                note.add(t.getKey(), t.getValue());
            }
            notes.add(note);
        }
        JsonObject out = new JsonObject();
        out.add("note", notes);
        JsonObject reply = new JsonObject();
        reply.add("data", out);
        return reply;
    }

    private static JsonObject authenticate(JsonObject body) {
        JsonObject d = object(body, "data");
        String code = str(d, "activationCode");
        String customer = code == null ? null : str(data.getAsJsonObject("activationCodes"), code);
        if (customer == null) {
            throw new Fail(401, "invalid activation code");
        }
        String device = str(d, "deviceId");
        if (device != null) {
            KEPT.put("customer " + device, customer);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("customer_id", customer);
        for (Map.Entry<String, JsonElement> s : data.getAsJsonObject("customers").getAsJsonObject(customer).entrySet()) {
            reply.add(s.getKey(), s.getValue());
        }
        return reply;
    }

    private static JsonObject pushRegister(Headers h, JsonObject body) {
        accountToken(h);
        JsonObject d = object(body, "data");
        String token = required(str(d, "pushToken"), "pushToken");
        String device = required(str(d, "deviceId"), "deviceId");
        String old = KEPT.put("token " + device, token);
        if (old != null) {
            KEPT.remove("owner " + old);
        }
        KEPT.put("owner " + token, device);
        if (d.has("modules")) {
            KEPT.put("modules " + device, d.get("modules").toString());
        }
        return success();
    }

    private static JsonObject pushUpdate(Headers h, JsonObject body) {
        accountToken(h);
        JsonObject d = object(body, "data");
        String newToken = required(str(d, "newPushToken"), "newPushToken");
        String oldToken = str(d, "oldPushToken");
        String device = oldToken == null ? null : KEPT.remove("owner " + oldToken);
        if (device == null) {
            throw new Fail(404, "unknown token");
        }
        KEPT.put("owner " + newToken, device);
        KEPT.put("token " + device, newToken);
        return success();
    }

    private static JsonObject pushSettings(Headers h, JsonObject body) {
        accountToken(h);
        JsonObject d = object(body, "data");
        if (!d.has("modules") || !d.get("modules").isJsonArray()) {
            throw new Fail(400, "missing modules");
        }
        String id = str(d, "pushToken");
        KEPT.put("modules " + (id == null ? "" : id), d.get("modules").toString());
        return success();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern ARCHIVE = Pattern.compile("(?is)content-disposition:[^\r\n]*;\\s*name=\"archive\"");

    private static JsonObject upload(Headers h, byte[] in) {
        knownCustomer(h);
        String type = h.getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (!m.find()) {
            throw new Fail(400, "not multipart/form-data");
        }
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF in front of it.
        int part = indexOf(in, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), 0);
        long size = -1;
        while (part >= 0 && size < 0) {
            int headers = indexOf(in, headerEnd, part);
            int end = headers < 0 ? -1 : indexOf(in, delimiter, headers + 4);
            if (end < 0) {
                break;
            }
            String partHeaders = new String(in, part, headers - part, StandardCharsets.ISO_8859_1);
            if (ARCHIVE.matcher(partHeaders).find()) {
                size = end - (headers + 4);
            }
            part = end + 2;
        }
        if (size < 0) {
            throw new Fail(400, "missing part archive");
        }
        String device = h.getFirst("X-Device-Id");
        KEPT.put("upload " + (device == null ? "" : device), String.valueOf(size));
        JsonObject reply = success();
        reply.addProperty("size", size);
        return reply;
    }

    private static JsonObject register(JsonObject body) {
        String device = required(str(body, "device"), "device");
        String key = required(str(body, "registerKey"), "registerKey");
        KEPT.put("register " + device, key);
        JsonObject reply = new JsonObject();
        reply.addProperty("registered", true);
        return reply;
    }

    /** The pages and images the data file links to. */
    private static void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (path.startsWith("/elearning/") || path.startsWith("/notes/") || path.startsWith("/videochat/")) {
            String page = "<!DOCTYPE html><html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            error(ex, 404, "not found");
        }
    }

    // ---- helpers ----

    private static JsonObject json(String body) {
        JsonElement e;
        try {
            e = GSON.fromJson(body, JsonElement.class);
        } catch (RuntimeException ignored) {
            e = null;
        }
        if (e == null || !e.isJsonObject()) {
            throw new Fail(400, "body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            throw new Fail(400, "missing " + key);
        }
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new Fail(400, "missing " + name);
        }
        return value;
    }

    private static void knownCustomer(Headers h) {
        String customer = h.getFirst("X-Customer-Id");
        if (customer == null || !data.getAsJsonObject("customers").has(customer)) {
            throw new Fail(401, "unknown customer");
        }
    }

    private static void accountToken(Headers h) {
        String token = h.getFirst("X-i42AccountToken");
        if (token == null || token.trim().isEmpty()) {
            throw new Fail(401, "missing account token");
        }
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        send(ex, code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
