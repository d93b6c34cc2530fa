/*
 * Stand-in for the app's backend, which cannot be had here: everything computed from the stored
 * measurements (home and friend timelines, find3DayData, the day/week/month statistics, the
 * sleep reports, the paged report lists and the step/sleep detail of one day).
 */
package replacement.server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class ReportHandlers {

    static final int PAGE_SIZE = 20;

    /** The timeline lists in the order the home screen reads them, and their types. */
    static final String[][] LISTS = {
        {"hrList", Data.HR}, {"bpList", Data.BP}, {"stepsList", Data.STEPS}, {"fatigueList", Data.FATIGUE},
        {"moodList", Data.MOOD}, {"breathList", Data.BR}, {"ecgList", Data.ECG}};

    private final BackendServer s;
    private final Data d;

    ReportHandlers(BackendServer s) {
        this.s = s;
        this.d = s.data;
    }

    void register(Map<String, BackendServer.Action> m) {
        m.put("user/findMeasureDataByUserIdAndTimestamp.action", this::ownTimeline);
        m.put("user/findNewMeasureDataByUserIdAndTimestamp.action", this::friendTimeline);
        m.put("find3DayData.do", this::find3Day);
        m.put("findHrDayReportByGrouType.action", this::hrStats);
        m.put("findBpStatisticsByGroupType.action", this::bpStats);
        m.put("findBreathStatisticsByGroupType.action", this::brStats);
        m.put("findStepStatisticsByGroupType.action", this::stepStats);
        m.put("findEcgStatisticsByGroupType.action", r -> countStats(r, Data.ECG, "newestEcg",
                new String[] {"Abnormal", "Normal"}, new String[] {"abNormalCount", "normalCount"}));
        m.put("findMoodStatisticsByGroupType.action", r -> countStats(r, Data.MOOD, "newestMood",
                new String[] {"Calm", "Depression", "Excitement"}, new String[] {"calmCount", "depressionCount", "excitementCount"}));
        m.put("findFatigueStatisticsByGroupType.action", r -> countStats(r, Data.FATIGUE, "newestFatigue",
                new String[] {"Normal", "Tired", "Very tired"}, new String[] {"normalCount", "tiredCount", "veryTiredCount"}));
        m.put("getDaySleepMyreport.do", this::daySleep);
        m.put("getWeekSleepMyreport.do", r -> periodSleep(r, false));
        m.put("getMonthSleepMyreport.do", r -> periodSleep(r, true));
        m.put("findHrInfosOfPage.action", r -> page(r, Data.HR));
        m.put("findBpInfosOfPage.action", r -> page(r, Data.BP));
        m.put("findBreathInfosOfPage.action", r -> page(r, Data.BR));
        m.put("findStepsInfosOfPage.action", r -> page(r, Data.STEPS));
        m.put("findEcgInfosOfPage.action", r -> page(r, Data.ECG));
        m.put("findMoodInfosOfPage.action", r -> page(r, Data.MOOD));
        m.put("findFatigueInfosOfPage.action", r -> page(r, Data.FATIGUE));
        m.put("getSleepList.do", this::sleepPage);
        m.put("getSteps.do", this::daySteps);
        m.put("getSleep.do", this::oneDaySleep);
    }

    // ------------------------------------------------------------------ helpers

    /** The zone of the time_zone / time_dst form fields when sent, else the request's zone. */
    private ZoneId paramZone(BackendServer.Req r, Map<String, Object> user) {
        if (r.has("time_zone") && !r.p("time_zone").trim().isEmpty()) {
            return BackendServer.zoneOf(Store.parseLong(r.p("time_zone"), 0), Store.parseLong(r.p("time_dst"), 0));
        }
        return s.zone(r, user);
    }

    private static LocalDate day(long ts, ZoneId z) {
        return Instant.ofEpochSecond(ts).atZone(z).toLocalDate();
    }

    private static long startOf(LocalDate day, ZoneId z) {
        return day.atStartOfDay(z).toEpochSecond();
    }

    private static Object num(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? (Object) (long) v : (Object) v;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Steps of the day of ts up to and including ts (running total at that record). */
    private long runningSteps(long uid, long ts, ZoneId z) {
        return d.steps(uid, startOf(day(ts, z), z), ts + 1);
    }

    private Map<String, Object> entry(Map<String, Object> row, long uid, ZoneId z, boolean withType) {
        Map<String, Object> e = new LinkedHashMap<>();
        String type = Store.str(row, "type");
        long ts = Store.num(row, "ts");
        e.put("measureTimestamp", ts);
        e.put("measureData", Data.STEPS.equals(type) ? "" + runningSteps(uid, ts, z) : Store.str(row, "data"));
        if (withType) {
            e.put("measureType", type);
        }
        return e;
    }

    /** The (at most three) newest local days on which the user has a measurement or a night. */
    private Set<LocalDate> threeDays(long uid, ZoneId z) {
        TreeSet<LocalDate> days = new TreeSet<>(Collections.reverseOrder());
        for (String[] l : LISTS) {
            for (Map<String, Object> row : d.of(uid, l[1])) {
                days.add(day(Store.num(row, "ts"), z));
            }
        }
        for (Data.Sleep n : d.sleeps(uid)) {
            days.add(day(n.stop, z));
        }
        TreeSet<LocalDate> out = new TreeSet<>(Collections.reverseOrder());
        for (LocalDate x : days) {
            if (out.size() == 3) {
                break;
            }
            out.add(x);
        }
        return out;
    }

    // ------------------------------------------------------------------ timelines

    /**
     * The home screen: the user's measurements and nights of the three newest days with data,
     * newest first (the app reverses the lists before storing them and shows the row stored last).
     */
    private Object ownTimeline(BackendServer.Req r) {
        long uid = r.uid();
        Map<String, Object> user = s.user(uid);
        if (user == null) {
            return BackendServer.fail("unknown user");
        }
        ZoneId z = paramZone(r, user);
        Set<LocalDate> days = threeDays(uid, z);
        Map<String, Object> out = Json.obj("statusCode", 1);
        for (String[] l : LISTS) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> row : d.of(uid, l[1])) {
                if (days.contains(day(Store.num(row, "ts"), z)) && (!Data.BP.equals(l[1]) || Data.bp(row) != null)) {
                    list.add(0, entry(row, uid, z, false));
                }
            }
            out.put(l[0], list);
        }
        List<Object> sleep = new ArrayList<>();
        for (Data.Sleep n : d.sleeps(uid)) {
            if (days.contains(day(n.stop, z))) {
                sleep.add(Json.obj("measureTimestamp", n.stop, "deepSleepTime", Data.hms(n.deep),
                        "lightSleepTime", Data.hms(n.light), "wakeupTimes", n.wakeups.size()));
            }
        }
        out.put("sleepList", sleep);
        return out;
    }

    /**
     * A followed friend's timeline: the requester must be the one who cares (friendsTableId) and
     * the request must be accepted; only the types the friend shares are filled, newest first as
     * on the own timeline. Nights carry their deep and light sleep and wake-ups too (the app
     * drops a night without them).
     */
    private Object friendTimeline(BackendServer.Req r) {
        long me = r.uid();
        Map<String, Object> rel = s.store.relations.byId(Store.parseLong(r.p("friendsTableId"), 0));
        if (rel == null || Store.num(rel, "requesterId") != me) {
            return BackendServer.fail("no such WeCare relation of this user");
        }
        if (!"1".equals(Store.str(rel, "appstatus"))) {
            return BackendServer.fail("WeCare request not accepted");
        }
        long uid = Store.num(rel, "targetId");
        ZoneId z = paramZone(r, s.user(me));
        Set<LocalDate> days = threeDays(uid, z);
        Map<String, Object> out = Json.obj("statusCode", 1);
        boolean sleepShared = "1".equals(Store.str(rel, "careSleepQuality"));
        List<Object> sleep = new ArrayList<>();
        for (Data.Sleep n : sleepShared ? d.sleeps(uid) : new ArrayList<Data.Sleep>()) {
            if (days.contains(day(n.stop, z))) {
                sleep.add(0, Json.obj("measureTimestamp", n.stop, "measureData", Data.hms(n.total()), "measureType", Data.SLEEP,
                        "deepSleepTime", Data.hms(n.deep), "lightSleepTime", Data.hms(n.light), "wakeupTimes", n.wakeups.size()));
            }
        }
        out.put("sleepList", sleep);
        for (String[] l : LISTS) {
            List<Object> list = new ArrayList<>();
            if ("1".equals(Store.str(rel, WeCareHandlers.flagOf(l[1])))) {
                for (Map<String, Object> row : d.of(uid, l[1])) {
                    if (days.contains(day(Store.num(row, "ts"), z)) && (!Data.BP.equals(l[1]) || Data.bp(row) != null)) {
                        list.add(0, entry(row, uid, z, true));
                    }
                }
            }
            out.put(l[0], list);
        }
        return out;
    }

    /** The older home screen: the three newest days with data, newest first, one array each. */
    private Object find3Day(BackendServer.Req r) {
        long uid = r.uid();
        Map<String, Object> user = s.user(uid);
        ZoneId z = s.zone(r, user);
        TreeSet<LocalDate> all = new TreeSet<>(Collections.reverseOrder());
        List<Map<String, Object>> rows = user == null ? new ArrayList<>() : s.store.measures.all(x -> Store.num(x, "userId") == uid);
        rows.sort((a, b) -> Long.compare(Store.num(b, "ts"), Store.num(a, "ts")));
        for (Map<String, Object> row : rows) {
            all.add(day(Store.num(row, "ts"), z));
        }
        List<Object> dates = new ArrayList<>();
        List<Object> info = new ArrayList<>();
        for (LocalDate x : all) {
            if (dates.size() == 3) {
                break;
            }
            List<Object> one = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                String type = Store.str(row, "type");
                long ts = Store.num(row, "ts");
                if (day(ts, z).equals(x) && (!Data.BP.equals(type) || Data.bp(row) != null)) {
                    one.add(Json.obj("measureData", Data.STEPS.equals(type) ? "" + runningSteps(uid, ts, z) : Store.str(row, "data"),
                            "measuretype", type, "measuredate", BackendServer.fmt(ts, z)));
                }
            }
            dates.add(x.toString());
            info.add(one);
        }
        return Json.obj("date", dates, "info", info);
    }

    // ------------------------------------------------------------------ statistics

    /** A statistics range: begin (the client's local midnight), clipped end, bucket size. */
    private static final class Range {
        long b;
        long e;
        boolean hour;
        ZoneId z;

        long size() {
            return hour ? 3600 : 86400;
        }

        /** Start of the bucket of ts; days are stamped at their local noon. */
        long bucket(long ts) {
            long k = (ts - b) / size();
            return b + k * size() + (hour ? 0 : 43200);
        }
    }

    private Range range(BackendServer.Req r, Map<String, Object> user) {
        Range g = new Range();
        g.z = paramZone(r, user);
        g.hour = !"day".equalsIgnoreCase(r.p("groupType").trim());
        g.b = BackendServer.seconds(r.p("begingTimestamp", "beginTimestamp"));
        if (g.b <= 0) {
            g.b = startOf(LocalDate.now(g.z), g.z);
        }
        g.e = BackendServer.seconds(r.p("endTimestamp"));
        long max;
        if (g.hour) {
            max = g.b + 86400;
        } else {
            // the week views start on a Sunday, the month views on the 1st; the app always
            // sends "now" as the end, so a range longer than a week is clipped to its period;
            // a month step keeps the time of day, so days are counted from that day's midnight
            LocalDate first = day(g.b, g.z);
            g.b = startOf(first, g.z);
            max = g.b + 7 * 86400;
            if (g.e > max && first.getDayOfMonth() == 1) {
                max = g.b + first.lengthOfMonth() * 86400L;
            }
        }
        if (g.e <= g.b || g.e > max) {
            g.e = max;
        }
        return g;
    }

    private TreeMap<Long, List<Map<String, Object>>> buckets(List<Map<String, Object>> rows, Range g) {
        TreeMap<Long, List<Map<String, Object>>> m = new TreeMap<>();
        for (Map<String, Object> row : rows) {
            m.computeIfAbsent(g.bucket(Store.num(row, "ts")), k -> new ArrayList<>()).add(row);
        }
        return m;
    }

    private static long latestTs(List<Map<String, Object>> rows) {
        long t = 0;
        for (Map<String, Object> row : rows) {
            t = Math.max(t, Store.num(row, "ts"));
        }
        return t;
    }

    private static Object noData(Map<String, Object> summary) {
        return Json.obj("statusCode", 1, "summaryObj", summary, "info", new ArrayList<>());
    }

    private List<Map<String, Object>> numeric(long uid, String type, Range g) {
        List<Map<String, Object>> rows = d.of(uid, type, g.b, g.e);
        rows.removeIf(x -> Double.isNaN(Data.number(x)));
        return rows;
    }

    private Object hrStats(BackendServer.Req r) {
        long uid = r.uid();
        Range g = range(r, s.user(uid));
        List<Map<String, Object>> rows = numeric(uid, Data.HR, g);
        if (rows.isEmpty()) {
            return noData(Json.obj("avgHr", 0.0, "maxHr", 0, "minHr", 0, "measureTimestamp", g.b));
        }
        List<Object> info = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> e : buckets(rows, g).entrySet()) {
            info.add(Json.obj("avgHr", round1(mean(e.getValue())), "measureTimestamp", e.getKey()));
        }
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (Map<String, Object> x : rows) {
            max = Math.max(max, Data.number(x));
            min = Math.min(min, Data.number(x));
        }
        return Json.obj("statusCode", 1, "summaryObj", Json.obj("avgHr", round1(mean(rows)), "maxHr", num(max), "minHr", num(min),
                "measureTimestamp", latestTs(rows)), "info", info);
    }

    private static double mean(List<Map<String, Object>> rows) {
        double sum = 0;
        for (Map<String, Object> x : rows) {
            sum += Data.number(x);
        }
        return rows.isEmpty() ? 0 : sum / rows.size();
    }

    private Object brStats(BackendServer.Req r) {
        long uid = r.uid();
        Range g = range(r, s.user(uid));
        List<Map<String, Object>> rows = numeric(uid, Data.BR, g);
        if (rows.isEmpty()) {
            return noData(Json.obj("avgBreath", 0.0, "measureTimestamp", g.b, "maxBreath", 0, "minBreath", 0));
        }
        List<Object> info = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> e : buckets(rows, g).entrySet()) {
            info.add(Json.obj("avgBreath", round1(mean(e.getValue())), "measureTimestamp", e.getKey()));
        }
        long max = Long.MIN_VALUE;
        long min = Long.MAX_VALUE;
        for (Map<String, Object> x : rows) {
            max = Math.max(max, Math.round(Data.number(x)));
            min = Math.min(min, Math.round(Data.number(x)));
        }
        return Json.obj("statusCode", 1, "summaryObj", Json.obj("avgBreath", round1(mean(rows)), "measureTimestamp", latestTs(rows),
                "maxBreath", max, "minBreath", min), "info", info);
    }

    private Object bpStats(BackendServer.Req r) {
        long uid = r.uid();
        Range g = range(r, s.user(uid));
        List<Map<String, Object>> rows = d.of(uid, Data.BP, g.b, g.e);
        rows.removeIf(x -> Data.bp(x) == null);
        if (rows.isEmpty()) {
            return noData(Json.obj("measureTimestamp", g.b, "maxHighbp", "", "maxLowbp", "", "minHighbp", "", "minLowbp", ""));
        }
        List<Object> info = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> e : buckets(rows, g).entrySet()) {
            double sys = 0;
            double dia = 0;
            for (Map<String, Object> x : e.getValue()) {
                sys += Data.bp(x)[0];
                dia += Data.bp(x)[1];
            }
            int n = e.getValue().size();
            info.add(Json.obj("measureData", Math.round(sys / n) + "/" + Math.round(dia / n), "measureTimestamp", e.getKey()));
        }
        int maxS = Integer.MIN_VALUE;
        int maxD = Integer.MIN_VALUE;
        int minS = Integer.MAX_VALUE;
        int minD = Integer.MAX_VALUE;
        for (Map<String, Object> x : rows) {
            int[] v = Data.bp(x);
            maxS = Math.max(maxS, v[0]);
            minS = Math.min(minS, v[0]);
            maxD = Math.max(maxD, v[1]);
            minD = Math.min(minD, v[1]);
        }
        return Json.obj("statusCode", 1, "summaryObj", Json.obj("measureTimestamp", latestTs(rows), "maxHighbp", "" + maxS,
                "maxLowbp", "" + maxD, "minHighbp", "" + minS, "minLowbp", "" + minD), "info", info);
    }

    /**
     * Steps per bucket, oldest first. Day view: the steps walked in each hour that has records
     * (the difference of the day's running total). Week / month views: one total per day.
     */
    private Object stepStats(BackendServer.Req r) {
        long uid = r.uid();
        Range g = range(r, s.user(uid));
        List<Map<String, Object>> rows = numeric(uid, Data.STEPS, g);
        if (rows.isEmpty()) {
            return noData(Json.obj("distance", 0.0, "step", "0"));
        }
        List<Object> info = new ArrayList<>();
        long total = 0;
        for (Long bucket : buckets(rows, g).keySet()) {
            long start = g.hour ? g.b : bucket - 43200;
            long end = Math.min(g.e, g.hour ? bucket + 3600 : start + 86400);
            long steps = d.steps(uid, start, end) - (g.hour ? d.steps(uid, start, bucket) : 0);
            info.add(Json.obj("measureData", "" + steps, "measureTimestamp", bucket));
            total += steps;
        }
        return Json.obj("statusCode", 1, "summaryObj", Json.obj("distance", round1(total * d.stride(uid)), "step", "" + total),
                "info", info);
    }

    /** ECG / Mood / Fatigue: counts of each value per bucket and the newest measurement. */
    private Object countStats(BackendServer.Req r, String type, String newestKey, String[] values, String[] keys) {
        long uid = r.uid();
        Range g = range(r, s.user(uid));
        List<Map<String, Object>> rows = d.of(uid, type, g.b, g.e);
        rows.removeIf(x -> indexOf(values, Store.str(x, "data")) < 0);
        if (rows.isEmpty()) {
            return Json.obj("statusCode", 1, newestKey, Json.obj("measuredateTimestamp", g.b, "measureData", ""),
                    "info", new ArrayList<>());
        }
        List<Object> info = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> e : buckets(rows, g).entrySet()) {
            long[] c = new long[values.length];
            for (Map<String, Object> x : e.getValue()) {
                c[indexOf(values, Store.str(x, "data"))]++;
            }
            Map<String, Object> o = Json.obj("measuredateTimestamp", e.getKey());
            for (int i = 0; i < keys.length; i++) {
                o.put(keys[i], c[i]);
            }
            info.add(o);
        }
        Map<String, Object> newest = rows.get(rows.size() - 1);
        return Json.obj("statusCode", 1, newestKey, Json.obj("measuredateTimestamp", Store.num(newest, "ts"),
                "measureData", Store.str(newest, "data")), "info", info);
    }

    private static int indexOf(String[] a, String v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(v)) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ sleep

    private Map<String, Object> night(Data.Sleep n, ZoneId z) {
        return Json.obj("measureData", Data.hms(n.total()), "measuredate", BackendServer.fmt(n.stop, z),
                "deepSleepTime", Data.hms(n.deep), "lightSleepTime", Data.hms(n.light), "wakeupTimes", n.wakeups.size(),
                "startSleepTime", BackendServer.fmt(n.start, z), "stopSleepTime", BackendServer.fmt(n.stop, z));
    }

    private Map<String, Object> nightDetail(Data.Sleep n, ZoneId z) {
        List<Object> deep = new ArrayList<>();
        for (long[] seg : n.deepSegments) {
            deep.add(Json.obj("type", 1, "startdeepsleep", BackendServer.fmt(seg[0], z), "stopdeepsleep", BackendServer.fmt(seg[1], z)));
        }
        List<Object> wake = new ArrayList<>();
        for (Long w : n.wakeups) {
            wake.add(Json.obj("wakeuptime", BackendServer.fmt(w, z)));
        }
        List<Object> data = new ArrayList<>();
        data.add(night(n, z));
        return Json.obj("statusCode", 1, "data", data, "deepsleep", deep, "wakeuptime", wake);
    }

    /** The latest night ending on the local day that starts at begin, or the latest of all. */
    private Data.Sleep nightOf(long uid, long begin) {
        Data.Sleep pick = null;
        for (Data.Sleep n : d.sleeps(uid)) {
            if (begin <= 0 || (n.stop >= begin && n.stop < begin + 86400)) {
                pick = n;
            }
        }
        return pick;
    }

    private Object daySleep(BackendServer.Req r) {
        long uid = r.uid();
        Map<String, Object> user = s.user(uid);
        long b = BackendServer.seconds(r.p("begingTimestamp", "beginTimestamp"));
        ZoneId z = b > 0 ? paramZone(r, user) : s.zone(r, user);
        Data.Sleep n = nightOf(uid, b);
        if (n == null) {
            return Json.obj("statusCode", 2, "msg", "no sleep data");
        }
        return nightDetail(n, z);
    }

    /** This local week (Sunday first) or month: the latest night and one entry per night. */
    private Object periodSleep(BackendServer.Req r, boolean month) {
        long uid = r.uid();
        ZoneId z = s.zone(r, s.user(uid));
        List<Data.Sleep> all = d.sleeps(uid);
        if (all.isEmpty()) {
            return Json.obj("statusCode", 2, "msg", "no sleep data");
        }
        LocalDate today = LocalDate.now(z);
        LocalDate first = month ? today.withDayOfMonth(1) : today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        LocalDate next = month ? first.plusMonths(1) : first.plusDays(7);
        long from = startOf(first, z);
        long to = startOf(next, z);
        List<Object> info = new ArrayList<>();
        for (Data.Sleep n : all) {
            if (n.stop >= from && n.stop < to) {
                info.add(Json.obj("measureData", Data.hms(n.total()), "startSleepTime", BackendServer.fmt(n.start, z),
                        "stopSleepTime", BackendServer.fmt(n.stop, z)));
            }
        }
        List<Object> data = new ArrayList<>();
        data.add(night(all.get(all.size() - 1), z));
        return Json.obj("statusCode", 1, "data", data, "info", info);
    }

    private Object oneDaySleep(BackendServer.Req r) {
        long uid = r.uid();
        ZoneId z = s.zone(r, s.user(uid));
        LocalDate day;
        try {
            day = LocalDate.parse(r.p("date").trim());
        } catch (RuntimeException e) {
            return BackendServer.fail("date must be yyyy-MM-dd");
        }
        Data.Sleep n = nightOf(uid, startOf(day, z));
        if (n == null) {
            return Json.obj("statusCode", 2, "data", new ArrayList<>(), "deepsleep", new ArrayList<>(), "wakeuptime", new ArrayList<>());
        }
        return nightDetail(n, z);
    }

    // ------------------------------------------------------------------ lists and day detail

    /**
     * The page asked for, counted from 0. The ECG and sleep lists number their pages from 0
     * (their first page is 0), the other lists from 1.
     */
    private static int pageOf(BackendServer.Req r, int first) {
        long p = Store.parseLong(r.p("pageNumber", "page"), first);
        return (int) Math.max(0, p - first);
    }

    private Object page(BackendServer.Req r, String type) {
        long uid = r.uid();
        ZoneId z = s.zone(r, s.user(uid));
        List<Map<String, Object>> rows = d.of(uid, type);
        if (Data.MOOD.equals(type) || Data.FATIGUE.equals(type)) {
            // the app joins the mood and fatigue pages with the letter q and splits on it
            rows.removeIf(x -> Store.str(x, "data").toLowerCase().contains("q"));
        }
        Collections.reverse(rows);
        int from = pageOf(r, Data.ECG.equals(type) ? 0 : 1) * PAGE_SIZE;
        List<Object> info = new ArrayList<>();
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            Map<String, Object> e = entry(rows.get(i), uid, z, true);
            Map<String, Object> o = Json.obj("id", Store.num(rows.get(i), "id"));
            o.putAll(e);
            info.add(o);
        }
        return Json.obj("statusCode", 1, "info", info);
    }

    private Object sleepPage(BackendServer.Req r) {
        long uid = r.uid();
        ZoneId z = s.zone(r, s.user(uid));
        List<Data.Sleep> all = d.sleeps(uid);
        Collections.reverse(all);
        int from = pageOf(r, 0) * PAGE_SIZE;
        List<Object> info = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            Data.Sleep n = all.get(i);
            info.add(Json.obj("measureData", Data.hms(n.total()), "startSleepTime", BackendServer.fmt(n.start, z),
                    "stopSleepTime", BackendServer.fmt(n.stop, z), "measureTimestamp", n.stop));
        }
        return Json.obj("statusCode", 1, "info", info);
    }

    /** One day's steps: the total, distance (km), calories and the steps of each hour. */
    private Object daySteps(BackendServer.Req r) {
        long uid = r.uid();
        ZoneId z = s.zone(r, s.user(uid));
        LocalDate day;
        try {
            day = LocalDate.parse(r.p("date").trim());
        } catch (RuntimeException e) {
            return BackendServer.fail("date must be yyyy-MM-dd");
        }
        long start = startOf(day, z);
        long end = startOf(day.plusDays(1), z);
        List<Object> info = new ArrayList<>();
        TreeSet<Long> hours = new TreeSet<>();
        for (Map<String, Object> row : d.of(uid, Data.STEPS, start, end)) {
            hours.add((Store.num(row, "ts") - start) / 3600);
        }
        for (Long h : hours) {
            long hs = start + h * 3600;
            long steps = d.steps(uid, start, Math.min(end, hs + 3600)) - d.steps(uid, start, hs);
            info.add(Json.obj("measureData", "" + steps, "measuredate", BackendServer.fmt(hs, z), "userID", uid, "ID", h + 1));
        }
        long total = d.steps(uid, start, end);
        double km = Math.round(total * d.stride(uid) / 10.0) / 100.0;
        return Json.obj("statusCode", 1, "userId", uid, "stepsInTotal", total, "distance", km,
                "caloriesburned", Data.calories(total), "info", info);
    }
}
