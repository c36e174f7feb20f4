// A stand-in for the app's own server, for tests and runs (not the real service): a small HTTP server on
// 127.0.0.1 that answers the six POST paths the app sends (JSON bodies, JSON replies {"data": ...}) from the
// state it keeps: the versions it offers, the boot-screen entry, the cameras' cloud records and logos, the
// feedback issue types, and the feedback and terminal reports it has received. It serves the files its
// replies name (packages, images) from a folder, under /files/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final List<String> PATHS = Arrays.asList("/version/query", "/skin/bootscreen", "/device/cloud",
            "/terminal/push", "/feedback/types", "/feedback/add");

    private final File files;
    /** Offered versions: the fields the app reads, with "file" naming the package it serves. */
    private final List<Map<String, Object>> versions = new ArrayList<>();
    private Map<String, Object> bootScreen;
    private long bootScreenId;
    /** Logo file per camera model, named in the cloud records. */
    private final Map<String, String> logos = new HashMap<>();
    private final Map<String, Map<String, Object>> clouds = new LinkedHashMap<>();
    private final List<Map<String, Object>> issueTypes = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<String, Map<String, Object>> terminals = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** @param files the folder of the files it serves; null for a new temporary folder */
    public StandInServer(File files) throws IOException {
        this.files = files != null ? files : Files.createTempDirectory("standin-server").toFile();
        String[] types = {"Connection", "Recording", "Album", "Other"};
        for (int i = 0; i < types.length; i++) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("id", (long) i + 1);
            type.put("des", types[i]);
            issueTypes.add(type);
        }
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts answering; returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The address the app is pointed at (ApiUrls.SERVER). */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Keeps a file to serve under /files/name. */
    public synchronized void putFile(String name, byte[] data) throws IOException {
        Files.write(new File(files, name).toPath(), data);
    }

    /**
     * Offers a version of a model ("app_" + app type, or a camera's "brand@@model") whose package is the
     * served file; returns the entry, for the other fields the app reads (desc, descEn, suggest, ...).
     */
    public synchronized Map<String, Object> offerVersion(int category, String model, String version,
                                                         String oldversion, String file) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("category", (long) category);
        v.put("model", model);
        v.put("version", version);
        v.put("oldversion", oldversion);
        v.put("useType", 1L);
        v.put("file", file);
        versions.add(v);
        return v;
    }

    /** The boot screen the app shows from its next start: a served image, its link, its seconds. */
    public synchronized void setBootScreen(String file, String adLink, int showTime) {
        bootScreen = new LinkedHashMap<>();
        bootScreen.put("id", ++bootScreenId);
        bootScreen.put("file", file);
        bootScreen.put("adLink", adLink);
        bootScreen.put("showTime", (long) showTime);
    }

    /** The logo (a served file) that the cloud records of a camera model name. */
    public synchronized void setLogo(String model, String file) {
        logos.put(model, file);
    }

    public synchronized Map<String, Object> getCloudRecord(String uuid) {
        return clouds.get(uuid);
    }

    public synchronized List<Map<String, Object>> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized Map<String, Object> getTerminal(String imei) {
        return terminals.get(imei);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
            if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                File f = new File(files, path.substring("/files/".length()));
                if (f.getName().isEmpty() || !f.getParentFile().equals(files) || !f.isFile()) {
                    send(ex, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            } else if (PATHS.contains(path) && "POST".equals(ex.getRequestMethod())) {
                Object body = new Json(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).value();
                Object data;
                synchronized (this) {
                    data = answer(path, body instanceof Map ? cast(body) : new HashMap<>(), base);
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                if (data != null) {
                    reply.put("data", data);
                }
                send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The reply's data for a request; null for none. */
    private Object answer(String path, Map<String, Object> body, String base) throws IOException {
        switch (path) {
            case "/version/query": { // {"data":[{model, region, version, useType}]}: the newer versions offered
                List<Object> newer = new ArrayList<>();
                Object asked = body.get("data");
                for (Object o : asked instanceof List ? (List<?>) asked : new ArrayList<>()) {
                    Map<String, Object> a = cast(o);
                    for (Map<String, Object> v : versions) {
                        if (v.get("model").equals(a.get("model")) && String.valueOf(v.get("useType"))
                                .equals(String.valueOf(a.get("useType")))
                                && isNewer((String) v.get("version"), (String) a.get("version"))) {
                            Map<String, Object> r = new LinkedHashMap<>(v);
                            File f = new File(files, (String) r.remove("file"));
                            r.put("downloadPath", base + f.getName());
                            r.put("md5", md5(f));
                            r.put("size", f.length());
                            newer.add(r);
                        }
                    }
                }
                return newer;
            }
            case "/skin/bootscreen": { // {model, lang}: {id, imgUrl, adLink, showTime}
                if (bootScreen == null) {
                    return null;
                }
                Map<String, Object> r = new LinkedHashMap<>(bootScreen);
                r.put("imgUrl", base + r.remove("file"));
                return r;
            }
            case "/device/cloud": { // {uuid, brand, model}: the camera's record, made at its first report
                Map<String, Object> rec = clouds.computeIfAbsent(String.valueOf(body.get("uuid")), uuid -> {
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("uuid", uuid);
                    n.put("bindtime", System.currentTimeMillis());
                    return n;
                });
                rec.put("brand", body.get("brand"));
                rec.put("model", body.get("model"));
                String logo = logos.get(String.valueOf(body.get("model")));
                rec.put("devLogoPath", logo == null ? "" : base + logo);
                return rec;
            }
            case "/terminal/push": // {imei, model, version, phone, cameras}
                terminals.put(String.valueOf(body.get("imei")), body);
                return null;
            case "/feedback/types": // {model, lang}
                return issueTypes;
            default: // "/feedback/add": {type, catalog, imei, content, contactType, contact, model, version}
                feedbacks.add(body);
                return null;
        }
    }

    /** Whether version sorts after current, by dot-separated parts (numbers as numbers); any beats none. */
    private static boolean isNewer(String version, String current) {
        if (current == null || current.isEmpty()) {
            return true;
        }
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int c = a[i].matches("\\d+") && b[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i])) : a[i].compareToIgnoreCase(b[i]);
            if (c != 0) {
                return c > 0;
            }
        }
        return a.length > b.length;
    }

    private static String md5(File f) throws IOException {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** JSON read into maps, lists, strings, longs, doubles, booleans and null; and written back. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            if (i >= s.length()) {
                return null;
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b'
                                    : ch == 'f' ? '\f' : ch;
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if ("null".equals(word) || "true".equals(word) || "false".equals(word)) {
                return "null".equals(word) ? null : Boolean.valueOf(word);
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : '}';
        }

        static String write(Object o) {
            if (o instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':')
                            .append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (o instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object v : (List<?>) o) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(v));
                }
                return sb.append(']').toString();
            }
            if (o instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray()) {
                    sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
                }
                return sb.append('"').toString();
            }
            return String.valueOf(o);
        }
    }

    /** java -cp target/classes standin.StandInServer [port] [files folder] */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 1 ? new File(args[1]) : null);
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/, files " + server.files);
        Thread.currentThread().join();
    }
}
