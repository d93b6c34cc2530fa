/*
 * Stand-in for the app's backend, which cannot be had here: SOS contacts, guardian settings and
 * the mails / messages the app asks it to send. Nothing is really sent: each message is written
 * to the log and to a file per kind in the data dir (messages-sos.jsonl, messages-guardian.jsonl,
 * messages-mail.jsonl), with the recipients worked out from the stored contacts and followers.
 */
package replacement.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the SOS and guardian actions from the Store tables, keyed by the requesting user's id.
 * SOS contacts live in sos, one threshold row per user lives in guardians, and follower links live
 * in relations. The three message actions work out the recipients through record: contact e-mails,
 * plus followers whose appstatus is "1" (optionally only those marked isGuardian). Each call then
 * appends one JSON line to a per-kind file and writes one log line.
 */
final class SosHandlers {

    static final String[] THRESHOLDS = {"dyastolicLower", "dyastolicHighter", "systolicLower", "systolicHighter",
        "heartLower", "heartHighter", "breathLower", "breathHighter"};
    static final String[] SWITCHES = {"isToMe", "isToSOS", "isToWeCare"};
    static final String[] CONTACT = {"sosUserName", "prefix", "sosPhoneNumber", "country", "email", "isHelo", "userIDHelo"};

    private final BackendServer s;

    SosHandlers(BackendServer s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Action> m) {
        m.put("getSosContact.do", this::contacts);
        m.put("addSosContact.do", r -> saveContact(r, false));
        m.put("updateSosContact.do", r -> saveContact(r, true));
        m.put("delSosContact.do", this::deleteContact);
        m.put("findGuardian.do", this::findGuardian);
        m.put("saveGuardian.do", this::saveGuardian);
        m.put("saveWeCareGuardian.do", this::saveWeCareGuardian);
        m.put("sendIosMail.do", this::sosMail);
        m.put("sendMessageToGuardian.do", this::guardianMessage);
        m.put("sendMail.do", this::mail);
    }

    private Object contacts(BackendServer.Req r) {
        long uid = r.uid();
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> c : s.store.sos.all(x -> Store.num(x, "userId") == uid)) {
            Map<String, Object> o = Json.obj("id", "" + Store.num(c, "id"));
            for (String k : CONTACT) {
                o.put(k, Store.str(c, k));
            }
            info.add(o);
        }
        return Json.obj("statusCode", 1, "info", info);
    }

    private Object saveContact(BackendServer.Req r, boolean update) {
        long uid = r.uid();
        if (s.user(uid) == null) {
            return BackendServer.fail("unknown user");
        }
        if (r.p("sosUserName").trim().isEmpty() && r.p("sosPhoneNumber").trim().isEmpty() && r.p("email").trim().isEmpty()) {
            return BackendServer.fail("a contact needs a name, a number or an e-mail");
        }
        Map<String, Object> c;
        if (update) {
            c = s.store.sos.byId(Store.parseLong(r.p("sosContactId"), 0));
            if (c == null || Store.num(c, "userId") != uid) {
                return BackendServer.fail("no such SOS contact of this user");
            }
        } else {
            c = new LinkedHashMap<>();
            c.put("userId", uid);
        }
        for (String k : CONTACT) {
            c.put(k, r.p(k).trim());
        }
        if (Store.str(c, "isHelo").isEmpty()) {
            c.put("isHelo", "0");
        }
        if (update) {
            s.store.sos.save();
        } else {
            c = s.store.sos.insert(c);
        }
        return Json.obj("statusCode", 1, "id", "" + Store.num(c, "id"));
    }

    private Object deleteContact(BackendServer.Req r) {
        Map<String, Object> c = s.store.sos.byId(Store.parseLong(r.p("sosContactId"), 0));
        if (c == null) {
            return BackendServer.fail("no such SOS contact");
        }
        s.store.sos.delete(c);
        return BackendServer.ok();
    }

    private Object findGuardian(BackendServer.Req r) {
        long uid = r.uid();
        List<Object> info = new ArrayList<>();
        Map<String, Object> g = s.store.guardians.first(x -> Store.num(x, "userId") == uid);
        if (g != null) {
            Map<String, Object> o = new LinkedHashMap<>();
            for (String k : THRESHOLDS) {
                if (g.containsKey(k)) {
                    o.put(k, Store.num(g, k));
                }
            }
            for (String k : SWITCHES) {
                o.put(k, Store.num(g, k));
            }
            info.add(o);
        }
        return Json.obj("statusCode", 1, "info", info);
    }

    /** data = the JSON object of thresholds and switches; it replaces the user's settings. */
    @SuppressWarnings("unchecked")
    private Object saveGuardian(BackendServer.Req r) {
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
        if (!(parsed instanceof Map)) {
            return BackendServer.fail("data is not a JSON object");
        }
        Map<String, Object> in = (Map<String, Object>) parsed;
        Map<String, Object> g = s.store.guardians.first(x -> Store.num(x, "userId") == uid);
        boolean isNew = g == null;
        if (isNew) {
            g = new LinkedHashMap<>();
        }
        // The existing row is cleared in place and only its id is kept, so thresholds missing from
        // data are dropped rather than carried over. Each switch is stored as 1 only when it was
        // sent as 1, and as 0 otherwise.
        Object id = g.get("id");
        g.clear();
        if (id != null) {
            g.put("id", id);
        }
        g.put("userId", uid);
        for (String k : THRESHOLDS) {
            if (in.get(k) != null) {
                g.put(k, Store.num(in, k));
            }
        }
        for (String k : SWITCHES) {
            g.put(k, Store.num(in, k) == 1 ? 1L : 0L);
        }
        if (isNew) {
            s.store.guardians.insert(g);
        } else {
            s.store.guardians.save();
        }
        return BackendServer.ok();
    }

    /** data = [{"friendId":..,"isGuardian":0|1}]: marks which followers are my guardians. */
    @SuppressWarnings("unchecked")
    private Object saveWeCareGuardian(BackendServer.Req r) {
        long uid = r.uid();
        Object parsed;
        try {
            parsed = Json.parse(r.p("data"));
        } catch (IllegalArgumentException e) {
            return BackendServer.fail("data is not JSON: " + e.getMessage());
        }
        if (!(parsed instanceof List)) {
            return BackendServer.fail("data is not a JSON array");
        }
        int changed = 0;
        for (Object el : (List<Object>) parsed) {
            if (!(el instanceof Map)) {
                continue;
            }
            Map<String, Object> o = (Map<String, Object>) el;
            long friend = Store.num(o, "friendId");
            // A friendId matches every relation where that friend follows this user. Entries with
            // no match change nothing, and the relations table is rewritten even when changed
            // stays 0.
            for (Map<String, Object> rel : s.store.relations.all(x -> Store.num(x, "targetId") == uid && Store.num(x, "requesterId") == friend)) {
                rel.put("isGuardian", Store.num(o, "isGuardian") == 1 ? 1L : 0L);
                changed++;
            }
        }
        s.store.relations.save();
        return Json.obj("statusCode", 1, "changed", changed);
    }

    private List<Object> contactMails(long uid) {
        List<Object> to = new ArrayList<>();
        for (Map<String, Object> c : s.store.sos.all(x -> Store.num(x, "userId") == uid)) {
            if (!Store.str(c, "email").isEmpty()) {
                to.add(Store.str(c, "email"));
            }
        }
        return to;
    }

    private List<Object> followers(long uid, boolean guardiansOnly) {
        List<Object> to = new ArrayList<>();
        for (Map<String, Object> rel : s.store.relations.all(x -> Store.num(x, "targetId") == uid && "1".equals(Store.str(x, "appstatus")))) {
            if (!guardiansOnly || Store.num(rel, "isGuardian") == 1) {
                to.add(Store.num(rel, "requesterId"));
            }
        }
        return to;
    }

    private Object record(String kind, Map<String, Object> msg) {
        Map<String, Object> line = Json.obj("time", BackendServer.fmt(System.currentTimeMillis() / 1000, BackendServer.userZone(null)),
                "kind", kind);
        line.putAll(msg);
        BackendServer.appendLine(new File(s.dataDir, "messages-" + kind + ".jsonl"), Json.write(line));
        s.log("MAIL " + kind + " " + Json.write(msg));
        return BackendServer.ok();
    }

    /** SOS alarm: mailed to the SOS contacts, pushed (details) to the accepted followers. */
    private Object sosMail(BackendServer.Req r) {
        long uid = r.uid();
        if (s.user(uid) == null) {
            return BackendServer.fail("unknown user");
        }
        return record("sos", Json.obj("userID", uid, "mailTo", contactMails(uid), "pushTo", followers(uid, false),
                "subject", r.p("subject"), "content", r.p("content"), "notice", r.p("notice"), "details", r.p("details")));
    }

    /** Threshold alert: to the SOS contacts when isToSOS, to guardian followers when isToWeCare. */
    private Object guardianMessage(BackendServer.Req r) {
        long uid = r.uid();
        if (s.user(uid) == null) {
            return BackendServer.fail("unknown user");
        }
        boolean toSos = "1".equals(r.p("isToSOS").trim());
        boolean toWeCare = "1".equals(r.p("isToWeCare").trim());
        return record("guardian", Json.obj("userID", uid, "mailTo", toSos ? contactMails(uid) : new ArrayList<>(),
                "pushTo", toWeCare ? followers(uid, true) : new ArrayList<>(), "subject", r.p("subject"), "content", r.p("content")));
    }

    private Object mail(BackendServer.Req r) {
        long uid = r.uid();
        if (s.user(uid) == null) {
            return BackendServer.fail("unknown user");
        }
        return record("mail", Json.obj("userID", uid, "mailTo", contactMails(uid), "action", r.p("action"),
                "deviceid", r.p("deviceid")));
    }
}
