/*
 * Stand-in for the app's backend, which cannot be had here: the services beside it that the app
 * calls at their own paths, the account service (/registrationhelo.php and its dev twin,
 * /registration.php and its dev twin), the ECG id lookup (/api/ecg_info.php) and the location
 * lookups (/geolocation/v1/geolocate, /maps/api/geocode/json). Plain stand-ins: accounts with a
 * PIN (handed out in the log line "PIN <account> <pin>" and in dataDir/pins.txt, never sent
 * anywhere), the profile, the WGN link, and a location worked out from the request itself.
 * Accounts are never paid (VIP) or on trial.
 */
package replacement.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AccountHandlers {

    /** Profile fields of get_profile / personal_info. */
    static final String[] PROFILE = {"name", "surname", "datebirth", "weight", "um_weight", "height", "um_height",
        "country", "race", "email", "gender", "orientation", "hand", "intPhonePrefix", "phoneNumber",
        "bloodGroup", "bloodPressureMax", "bloodPressureMin"};

    private final BackendServer s;
    private final SecureRandom random = new SecureRandom();

    AccountHandlers(BackendServer s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Action> m) {
        for (String script : new String[] {"/registrationhelo.php", "/registrationhelodev.php", "/registration.php", "/registrationdev.php"}) {
            m.put(script, this::account);
        }
        m.put("/api/ecg_info.php", this::ecgInfo);
        m.put("/geolocation/v1/geolocate", this::geolocate);
        m.put("/maps/api/geocode/json", this::geocode);
    }

    private static Map<String, Object> success(int v, Object... kv) {
        Map<String, Object> o = Json.obj("success", v);
        o.putAll(Json.obj(kv));
        return o;
    }

    private static String digits(String v) {
        return v == null ? "" : v.replaceAll("[^0-9]", "");
    }

    /** The account a request names: "email" (any case), or "+" prefix digits and number digits. */
    private static String key(BackendServer.Req r) {
        String email = r.p("email").trim().toLowerCase(Locale.ROOT);
        if (!email.isEmpty()) {
            return email;
        }
        String number = digits(r.p("number"));
        if (number.isEmpty()) {
            return "";
        }
        String prefix = digits(r.p("prefix")).replaceFirst("^00", "");
        return "+" + prefix + number;
    }

    private Map<String, Object> byKey(String key) {
        return key.isEmpty() ? null : s.store.accounts.first(a -> key.equals(Store.str(a, "account")));
    }

    private Map<String, Object> byHelo(String heloId) {
        String h = heloId == null ? "" : heloId.trim();
        return h.isEmpty() ? null : s.store.accounts.first(a -> h.equals(Store.str(a, "heloId")));
    }

    private Object account(BackendServer.Req r) {
        String action = r.p("action").trim();
        switch (action) {
            case "regist_helo": return register(r);
            case "confirm_pin": return confirmPin(r);
            case "get_profile": return getProfile(r);
            case "personal_info": return personalInfo(r);
            case "we-care": return weCare(r);
            case "joinhelo": return join(r);
            default: return success(0, "msg", "unknown action " + action);
        }
    }

    /** Hands out a new PIN for the account: the log line and dataDir/pins.txt, nowhere else. */
    private void newPin(Map<String, Object> a) {
        String pin = String.format("%06d", random.nextInt(1_000_000));
        a.put("pin", pin);
        a.put("pinTime", System.currentTimeMillis() / 1000);
        s.store.accounts.save();
        BackendServer.appendLine(new File(s.dataDir, "pins.txt"), Store.str(a, "account") + " " + pin);
        s.log("PIN " + Store.str(a, "account") + " " + pin);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> devices(Map<String, Object> a) {
        Object d = a.get("devices");
        return d instanceof List ? (List<Object>) d : new ArrayList<>();
    }

    /**
     * regist_helo: a new account, or one never confirmed, gets a PIN (success 1, update "0"); a
     * confirmed account on a device that confirmed it before is known (success 2 + UserIDHelo);
     * on another device it gets a PIN again (success 1, update "1").
     */
    private Object register(BackendServer.Req r) {
        String key = key(r);
        if (key.isEmpty()) {
            return success(0, "msg", "email, or prefix and number, required");
        }
        Map<String, Object> a = byKey(key);
        if (a == null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("account", key);
            row.put("email", r.p("email").trim());
            row.put("intPhonePrefix", r.p("prefix").trim());
            row.put("phoneNumber", digits(r.p("number")));
            row.put("confirmed", false);
            row.put("created", System.currentTimeMillis() / 1000);
            a = s.store.accounts.insert(row);
            a.put("heloId", "" + (100000 + Store.num(a, "id")));
            s.log("ACCOUNT created " + key + " heloId=" + Store.str(a, "heloId"));
        }
        boolean confirmed = Boolean.TRUE.equals(a.get("confirmed"));
        String device = r.p("deviceid").trim();
        if (confirmed && !device.isEmpty() && devices(a).contains(device)) {
            return success(2, "UserIDHelo", Store.str(a, "heloId"));
        }
        newPin(a);
        return success(1, "update", confirmed ? "1" : "0");
    }

    /** confirm_pin (email, or prefix + number, and pin): success 1 + UserIDHelo, else 0. */
    private Object confirmPin(BackendServer.Req r) {
        Map<String, Object> a = byKey(key(r));
        String pin = r.p("pin").trim();
        if (a == null || pin.isEmpty() || !pin.equals(Store.str(a, "pin"))) {
            return success(0, "msg", "wrong PIN");
        }
        boolean wasConfirmed = Boolean.TRUE.equals(a.get("confirmed"));
        a.put("confirmed", true);
        a.remove("pin");
        String device = r.p("deviceid").trim();
        List<Object> devs = devices(a);
        if (!device.isEmpty() && !devs.contains(device)) {
            devs.add(device);
        }
        a.put("devices", devs);
        s.store.accounts.save();
        return success(1, "UserIDHelo", Store.str(a, "heloId"), "update", wasConfirmed ? "1" : "0");
    }

    private Object getProfile(BackendServer.Req r) {
        Map<String, Object> a = byHelo(r.p("UserIDHelo"));
        if (a == null) {
            return success(0, "msg", "unknown UserIDHelo");
        }
        Map<String, Object> o = success(1);
        for (String k : PROFILE) {
            o.put(k, Store.str(a, k));
        }
        return o;
    }

    private Object personalInfo(BackendServer.Req r) {
        Map<String, Object> a = byHelo(r.p("UserIDHelo"));
        if (a == null) {
            return success(0, "msg", "unknown UserIDHelo");
        }
        for (String k : PROFILE) {
            if (r.has(k)) {
                a.put(k, r.p(k).trim());
            }
        }
        s.store.accounts.save();
        return success(1);
    }

    /** we-care: a confirmed account found by e-mail or phone (its own or its profile's). */
    private Object weCare(BackendServer.Req r) {
        final String key = key(r);
        Map<String, Object> a = key.isEmpty() ? null : s.store.accounts.first(x -> Boolean.TRUE.equals(x.get("confirmed"))
                && (key.equals(Store.str(x, "account")) || key.equals(Store.str(x, "email").toLowerCase(Locale.ROOT))
                || key.equals("+" + digits(Store.str(x, "intPhonePrefix")).replaceFirst("^00", "") + digits(Store.str(x, "phoneNumber")))));
        if (a == null) {
            return success(0, "msg", "no such user");
        }
        String name = (Store.str(a, "name") + " " + Store.str(a, "surname")).trim();
        return success(1, "name", name, "UserIDHelo", Store.str(a, "heloId"));
    }

    /** joinhelo: getHelo / setHelo / unlinkHelo, the WGN account linked to a Helo id. */
    private Object join(BackendServer.Req r) {
        String task = r.p("task").trim();
        final String helo = r.p("UserIDHelo").trim();
        final String user = r.p("username").trim();
        Map<String, Object> link = helo.isEmpty() ? null : s.store.links.first(x -> helo.equals(Store.str(x, "heloId")));
        if (task.equals("getHelo")) {
            if (link == null) {
                return Json.obj("result", 0, "message", "no WGN account linked");
            }
            return Json.obj("result", 1, "message", "linked", "data",
                    Json.obj("username", Store.str(link, "username"), "userId", Store.str(link, "wgnId")));
        }
        if (!task.equals("setHelo") && !task.equals("unlinkHelo")) {
            return Json.obj("result", 0, "message", "unknown task " + task);
        }
        if (byHelo(helo) == null) {
            return Json.obj("result", 0, "message", "unknown UserIDHelo");
        }
        if (user.isEmpty() || !r.p("sign").matches("[0-9a-f]{32}")) {
            return Json.obj("result", 0, "message", "username and sign required");
        }
        if (task.equals("unlinkHelo")) {
            if (link == null || !user.equals(Store.str(link, "username"))) {
                return Json.obj("result", 0, "message", "this WGN account is not linked");
            }
            s.store.links.delete(link);
            return Json.obj("result", 1, "message", "unlinked");
        }
        Map<String, Object> other = s.store.links.first(x -> user.equalsIgnoreCase(Store.str(x, "username")) && !helo.equals(Store.str(x, "heloId")));
        if (other != null) {
            return Json.obj("result", 0, "message", "WGN account already linked to another Helo id");
        }
        if (link == null) {
            Map<String, Object> row = Json.obj("heloId", helo, "username", user, "sign", r.p("sign"), "note", r.p("note"));
            link = s.store.links.insert(row);
        } else {
            link.put("username", user);
            link.put("sign", r.p("sign"));
            link.put("note", r.p("note"));
        }
        link.put("wgnId", "" + (500000 + Store.num(link, "id")));
        s.store.links.save();
        return Json.obj("result", 1, "message", "linked " + user);
    }

    /** The id of the user's ECG measured at timestamp (seconds; within a minute). */
    private Object ecgInfo(BackendServer.Req r) {
        long uid = Store.parseLong(r.p("user_id", "userId", "userID"), 0);
        long t = BackendServer.seconds(r.p("timestamp"));
        Map<String, Object> best = null;
        for (Map<String, Object> row : s.data.of(uid, Data.ECG)) {
            long diff = Math.abs(Store.num(row, "ts") - t);
            if (diff <= 60 && (best == null || diff < Math.abs(Store.num(best, "ts") - t))) {
                best = row;
            }
        }
        if (best == null) {
            return success(0, "msg", "no ECG of this user at that time");
        }
        return success(1, "id", Store.num(best, "id"));
    }

    /**
     * A geolocation-like answer: the position is derived from the cells and Wi-Fi access points
     * given (the same ones always give the same place); none given is "not found" (404).
     */
    @SuppressWarnings("unchecked")
    private Object geolocate(BackendServer.Req r) {
        Object body;
        try {
            body = r.body.length == 0 ? new LinkedHashMap<>() : Json.parse(r.bodyText());
        } catch (IllegalArgumentException e) {
            return BackendServer.Resp.json(400, Json.obj("error", Json.obj("code", 400, "message", "Parse Error", "status", "INVALID_ARGUMENT")));
        }
        List<String> ids = new ArrayList<>();
        boolean wifi = false;
        if (body instanceof Map) {
            Map<String, Object> b = (Map<String, Object>) body;
            if (b.get("cellTowers") instanceof List) {
                for (Object c : (List<Object>) b.get("cellTowers")) {
                    if (c instanceof Map) {
                        Map<String, Object> m = (Map<String, Object>) c;
                        ids.add("cell:" + Store.num(m, "mobileCountryCode") + "/" + Store.num(m, "mobileNetworkCode") + "/"
                                + Store.num(m, "locationAreaCode") + "/" + Store.num(m, "cellId"));
                    }
                }
            }
            if (b.get("wifiAccessPoints") instanceof List) {
                for (Object w : (List<Object>) b.get("wifiAccessPoints")) {
                    if (w instanceof Map && !Store.str((Map<String, Object>) w, "macAddress").isEmpty()) {
                        ids.add("wifi:" + Store.str((Map<String, Object>) w, "macAddress").toLowerCase(Locale.ROOT));
                        wifi = true;
                    }
                }
            }
        }
        if (ids.isEmpty()) {
            return BackendServer.Resp.json(404, Json.obj("error", Json.obj("code", 404, "message", "Not Found",
                    "errors", List.of(Json.obj("domain", "geolocation", "reason", "notFound", "message", "Not Found")))));
        }
        Collections.sort(ids);
        byte[] h = sha256(String.join(",", ids));
        long a = ((h[0] & 0xffL) << 24 | (h[1] & 0xffL) << 16 | (h[2] & 0xffL) << 8 | (h[3] & 0xffL));
        long b = ((h[4] & 0xffL) << 24 | (h[5] & 0xffL) << 16 | (h[6] & 0xffL) << 8 | (h[7] & 0xffL));
        double lat = Math.round((-60 + (a % 120_000_000L) / 1e6) * 1e6) / 1e6;
        double lng = Math.round((-180 + (b % 360_000_000L) / 1e6) * 1e6) / 1e6;
        // Accuracy here is a fixed 40 when at least one Wi-Fi access point with a MAC address was
        // given and a fixed 1500 for cells alone, whereas a real geolocation service estimates
        // accuracy per request.
        return Json.obj("location", Json.obj("lat", lat, "lng", lng), "accuracy", wifi ? 40.0 : 1500.0);
    }

    private static byte[] sha256(String v) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A geocode-like answer for latlng=lat,lng: the point itself with an address written from
     * its coordinates. Also reads "45,4,9,1" (a comma-decimal locale's formatting of 45.4, 9.1).
     */
    private Object geocode(BackendServer.Req r) {
        String[] p = r.p("latlng").trim().split(",");
        String la;
        String ln;
        if (p.length == 2) {
            la = p[0];
            ln = p[1];
        } else if (p.length == 4) {
            la = p[0] + "." + p[1];
            ln = p[2] + "." + p[3];
        } else {
            return Json.obj("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(la.trim());
            lng = Double.parseDouble(ln.trim());
        } catch (NumberFormatException e) {
            return Json.obj("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return Json.obj("status", "ZERO_RESULTS", "results", new ArrayList<>());
        }
        // The address is only the coordinates with hemisphere letters; for example, 45.4 and -9.1
        // give "45.40000 N, 9.10000 W". A real reverse-geocoding service would give a place's
        // street or area address instead.
        String address = String.format(Locale.ROOT, "%.5f %s, %.5f %s", Math.abs(lat), lat >= 0 ? "N" : "S",
                Math.abs(lng), lng >= 0 ? "E" : "W");
        Map<String, Object> result = Json.obj("formatted_address", address,
                "geometry", Json.obj("location", Json.obj("lat", lat, "lng", lng), "location_type", "APPROXIMATE"),
                "types", List.of("plus_code"));
        return Json.obj("status", "OK", "results", List.of(result));
    }
}
