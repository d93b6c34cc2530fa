/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server (JDK only) that
 * answers every action the app calls under /helo/<action> from the state it stores in its data
 * dir, plus plain stand-ins for the account service scripts and the location lookups at their
 * root paths.
 *
 * Start: javac -d target/server $(find stubs/server -name '*.java')
 *        java -cp target/server replacement.server.BackendServer [port] [dataDir]
 * (defaults 18080 and target/server-data, bound to 127.0.0.1). In-process: start(port, dataDir)
 * and stop(); port 0 picks a free port (see getPort()).
 */
package replacement.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 18080;
    public static final String PROJECT = "helo";
    public static final String DEFAULT_DATA_DIR = "target/server-data";

    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Store store;
    final File dataDir;
    final Data data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Action> backend = new HashMap<>();
    private final Map<String, Action> root = new HashMap<>();
    private final UpdateHandlers updates;

    interface Action {
        Object run(Req r) throws Exception;
    }

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        this.data = new Data(this);
        new SessionHandlers(this).register(backend);
        new MeasureHandlers(this).register(backend);
        new ReportHandlers(this).register(backend);
        new WeCareHandlers(this).register(backend);
        new SosHandlers(this).register(backend);
        updates = new UpdateHandlers(this);
        updates.register(backend);
        new AccountHandlers(this).register(root);
        http = HttpServer.create(new InetSocketAddress(HOST, port), 64);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        log("backend stand-in listening on http://" + HOST + ":" + getPort() + "/" + PROJECT
                + "/ , data in " + dataDir.getAbsolutePath());
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) keeping its state in dataDir. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("backend stand-in stopped");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        final BackendServer s = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ------------------------------------------------------------------ request handling

    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class Req {
        String method;
        String path;
        String host;
        Headers headers;
        byte[] body = new byte[0];
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        /** The first of the named parameters that was sent, else "". */
        String p(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null) {
                    return v;
                }
            }
            return "";
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** The user id, whichever of its three spellings the caller used. */
        long uid() {
            return Store.parseLong(p("userID", "userId", "userid"), 0);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, Object o) {
            return new Resp(status, "application/json;charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String s) {
            return new Resp(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = null;
        try {
            r = parse(ex);
            resp = route(r);
        } catch (Exception e) {
            resp = Resp.json(500, Json.obj("statusCode", 0, "msg", String.valueOf(e)));
            log("ERROR " + (r == null ? ex.getRequestURI() : r.path) + " " + e);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
        if (r != null) {
            String shown = resp.type.startsWith("application/json") ? new String(resp.body, StandardCharsets.UTF_8)
                    : "<" + resp.body.length + " bytes " + resp.type + ">";
            log(r.method + " " + r.path + " " + clip(r.params.toString() + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()), 300)
                    + " -> " + resp.status + " " + clip(shown, 400));
        }
    }

    private Object dispatch(Action a, Req r) throws Exception {
        synchronized (store) {
            return a.run(r);
        }
    }

    private Resp route(Req r) throws Exception {
        String base = "/" + PROJECT;
        Object out;
        if (r.path.equals(base) || r.path.equals(base + "/")) {
            out = Resp.text(200, "helo backend stand-in\n");
        } else if (r.path.startsWith(base + "/updates/")) {
            out = updates.download(r.path.substring((base + "/updates/").length()));
        } else if (r.path.startsWith(base + "/")) {
            Action a = backend.get(r.path.substring(base.length() + 1));
            out = a == null ? Resp.json(404, Json.obj("statusCode", 0, "msg", "unknown action")) : dispatch(a, r);
        } else {
            Action a = root.get(r.path);
            out = a == null ? Resp.json(404, Json.obj("statusCode", 0, "msg", "not found")) : dispatch(a, r);
        }
        return out instanceof Resp ? (Resp) out : Resp.json(200, out);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        r.host = r.header("Host") == null ? HOST + ":" + getPort() : r.header("Host");
        String raw = ex.getRequestURI().getRawPath();
        r.path = URLDecoder.decode(raw.replaceAll("/+", "/"), StandardCharsets.UTF_8);
        form(ex.getRequestURI().getRawQuery(), r.params);
        r.body = ex.getRequestBody().readAllBytes();
        String ct = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
        } else if (ct.toLowerCase().startsWith("multipart/form-data")) {
            int b = ct.indexOf("boundary=");
            if (b >= 0) {
                String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
                multipart(r, boundary);
            }
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            if (all.startsWith("\r\n", start)) {
                start += 2;
            }
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start, next);
            int he = part.indexOf("\r\n\r\n");
            if (he >= 0) {
                String hdrs = part.substring(0, he);
                byte[] content = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(hdrs, "name");
                String fileName = attr(hdrs, "filename");
                if (name != null) {
                    if (fileName != null) {
                        r.files.put(name, new Upload(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), content));
                    } else {
                        r.params.put(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                                new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String t = piece.trim();
                if (t.startsWith(key + "=")) {
                    return t.substring(key.length() + 1).replaceAll("^\"|\"$", "");
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ shared helpers

    /** Writes a line to stdout and to dataDir/server.log. */
    void log(String line) {
        String stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line;
        synchronized (this) {
            System.out.println("[server] " + stamped);
            appendLine(new File(dataDir, "server.log"), stamped);
        }
    }

    /** Appends one line to a file of the data dir (outboxes, pins.txt, the log). */
    static void appendLine(File f, String line) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8)) {
            w.write(line);
            w.write('\n');
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f, e);
        }
    }

    private static String clip(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n) + "...";
    }

    /**
     * The zone that a client's offsets describe. The app sends the raw offset, or raw + DST
     * savings all year; when they match this machine's zone its rules are used (so summer and
     * winter times both come out right), otherwise the offset is taken as fixed.
     */
    static ZoneId zoneOf(long offsetMs, long dstMs) {
        TimeZone d = TimeZone.getDefault();
        if (offsetMs == d.getRawOffset() || offsetMs == (long) d.getRawOffset() + d.getDSTSavings()) {
            return d.toZoneId();
        }
        long sec = Math.max(-18 * 3600, Math.min(18 * 3600, offsetMs / 1000));
        return ZoneOffset.ofTotalSeconds((int) sec);
    }

    /**
     * The zone of a request: the time_zone / time_dst headers when sent (and then remembered
     * for the user), else the user's last known zone, else this machine's zone.
     */
    ZoneId zone(Req r, Map<String, Object> user) {
        String h = r.header("time_zone");
        if (h != null && !h.trim().isEmpty()) {
            long off = Store.parseLong(h, 0);
            long dst = Store.parseLong(r.header("time_dst"), 0);
            if (user != null && (Store.num(user, "tzOffset") != off || Store.num(user, "tzDst") != dst || !user.containsKey("tzOffset"))) {
                user.put("tzOffset", off);
                user.put("tzDst", dst);
                store.users.save();
            }
            return zoneOf(off, dst);
        }
        return userZone(user);
    }

    static ZoneId userZone(Map<String, Object> user) {
        if (user != null && user.containsKey("tzOffset")) {
            return zoneOf(Store.num(user, "tzOffset"), Store.num(user, "tzDst"));
        }
        return TimeZone.getDefault().toZoneId();
    }

    static String fmt(long epochSec, ZoneId z) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSec), z).format(LOCAL);
    }

    /** Parses a device-local "yyyy-MM-dd HH:mm:ss" in zone z; -1 when it does not parse. */
    static long parseLocal(String s, ZoneId z) {
        try {
            return LocalDateTime.parse(s.trim(), LOCAL).atZone(z).toEpochSecond();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A timestamp parameter in seconds; values above 10^11 were sent in milliseconds. */
    static long seconds(String v) {
        long t = Store.parseLong(v, 0);
        return t > 100_000_000_000L ? t / 1000 : t;
    }

    Map<String, Object> user(long id) {
        return id <= 0 ? null : store.users.byId(id);
    }

    static Map<String, Object> ok() {
        return Json.obj("statusCode", 1);
    }

    static Map<String, Object> fail(String msg) {
        return Json.obj("statusCode", 0, "msg", msg);
    }
}
