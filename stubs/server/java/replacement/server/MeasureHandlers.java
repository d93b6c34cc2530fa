/*
 * Stand-in for the app's backend, which cannot be had here: measurement uploads (add.do with
 * its ECG / pulse-wave files, bleOffData.do, lifeStyle/saveLifeStyleInfos.action) and the ECG
 * sample download (/ecg/ecgVedioDownload.action).
 */
package replacement.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class MeasureHandlers {

    private final BackendServer s;

    MeasureHandlers(BackendServer s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Action> m) {
        m.put("add.do", this::add);
        m.put("bleOffData.do", this::bleOffData);
        m.put("lifeStyle/saveLifeStyleInfos.action", this::lifestyle);
        m.put("ecg/ecgVedioDownload.action", this::ecgDownload);
    }

    private Object add(BackendServer.Req r) throws IOException {
        long uid = r.uid();
        Map<String, Object> user = s.user(uid);
        if (user == null) {
            return BackendServer.fail("unknown user");
        }
        String type = r.p("measuretype", "measureType");
        String value = r.p("measureData");
        if (type.trim().isEmpty() || value.trim().isEmpty()) {
            return BackendServer.fail("measuretype and measureData are required");
        }
        ZoneId z = s.zone(r, user);
        long ts = BackendServer.parseLocal(r.p("measuredate"), z);
        if (ts < 0) {
            return BackendServer.fail("measuredate must be yyyy-MM-dd HH:mm:ss");
        }
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("localDate", r.p("measuredate").trim());
        more.put("source", "add.do");
        more.put("counter", false);
        for (String k : new String[] {"rating", "latitude", "longitude", "extra"}) {
            if (r.has(k)) {
                more.put(k, r.p(k));
            }
        }
        Object[] res = s.data.add(uid, type, value, ts, more);
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) res[0];
        boolean changed = false;
        changed |= keepFile(row, "ecgFile", "ecg", r.files.get("ecgVedio"), r.params.get("ecgVedio"));
        changed |= keepFile(row, "ppgFile", "ppg", r.files.get("ppgVedio"), r.params.get("ppgVedio"));
        if (changed) {
            s.store.measures.save();
        }
        return Json.obj("statusCode", 1, "id", Store.num(row, "id"), "duplicate", !((Boolean) res[1]));
    }

    /**
     * Keeps an uploaded sample file (or the samples sent as text, uncompressed when they were
     * compressed) under dataDir/files/<kind>/<userId>/ and links it to the measurement.
     */
    private boolean keepFile(Map<String, Object> row, String key, String kind, BackendServer.Upload up, String text)
            throws IOException {
        byte[] bytes;
        String name;
        if (up != null) {
            bytes = up.bytes;
            name = up.fileName;
        } else if (text != null && !text.isEmpty()) {
            String plain = uncompress(text);
            bytes = (plain != null ? plain : text).getBytes(StandardCharsets.UTF_8);
            name = kind + ".txt";
        } else {
            return false;
        }
        File dir = new File(s.dataDir, "files/" + kind + "/" + Store.num(row, "userId"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(dir, Store.num(row, "id") + "_" + safe);
        Files.write(f.toPath(), bytes);
        row.put(key, s.dataDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
        return true;
    }

    /** The text form of the app's ZipUtil: UTF-8 text, gzip, then Base64 without line breaks. */
    static String compress(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    /** Inverse of compress; null for text that is not in that form. */
    static String uncompress(String packed) {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(packed.trim())))) {
            return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String alias(Map<String, Object> o, String... keys) {
        for (String k : keys) {
            if (o.get(k) != null) {
                return o.get(k).toString();
            }
        }
        return null;
    }

    /** Offline device records: a JSON array of objects. */
    @SuppressWarnings("unchecked")
    private Object bleOffData(BackendServer.Req r) {
        long uid = r.uid();
        if (s.user(uid) == null) {
            return BackendServer.fail("unknown user");
        }
        Object parsed;
        try {
            parsed = Json.parse(r.p("data"));
        } catch (IllegalArgumentException e) {
            return BackendServer.fail("data is not JSON: " + e.getMessage());
        }
        if (!(parsed instanceof List)) {
            return BackendServer.fail("data is not a JSON array");
        }
        int added = 0;
        int skipped = 0;
        for (Object el : (List<Object>) parsed) {
            Map<String, Object> o = null;
            if (el instanceof Map) {
                o = (Map<String, Object>) el;
            }
            String type = o == null ? null : alias(o, "dataType", "type", "measuretype", "measureType");
            String value = o == null ? null : alias(o, "dataSource", "data", "measureData", "value");
            long time = o == null ? 0 : Store.parseLong(alias(o, "time"), 0);
            if (type == null || value == null || time <= 0 || type.isEmpty()) {
                skipped++;
                continue;
            }
            Map<String, Object> more = new LinkedHashMap<>();
            more.put("source", "bleOffData.do");
            more.put("counter", true);
            String mac = alias(o, "mac", "MAC");
            if (mac != null) {
                more.put("mac", mac);
            }
            String lat = alias(o, "latitude", "lat");
            String lng = alias(o, "longitude", "lng");
            if (lat != null && lng != null && Math.abs(Store.parseLong(lat, 1000)) < 1000) {
                more.put("latitude", lat);
                more.put("longitude", lng);
            }
            long ts = time > 100_000_000_000L ? time / 1000 : time;
            if ((Boolean) s.data.add(uid, type, value, ts, more)[1]) {
                added++;
            }
        }
        return Json.obj("statusCode", 1, "added", added, "skipped", skipped);
    }

    /** NewOutLineEntity rows: kept as sent, and their HR, BP, BR and step values as measurements. */
    @SuppressWarnings("unchecked")
    private Object lifestyle(BackendServer.Req r) {
        Object parsed;
        try {
            parsed = Json.parse(r.p("info"));
        } catch (IllegalArgumentException e) {
            return BackendServer.fail("info is not JSON: " + e.getMessage());
        }
        if (!(parsed instanceof List)) {
            return BackendServer.fail("info is not a JSON array");
        }
        int added = 0;
        for (Object el : (List<Object>) parsed) {
            if (!(el instanceof Map)) {
                continue;
            }
            Map<String, Object> o = (Map<String, Object>) el;
            long uid = Store.num(o, "userId") > 0 ? Store.num(o, "userId") : r.uid();
            long ms = Store.num(o, "measureTimestamp");
            if (s.user(uid) == null || ms <= 0) {
                continue;
            }
            Map<String, Object> same = s.store.lifestyle.first(x -> Store.num(x, "userId") == uid && Store.num(x, "measureTimestamp") == ms);
            if (same == null) {
                Map<String, Object> row = new LinkedHashMap<>(o);
                row.put("userId", uid);
                s.store.lifestyle.insert(row);
                added++;
            }
            long ts = ms > 100_000_000_000L ? ms / 1000 : ms;
            Map<String, Object> more = new LinkedHashMap<>();
            more.put("source", "lifestyle");
            more.put("counter", true);
            if (Store.num(o, "hrValue") > 0) {
                s.data.add(uid, Data.HR, "" + Store.num(o, "hrValue"), ts, more);
            }
            if (Store.num(o, "sysValue") > 0 && Store.num(o, "diaValue") > 0) {
                s.data.add(uid, Data.BP, Store.num(o, "sysValue") + "/" + Store.num(o, "diaValue"), ts, more);
            }
            if (Store.num(o, "brValue") > 0) {
                s.data.add(uid, Data.BR, "" + Store.num(o, "brValue"), ts, more);
            }
            if (Store.num(o, "stepValue") > 0) {
                s.data.add(uid, Data.STEPS, "" + Store.num(o, "stepValue"), ts, more);
            }
        }
        return Json.obj("statusCode", 1, "added", added);
    }

    /**
     * The ECG samples kept for one ECG measurement of the user, compressed like the app's
     * ZipUtil (gzip, Base64) and sent as text; 404 when there is none.
     */
    private Object ecgDownload(BackendServer.Req r) throws IOException {
        long id = Store.parseLong(r.p("ecgId"), 0);
        Map<String, Object> row = s.store.measures.byId(id);
        if (row == null || !Data.ECG.equals(Store.str(row, "type")) || Store.num(row, "userId") != r.uid()
                || Store.str(row, "ecgFile").isEmpty()) {
            return BackendServer.Resp.text(404, "no ECG samples for ecgId " + r.p("ecgId") + " of user " + r.p("userId", "userID"));
        }
        String text = new String(Files.readAllBytes(new File(s.dataDir, Store.str(row, "ecgFile")).toPath()), StandardCharsets.UTF_8);
        return BackendServer.Resp.text(200, compress(text));
    }
}
