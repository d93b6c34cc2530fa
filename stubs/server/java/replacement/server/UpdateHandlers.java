/*
 * Stand-in for the app's backend, which cannot be had here: app and firmware update information
 * and files, from the folder dataDir/updates/:
 *   app.json       {"versionCode":43,"versionName":"2.4.1","file":"app.apk","updateFlag":0,"description":""}
 *   firmware.json  [{"appType":100,"appCode":123456789,"versionCode":7,"versionName":"v7","file":"fw7.bin"}, ...]
 * "file" names a file of that folder, served at /helo/updates/<file> with its length; instead of
 * "file" a descriptor may give an absolute "filepath". A firmware's description is the MD5 of its
 * file unless the descriptor gives one. No descriptor means "no update".
 */
package replacement.server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's update checks from the JSON descriptors in the updates folder. app and
 * firmware reply 200007 with the descriptor's info when its versionCode is above the caller's, and
 * 200008 otherwise. allFirmware lists the firmware entries from the index start onward. download
 * serves the named file, so the URLs that info builds point back at this server's own host.
 */
final class UpdateHandlers {

    static final int VERSION_NOT_LATEST = 200007;
    static final int VERSION_IS_LATEST = 200008;

    private final BackendServer s;
    private final File dir;

    UpdateHandlers(BackendServer s) {
        this.s = s;
        this.dir = new File(s.dataDir, "updates");
    }

    void register(Map<String, BackendServer.Action> m) {
        m.put("getAppUpdatepath.do", this::app);
        m.put("getFirmwarepath.do", this::firmware);
        m.put("getAllFirmware.do", this::allFirmware);
    }

    private Object descriptor(String name) {
        File f = new File(dir, name);
        if (!f.isFile()) {
            return null;
        }
        try {
            return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            s.log("WARN cannot read " + f + ": " + e);
            return null;
        }
    }

    /** The reply's "data": version, name, download URL, flag and description (MD5 for firmware). */
    private Map<String, Object> info(Map<String, Object> d, BackendServer.Req r, boolean md5) throws IOException {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("versionCode", Store.num(d, "versionCode"));
        o.put("versionName", Store.str(d, "versionName"));
        String file = Store.str(d, "file");
        String path = Store.str(d, "filepath");
        if (path.isEmpty() && !file.isEmpty()) {
            path = "http://" + r.host + "/" + BackendServer.PROJECT + "/updates/"
                    + URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20");
        }
        o.put("filepath", path);
        o.put("updateFlag", Store.num(d, "updateFlag"));
        String desc = Store.str(d, "description");
        File f = new File(dir, file);
        if (md5 && desc.isEmpty() && !file.isEmpty() && f.isFile()) {
            desc = md5(Files.readAllBytes(f.toPath()));
        }
        o.put("description", desc);
        return o;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Object app(BackendServer.Req r) throws IOException {
        Object d = descriptor("app.json");
        long have = Store.parseLong(r.p("versionCode"), 0);
        if (d instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) d;
            boolean sameType = !m.containsKey("appType") || Store.num(m, "appType") == Store.parseLong(r.p("appType"), 9);
            if (sameType && Store.num(m, "versionCode") > have) {
                return Json.obj("statusCode", VERSION_NOT_LATEST, "data", info(m, r, false));
            }
        }
        return Json.obj("statusCode", VERSION_IS_LATEST, "msg", "no newer app");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> firmwares() {
        Object d = descriptor("firmware.json");
        List<Map<String, Object>> out = new ArrayList<>();
        if (d instanceof Map) {
            out.add((Map<String, Object>) d);
        } else if (d instanceof List) {
            for (Object o : (List<Object>) d) {
                if (o instanceof Map) {
                    out.add((Map<String, Object>) o);
                }
            }
        }
        return out;
    }

    private Object firmware(BackendServer.Req r) throws IOException {
        long have = Store.parseLong(r.p("versionCode"), 0);
        long type = Store.parseLong(r.p("appType"), 0);
        long code = Store.parseLong(r.p("appCode"), 0);
        Map<String, Object> best = null;
        for (Map<String, Object> f : firmwares()) {
            boolean fits = (!f.containsKey("appType") || Store.num(f, "appType") == type)
                    && (!f.containsKey("appCode") || Store.num(f, "appCode") == code);
            // Among the fitting descriptors, the highest versionCode wins; a descriptor without
            // appType or appCode fits any caller. For example, if entries 5 and 7 fit and the
            // caller sends versionCode 6, entry 7 is answered with 200007; sending 7 gives 200008.
            if (fits && (best == null || Store.num(f, "versionCode") > Store.num(best, "versionCode"))) {
                best = f;
            }
        }
        if (best != null && Store.num(best, "versionCode") > have) {
            return Json.obj("statusCode", VERSION_NOT_LATEST, "data", info(best, r, true));
        }
        return Json.obj("statusCode", VERSION_IS_LATEST, "msg", "no newer firmware");
    }

    private Object allFirmware(BackendServer.Req r) throws IOException {
        List<Map<String, Object>> all = firmwares();
        int start = (int) Math.max(0, Store.parseLong(r.p("start"), 0));
        List<Object> data = new ArrayList<>();
        for (int i = start; i < all.size(); i++) {
            Map<String, Object> o = info(all.get(i), r, true);
            o.put("appType", Store.num(all.get(i), "appType"));
            data.add(o);
        }
        return Json.obj("statusCode", 1, "data", data);
    }

    /** GET /helo/updates/<name>: a file of the updates folder, with its length. */
    BackendServer.Resp download(String name) throws IOException {
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            return BackendServer.Resp.text(404, "no such update file: " + name);
        }
        return new BackendServer.Resp(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }
}
