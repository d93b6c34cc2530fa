/*
 * Stand-in for the app's backend, which cannot be had here: users and session tokens
 * (addUser.do, login.do).
 */
package replacement.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class SessionHandlers {

    private final BackendServer s;

    SessionHandlers(BackendServer s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Action> m) {
        m.put("addUser.do", this::addUser);
        m.put("login.do", this::login);
    }

    /** "1" male, "2" female, from the spellings the app and the account service use. */
    static String sex(String v) {
        String k = v == null ? "" : v.trim().toLowerCase();
        if (k.equals("1") || k.equals("m") || k.equals("male")) {
            return "1";
        }
        if (k.equals("2") || k.equals("f") || k.equals("female")) {
            return "2";
        }
        return k;
    }

    /**
     * Finds or creates the user of a Helo id (userID here is the account service's id), keeps
     * the non-empty profile fields sent, and answers the local id and the user's token.
     */
    private Object addUser(BackendServer.Req r) {
        final String heloId = r.p("userID", "userId", "userid").trim();
        if (heloId.isEmpty()) {
            return BackendServer.fail("userID (Helo id) missing");
        }
        Map<String, Object> u = s.store.users.first(x -> heloId.equals(Store.str(x, "heloId")));
        boolean changed = false;
        if (u == null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("heloId", heloId);
            row.put("token", UUID.randomUUID().toString().replace("-", ""));
            row.put("created", System.currentTimeMillis() / 1000);
            u = s.store.users.insert(row);
            s.log("USER created id=" + Store.num(u, "id") + " heloId=" + heloId);
        }
        for (String k : new String[] {"email", "userName", "password", "phoneNumber", "sex"}) {
            String v = r.p(k).trim();
            if (k.equals("sex")) {
                v = sex(v);
            }
            if (!v.isEmpty() && !v.equals(Store.str(u, k))) {
                u.put(k, v);
                changed = true;
            }
        }
        if (changed) {
            s.store.users.save();
        }
        s.zone(r, u);
        long id = Store.num(u, "id");
        return Json.obj("statusCode", 1, "id", id, "userId", id, "token", Store.str(u, "token"));
    }

    private Object login(BackendServer.Req r) {
        final String token = r.p("token").trim();
        Map<String, Object> u = token.isEmpty() ? null : s.store.users.first(x -> token.equals(Store.str(x, "token")));
        if (u == null) {
            return BackendServer.fail("unknown token");
        }
        s.zone(r, u);
        return Json.obj("statusCode", 1, "userId", Store.num(u, "id"));
    }
}
