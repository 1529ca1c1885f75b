// Stand-in for the Firebase Realtime Database client (not served by any registry here): an in-process
// tree of plain values, one per running Application, with listeners delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the tree (String, Long, Double, Boolean and TreeMap nodes, never an empty map) and the
 * attached listeners. Nodes are never changed in place: a write copies the maps on its path, so
 * a node handed to a listener stays as it was. A new Application (each Robolectric test has one)
 * gets a new instance on an empty tree; the one of the Application before is dropped.
 */
public class FirebaseDatabase {

    /** The Application the current instance belongs to, compared by identity. */
    private static WeakReference<Object> current_application = new WeakReference<>(null);
    private static FirebaseDatabase current;

    /** Keys that are 32-bit integers come first in numeric order, then the rest as strings. */
    static final Comparator<String> key_order = FirebaseDatabase::compare_keys;

    private Object root;
    private final List<Query.registration> registrations = new ArrayList<>();
    /** onDisconnect writes by path. Nothing here ever drops a connection, so they are only kept. */
    final Map<String, Object> on_disconnect = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        Object app = null;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // not inside an Android process
        }
        synchronized (FirebaseDatabase.class) {
            if (current == null || (app != null && current_application.get() != app)) {
                current = new FirebaseDatabase();
                current_application = new WeakReference<>(app);
            }
            return current;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // ---- tree ----

    synchronized Object get(String path) {
        Object node = root;
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Puts value (already normalized, null removes) at path and queues the listeners' new views. */
    synchronized void write(String path, Object value) {
        root = put(root, split(path), 0, value);
        for (Query.registration registration : new ArrayList<>(registrations)) {
            String at = registration.query.path;
            if (at.isEmpty() || path.isEmpty() || at.equals(path) || at.startsWith(path + "/") || path.startsWith(at + "/")) {
                queue(registration);
            }
        }
    }

    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(key_order);
        if (node instanceof Map) {
            map.putAll(cast(node));
        }
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // ---- listeners ----

    synchronized void add(Query.registration registration) {
        registrations.add(registration);
        queue(registration);
    }

    synchronized void remove(Query.registration registration) {
        registration.active = false;
        registrations.remove(registration);
    }

    /** Detaches listener from path; a plain reference detaches it from every query at that path. */
    synchronized void remove(Query query, Object listener) {
        for (Query.registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(query.path)
                    && (query.is_plain() || registration.query.spec().equals(query.spec()))) {
                remove(registration);
            }
        }
    }

    /** Takes the view as it is now and hands it to the main looper, keeping the order of writes. */
    private void queue(final Query.registration registration) {
        final Object view = registration.query.view(get(registration.query.path));
        new Handler(Looper.getMainLooper()).post(() -> registration.deliver(view));
    }

    // ---- values ----

    /** Turns what the callers write into tree nodes: whole numbers as Long, maps as TreeMap. */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> out = new TreeMap<>(key_order);
            for (Map.Entry<?, ?> entry : in.entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null) {
                    out.put(String.valueOf(entry.getKey()), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        throw new IllegalArgumentException("Value of type " + value.getClass().getName() + " can't be stored");
    }

    static int compare_keys(String a, String b) {
        Integer ia = as_int(a), ib = as_int(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer as_int(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Order of child values: null, booleans, numbers, strings, then maps (all equal). */
    static int compare_values(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    static Object child_at(Object node, String path) {
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static String[] split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    static boolean same(Object a, Object b) {
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}
