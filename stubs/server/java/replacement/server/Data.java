/*
 * Stand-in for the app's backend, which cannot be had here: the stored measurements and what
 * is derived from them (canonical type names, sleep sessions, step totals).
 */
package replacement.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    static final String HR = "Heart Rate";
    static final String BP = "Blood Pressure";
    static final String BR = "Breath Rate";
    static final String ECG = "ECG";
    static final String MOOD = "Mood";
    static final String FATIGUE = "Fatigue";
    static final String STEPS = "Steps";
    static final String SLEEP = "Sleep";
    static final String LIGHT = "SLEEP LIGHT";
    static final String DEEP = "SLEEP DEEP";
    static final String TURN = "TURN OVER";

    private final BackendServer s;

    Data(BackendServer s) {
        this.s = s;
    }

    /** Maps the type names the app uploads (resource strings, any case) to the canonical ones. */
    static String canonType(String raw) {
        String k = raw == null ? "" : raw.toLowerCase().replaceAll("[^a-z]", "");
        switch (k) {
            case "heartrate": case "hr": return HR;
            case "bloodpressure": case "bp": return BP;
            case "breathrate": case "breathingrate": case "br": case "respirationrate": return BR;
            case "ecg": return ECG;
            case "mood": return MOOD;
            case "fatigue": case "energy": return FATIGUE;
            case "steps": case "step": return STEPS;
            case "sleep": return SLEEP;
            case "sleeplight": return LIGHT;
            case "sleepdeep": return DEEP;
            case "turnover": return TURN;
            case "calories": return "Calories";
            default: return raw == null ? "" : raw.trim();
        }
    }

    /** Canonical spelling of the word values of ECG, Mood and Fatigue; others as sent. */
    static String canonValue(String type, String v) {
        String t = v == null ? "" : v.trim();
        String k = t.toLowerCase();
        if (ECG.equals(type) || MOOD.equals(type) || FATIGUE.equals(type)) {
            for (String w : new String[] {"Normal", "Abnormal", "Calm", "Depression", "Excitement", "Invalid", "Tired", "Very tired"}) {
                if (w.toLowerCase().equals(k)) {
                    return w;
                }
            }
        }
        if (BP.equals(type)) {
            return t.replace(" ", "");
        }
        return t;
    }

    /**
     * Stores one measurement unless the same (user, type, time, value) is stored already (the app
     * repeats uploads whose reply was lost). Returns the stored row and whether it is new.
     */
    Object[] add(long uid, String rawType, String value, long ts, Map<String, Object> more) {
        final String type = canonType(rawType);
        final String val = canonValue(type, value);
        Map<String, Object> same = s.store.measures.first(r -> Store.num(r, "userId") == uid
                && type.equals(Store.str(r, "type")) && Store.num(r, "ts") == ts && val.equals(Store.str(r, "data")));
        if (same != null) {
            return new Object[] {same, Boolean.FALSE};
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", uid);
        row.put("type", type);
        row.put("rawType", rawType == null ? "" : rawType);
        row.put("data", val);
        row.put("ts", ts);
        row.putAll(more);
        return new Object[] {s.store.measures.insert(row), Boolean.TRUE};
    }

    /** The user's measurements of one type with from <= ts < to, oldest first. */
    List<Map<String, Object>> of(long uid, String type, long from, long to) {
        List<Map<String, Object>> l = s.store.measures.all(r -> Store.num(r, "userId") == uid && type.equals(Store.str(r, "type"))
                && Store.num(r, "ts") >= from && Store.num(r, "ts") < to);
        l.sort(Comparator.comparingLong(r -> Store.num(r, "ts")));
        return l;
    }

    List<Map<String, Object>> of(long uid, String type) {
        return of(uid, type, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    static double number(Map<String, Object> r) {
        try {
            return Double.parseDouble(Store.str(r, "data").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** {systolic, diastolic} of a "sys/dia" value, or null. */
    static int[] bp(Map<String, Object> r) {
        String[] p = Store.str(r, "data").split("/");
        if (p.length != 2) {
            return null;
        }
        try {
            return new int[] {(int) Math.round(Double.parseDouble(p[0].trim())), (int) Math.round(Double.parseDouble(p[1].trim()))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Steps walked from dayStart up to (not including) until: the largest device counter of the
     * span (the band counts cumulatively per day) plus the increments of run sessions.
     */
    long steps(long uid, long dayStart, long until) {
        long counter = 0;
        long added = 0;
        for (Map<String, Object> r : of(uid, STEPS, dayStart, until)) {
            double v = number(r);
            if (Double.isNaN(v)) {
                continue;
            }
            if (Boolean.TRUE.equals(r.get("counter"))) {
                counter = Math.max(counter, (long) v);
            } else {
                added += (long) v;
            }
        }
        return counter + added;
    }

    /** Stride in metres: from the account's height in cm when known, else 0.7 m. */
    double stride(long uid) {
        Map<String, Object> u = s.user(uid);
        Map<String, Object> acc = u == null ? null : s.store.accounts.first(a -> Store.str(a, "heloId").equals(Store.str(u, "heloId")));
        double h = acc == null ? 0 : Store.parseLong(Store.str(acc, "height"), 0);
        boolean cm = acc != null && (Store.str(acc, "um_height").isEmpty() || Store.str(acc, "um_height").equalsIgnoreCase("CM"));
        return cm && h > 80 && h < 250 ? h * 0.00415 : 0.7;
    }

    static long calories(long steps) {
        return (long) (4.5 * steps * 1.75 / 4.0 / 2.0 * 75.0 / 1800.0);
    }

    static String hms(long sec) {
        sec = Math.max(0, sec);
        return String.format("%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
    }

    /** One night, built from the SLEEP LIGHT / SLEEP DEEP (minutes) and TURN OVER records. */
    static final class Sleep {
        long start;
        long stop;
        long deep;
        long light;
        final List<long[]> deepSegments = new ArrayList<>();
        final List<Long> wakeups = new ArrayList<>();

        long total() {
            return deep + light;
        }
    }

    /** The user's sleep sessions, oldest first; a gap of 10 h or more starts a new one. */
    List<Sleep> sleeps(long uid) {
        List<Map<String, Object>> recs = s.store.measures.all(r -> Store.num(r, "userId") == uid
                && (LIGHT.equals(Store.str(r, "type")) || DEEP.equals(Store.str(r, "type")) || TURN.equals(Store.str(r, "type"))));
        recs.sort(Comparator.comparingLong(r -> Store.num(r, "ts")));
        List<Sleep> out = new ArrayList<>();
        Sleep cur = null;
        long last = 0;
        for (Map<String, Object> r : recs) {
            long ts = Store.num(r, "ts");
            if (cur == null || ts >= last + 10 * 3600) {
                cur = new Sleep();
                cur.start = ts;
                cur.stop = ts;
                out.add(cur);
            }
            last = ts;
            String type = Store.str(r, "type");
            if (TURN.equals(type)) {
                cur.wakeups.add(ts);
                cur.stop = Math.max(cur.stop, ts);
                continue;
            }
            long sec = Math.max(0, (long) (Double.isNaN(number(r)) ? 0 : number(r) * 60));
            cur.stop = Math.max(cur.stop, ts + sec);
            if (DEEP.equals(type)) {
                cur.deep += sec;
                long[] prev = cur.deepSegments.isEmpty() ? null : cur.deepSegments.get(cur.deepSegments.size() - 1);
                if (prev != null && ts <= prev[1] + 60) {
                    prev[1] = Math.max(prev[1], ts + sec);
                } else {
                    cur.deepSegments.add(new long[] {ts, ts + sec});
                }
            } else {
                cur.light += sec;
            }
        }
        out.removeIf(x -> x.total() == 0);
        return out;
    }

    /** Time of the user's latest measurement, or 0. */
    long latest(long uid) {
        long t = 0;
        for (Map<String, Object> r : s.store.measures.rows) {
            if (Store.num(r, "userId") == uid) {
                t = Math.max(t, Store.num(r, "ts"));
            }
        }
        return t;
    }
}
