// Part of the stand-in of the app's PHP server (a test/run replacement, not the real server):
// the HTTP server under /mobile2/sPOD/, its live data (loaded from the seed), the call log and the kept files.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    static final String BASE = "/mobile2/sPOD/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private JsonObject data;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(BASE, this::serve);
        reset();
        LoginPaths.register(this);
        DeliveryDetailPaths.register(this);
        BranchPaths.register(this);
        UserPaths.register(this);
        LeavePaths.register(this);
        ManifestPaths.register(this);
        PodPaths.register(this);
        ScanDocPaths.register(this);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        Path seed = Path.of(System.getProperty("stub.seed", "stubs/seed.json"));
        try {
            data = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        calls.clear();
        files.clear();
    }

    public synchronized JsonObject data() {
        return data;
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized void on(String path, Handler h) {
        handlers.put(path, h);
    }

    public synchronized void keepFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    // Helpers for the path classes.

    /** A row's value as text; "" when the key is missing or null. */
    static String str(JsonObject row, String key) {
        JsonElement v = row.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The time the stand-in stamps on what it keeps. */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", "ok");
        return r;
    }

    public static JsonObject error(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "error");
        r.addProperty("error", text);
        return r;
    }

    /** The seed section (a JSON array) of that name in the live data. */
    public synchronized JsonArray rows(String section) {
        return data.getAsJsonArray(section);
    }

    /** The first row of a section whose string fields equal the given values (key, value, key, value...); null if none. */
    public synchronized JsonObject find(String section, String... keysAndValues) {
        for (JsonElement e : rows(section)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < keysAndValues.length && match; i += 2) {
                JsonElement v = row.get(keysAndValues[i]);
                match = v != null && !v.isJsonNull() && v.getAsString().equals(keysAndValues[i + 1]);
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(BASE.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            int code = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            synchronized (this) {
                calls.add(name);
                Handler h = handlers.get(name);
                if (name.startsWith("files/") && files.containsKey(name.substring(6))) {
                    out = files.get(name.substring(6));
                    type = URLConnection.guessContentTypeFromName(name);
                    if (type == null) {
                        type = "application/octet-stream";
                    }
                } else if (h == null) {
                    code = 404;
                    type = "text/plain; charset=utf-8";
                    out = ("unknown path: " + name).getBytes(StandardCharsets.UTF_8);
                } else {
                    try {
                        Req req = new Req(name, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                        out = GSON.toJson(h.handle(req)).getBytes(StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        code = 500;
                        type = "text/plain; charset=utf-8";
                        out = String.valueOf(e.getMessage() != null ? e.getMessage() : e).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                ex.getResponseBody().write(out);
            }
        } finally {
            ex.close();
        }
    }
}
