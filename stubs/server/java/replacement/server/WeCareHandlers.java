/*
 * Stand-in for the app's backend, which cannot be had here: WeCare relations (friends/*): who
 * cares about whom, the requests and their answers, what each one shares, remarks and the
 * guardian mark.
 */
package replacement.server;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WeCareHandlers {

    /** The relation's share flags, as the app names them. */
    static final String[] FLAGS = {"careHeartRate", "careEcg", "careBloodPressure", "careBreathRate", "careMood",
        "careFatigue", "careSteps", "careSleepQuality"};

    private final BackendServer s;

    WeCareHandlers(BackendServer s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Action> m) {
        m.put("friends/findfollowingbycondition.action", r -> list(r, true));
        m.put("friends/findfollowerbycondition.action", r -> list(r, false));
        m.put("friends/finduserinfobyclientuserid.action", this::findUser);
        m.put("friends/saveuserrequestinfo.action", this::request);
        m.put("friends/updatefriendsrequestappstatus.action", this::answer);
        m.put("friends/updateFriendRequestInfoReadStatus.action", this::markRead);
        m.put("friends/updatefriendrequestremarksbycondition.action", this::remarks);
        m.put("friends/deletefollowinginfobycondition.action", r -> delete(r, true));
        m.put("friends/deletefollowerinfobycondition.action", r -> delete(r, false));
    }

    static String flagOf(String type) {
        switch (type) {
            case Data.HR: return "careHeartRate";
            case Data.ECG: return "careEcg";
            case Data.BP: return "careBloodPressure";
            case Data.BR: return "careBreathRate";
            case Data.MOOD: return "careMood";
            case Data.FATIGUE: return "careFatigue";
            case Data.STEPS: return "careSteps";
            default: return "careSleepQuality";
        }
    }

    private Map<String, Object> account(Map<String, Object> user) {
        return user == null ? null : s.store.accounts.first(a -> Store.str(a, "heloId").equals(Store.str(user, "heloId")));
    }

    /** A user's name: the one sent to addUser.do, else the account's name and surname. */
    String name(Map<String, Object> user) {
        if (user == null) {
            return "";
        }
        if (!Store.str(user, "userName").isEmpty()) {
            return Store.str(user, "userName");
        }
        Map<String, Object> a = account(user);
        return a == null ? "" : (Store.str(a, "name") + " " + Store.str(a, "surname")).trim();
    }

    String sex(Map<String, Object> user) {
        if (user == null) {
            return "";
        }
        if (!Store.str(user, "sex").isEmpty()) {
            return Store.str(user, "sex");
        }
        return SessionHandlers.sex(Store.str(account(user), "gender"));
    }

    private String email(Map<String, Object> user) {
        String e = Store.str(user, "email");
        return e.isEmpty() ? Store.str(account(user), "email") : e;
    }

    private String phone(Map<String, Object> user) {
        String p = Store.str(user, "phoneNumber");
        Map<String, Object> a = account(user);
        return p.isEmpty() && a != null ? Store.str(a, "prefix") + Store.str(a, "number") : p;
    }

    /** People I care about (following) or people who care about me (followers), paged. */
    private Object list(BackendServer.Req r, boolean following) {
        long me = r.uid();
        List<Map<String, Object>> rows = s.store.relations.all(x -> Store.num(x, following ? "requesterId" : "targetId") == me);
        rows.sort((a, b) -> Long.compare(Store.num(b, "id"), Store.num(a, "id")));
        long page = Math.max(1, Store.parseLong(r.p("pageNumber"), 1));
        long size = Store.parseLong(r.p("pageSize"), 20);
        size = size <= 0 ? 20 : size;
        List<Object> info = new ArrayList<>();
        for (long i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            Map<String, Object> rel = rows.get((int) i);
            long other = Store.num(rel, following ? "targetId" : "requesterId");
            Map<String, Object> u = s.user(other);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("friendsTableId", Store.num(rel, "id"));
            o.put("userId", other);
            String n = name(u);
            o.put("name", n.isEmpty() && following ? Store.str(rel, "name") : n);
            o.put("sex", sex(u));
            o.put("email", email(u));
            o.put("phoneNumber", phone(u));
            o.put("appstatus", Store.str(rel, "appstatus"));
            if (following) {
                o.put("remarks", Store.str(rel, "remarks"));
                long last = s.data.latest(other);
                o.put("testDataUpdateTimeStr", last == 0 ? "" : BackendServer.fmt(last, BackendServer.userZone(u)).substring(0, 16));
            } else {
                o.put("followerRemarks", Store.str(rel, "followerRemarks"));
                o.put("isGuardian", Store.num(rel, "isGuardian"));
                o.put("msgContent", Store.str(rel, "msgContent"));
                o.put("read", Store.num(rel, "read"));
            }
            for (String f : FLAGS) {
                o.put(f, Store.str(rel, f).isEmpty() ? "0" : Store.str(rel, f));
            }
            info.add(o);
        }
        return Json.obj("statusCode", 1, "info", info);
    }

    /** The backend user of a Helo id (found by the account service's we-care lookup). */
    private Object findUser(BackendServer.Req r) {
        final String helo = r.p("clientUserId").trim();
        List<Object> info = new ArrayList<>();
        Map<String, Object> u = helo.isEmpty() ? null : s.store.users.first(x -> helo.equals(Store.str(x, "heloId")));
        if (u != null) {
            info.add(Json.obj("id", Store.num(u, "id"), "sex", sex(u), "name", name(u)));
        }
        return Json.obj("statusCode", 1, "info", info);
    }

    /** A care request from userId to friendId, pending until the friend answers. */
    private Object request(BackendServer.Req r) {
        long me = r.uid();
        long friend = Store.parseLong(r.p("friendId"), 0);
        if (s.user(me) == null || s.user(friend) == null) {
            return BackendServer.fail("unknown user");
        }
        if (me == friend) {
            return Json.obj("statusCode", 2, "msg", "can't care yourself");
        }
        Map<String, Object> rel = s.store.relations.first(x -> Store.num(x, "requesterId") == me && Store.num(x, "targetId") == friend);
        if (rel != null && !"2".equals(Store.str(rel, "appstatus"))) {
            return Json.obj("statusCode", 2, "msg", "you care this user");
        }
        Map<String, Object> row = rel != null ? rel : new LinkedHashMap<>();
        row.put("requesterId", me);
        row.put("targetId", friend);
        row.put("appstatus", "0");
        row.put("name", r.p("name"));
        row.put("userName", r.p("userName"));
        row.put("msgContent", r.p("msgContent"));
        row.put("read", 0);
        row.put("created", System.currentTimeMillis() / 1000);
        for (String f : FLAGS) {
            row.put(f, "0");
        }
        if (rel == null) {
            rel = s.store.relations.insert(row);
        } else {
            s.store.relations.save();
        }
        Map<String, Object> msg = Json.obj("time", BackendServer.fmt(System.currentTimeMillis() / 1000, BackendServer.userZone(null)),
                "kind", "wecare-request", "fromUserId", me, "toUserId", friend, "friendsTableId", Store.num(rel, "id"),
                "userName", r.p("userName"), "msgType", "wecare");
        BackendServer.appendLine(new File(s.dataDir, "messages-wecare.jsonl"), Json.write(msg));
        s.log("PUSH wecare request " + me + " -> " + friend + " (relation " + Store.num(rel, "id") + ")");
        return Json.obj("statusCode", 1, "friendsTableId", Store.num(rel, "id"));
    }

    /** The target accepts (1, with what it shares) or refuses (2) a request. */
    private Object answer(BackendServer.Req r) {
        Map<String, Object> rel = s.store.relations.byId(Store.parseLong(r.p("id", "friendsTableId"), 0));
        if (rel == null) {
            return BackendServer.fail("no such WeCare request");
        }
        if (r.uid() != 0 && r.uid() != Store.num(rel, "targetId")) {
            return BackendServer.fail("only the cared-for user answers a request");
        }
        String status = r.p("appstatus").trim();
        if (!status.equals("1") && !status.equals("2") && !status.equals("0")) {
            return BackendServer.fail("appstatus must be 0, 1 or 2");
        }
        rel.put("appstatus", status);
        for (String f : FLAGS) {
            if (r.has(f)) {
                rel.put(f, "1".equals(r.p(f).trim()) ? "1" : "0");
            }
        }
        rel.put("read", 1);
        s.store.relations.save();
        return BackendServer.ok();
    }

    private Object markRead(BackendServer.Req r) {
        Map<String, Object> rel = s.store.relations.byId(Store.parseLong(r.p("friendsTableId"), 0));
        if (rel == null) {
            return BackendServer.fail("no such WeCare relation");
        }
        rel.put("read", 1);
        s.store.relations.save();
        return BackendServer.ok();
    }

    private Object remarks(BackendServer.Req r) {
        Map<String, Object> rel = s.store.relations.byId(Store.parseLong(r.p("friendsTableId"), 0));
        if (rel == null) {
            return BackendServer.fail("no such WeCare relation");
        }
        if (!r.p("remarks").isEmpty()) {
            rel.put("remarks", r.p("remarks"));
        }
        if (!r.p("followerRemarks").isEmpty()) {
            rel.put("followerRemarks", r.p("followerRemarks"));
        }
        s.store.relations.save();
        return BackendServer.ok();
    }

    private Object delete(BackendServer.Req r, boolean following) {
        Map<String, Object> rel = s.store.relations.byId(Store.parseLong(r.p("friendsTableId"), 0));
        long me = r.uid();
        if (rel == null || Store.num(rel, following ? "requesterId" : "targetId") != me) {
            return BackendServer.fail("no such WeCare relation of this user");
        }
        s.store.relations.delete(rel);
        return BackendServer.ok();
    }
}
