/*
 * Stand-in for the app's backend, which cannot be had here: its stored state. Each table is a
 * JSON-lines file in the data dir (one object per line, loaded at start); inserts are appended,
 * updates and deletes rewrite the file. Callers hold the Store's lock for every access.
 */
package replacement.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

    final File dir;
    final Table accounts;      // account service: heloId, email / prefix+number, pin, profile
    final Table links;         // account service: WGN account linked to a Helo id
    final Table users;         // backend users: heloId, token, profile, last time zone
    final Table measures;      // one row per stored measurement
    final Table lifestyle;     // lifestyle/saveLifeStyleInfos.action rows as sent
    final Table relations;     // WeCare: requester cares about target
    final Table sos;           // SOS contacts
    final Table guardians;     // guardian thresholds and notice switches, one per user

    Store(File dir) throws IOException {
        this.dir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        accounts = new Table("accounts");
        links = new Table("wgnlinks");
        users = new Table("users");
        measures = new Table("measurements");
        lifestyle = new Table("lifestyle");
        relations = new Table("relations");
        sos = new Table("soscontacts");
        guardians = new Table("guardians");
    }

    static String str(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return parseLong(v == null ? null : v.toString(), 0);
    }

    static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    final class Table {
        final File file;
        final List<Map<String, Object>> rows = new ArrayList<>();
        long nextId = 1;

        /** Holds the next id after deletes, so that ids are not given out again after a restart. */
        final File seq;

        @SuppressWarnings("unchecked")
        Table(String name) throws IOException {
            file = new File(dir, name + ".jsonl");
            seq = new File(dir, name + ".seq");
            if (seq.isFile()) {
                nextId = Math.max(nextId, parseLong(new String(Files.readAllBytes(seq.toPath()), StandardCharsets.UTF_8), 1));
            }
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    Object row;
                    try {
                        row = Json.parse(line);
                    } catch (IllegalArgumentException e) {
                        System.err.println("[server] skipping a damaged line of " + file + ": " + e.getMessage());
                        continue;
                    }
                    if (row instanceof Map) {
                        rows.add((Map<String, Object>) row);
                        nextId = Math.max(nextId, num((Map<String, Object>) row, "id") + 1);
                    }
                }
            }
        }

        /** Gives the row the next id, keeps it and appends it to the file. */
        Map<String, Object> insert(Map<String, Object> row) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", nextId++);
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (!"id".equals(e.getKey())) {
                    r.put(e.getKey(), e.getValue());
                }
            }
            rows.add(r);
            write(List.of(r), true);
            return r;
        }

        Map<String, Object> byId(long id) {
            return first(r -> num(r, "id") == id);
        }

        Map<String, Object> first(Predicate<Map<String, Object>> p) {
            for (Map<String, Object> r : rows) {
                if (p.test(r)) {
                    return r;
                }
            }
            return null;
        }

        List<Map<String, Object>> all(Predicate<Map<String, Object>> p) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                if (p.test(r)) {
                    out.add(r);
                }
            }
            return out;
        }

        void delete(Map<String, Object> row) {
            rows.remove(row);
            save();
        }

        /** Writes every row again, after rows were changed in place or removed. */
        void save() {
            write(rows, false);
            try {
                Files.write(seq.toPath(), Long.toString(nextId).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + seq, e);
            }
        }

        private void write(List<Map<String, Object>> list, boolean append) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
                for (Map<String, Object> r : list) {
                    w.write(Json.write(r));
                    w.write('\n');
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
        }
    }
}
