// Stand-in for the Firebase Realtime Database client (not served by any registry here): a location
// plus ordering / range / limit, and the value and child listeners attached to it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A read of the tree at path, ordered by key (default) or by a child, cut by startAt / endAt and
 * limitToLast. Listeners get each new view on the main looper, only when it really changed.
 */
public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String order_by;   // null = by key, "$key" = orderByKey, else a child path
    private final String start, end;
    private final int limit_last;    // 0 = no limit

    Query(FirebaseDatabase db, String path) {
        this(db, path, null, null, null, 0);
    }

    private Query(FirebaseDatabase db, String path, String order_by, String start, String end, int limit_last) {
        this.db = db;
        this.path = path;
        this.order_by = order_by;
        this.start = start;
        this.end = end;
        this.limit_last = limit_last;
    }

    /**
     * Calling orderByChild after another order here just replaces that order, unlike Firebase,
     * which throws IllegalArgumentException when two orderBy calls are combined.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, child, start, end, limit_last);
    }

    public Query orderByKey() {
        return new Query(db, path, "$key", start, end, limit_last);
    }

    /**
     * Calling startAt twice here keeps only the later value, unlike Firebase, which throws
     * IllegalArgumentException on a second startAt; endAt behaves the same way.
     */
    public Query startAt(String value) {
        return new Query(db, path, order_by, value, end, limit_last);
    }

    public Query endAt(String value) {
        return new Query(db, path, order_by, start, value, limit_last);
    }

    /**
     * A limit of zero or below here means no limit at all, unlike Firebase, which throws
     * IllegalArgumentException unless the limit is a positive integer.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, order_by, start, end, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.add(new registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.add(new registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.add(new registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.remove(this, listener);
    }

    // ---- views ----

    boolean is_plain() {
        return order_by == null && start == null && end == null && limit_last == 0;
    }

    String spec() {
        return order_by + "|" + start + "|" + end + "|" + limit_last;
    }

    String key() {
        String[] keys = FirebaseDatabase.split(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    /** The node itself for a plain location, else its matching children in query order (null if none). */
    Object view(Object node) {
        if (is_plain()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        final boolean by_child = order_by != null && !order_by.equals("$key");
        List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.cast(node).entrySet());
        if (by_child) {
            Collections.sort(children, (a, b) -> {
                int c = FirebaseDatabase.compare_values(FirebaseDatabase.child_at(a.getValue(), order_by), FirebaseDatabase.child_at(b.getValue(), order_by));
                return c != 0 ? c : FirebaseDatabase.compare_keys(a.getKey(), b.getKey());
            });
        }
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (by_child) {
                Object value = FirebaseDatabase.child_at(child.getValue(), order_by);
                if ((start != null && FirebaseDatabase.compare_values(value, start) < 0)
                        || (end != null && FirebaseDatabase.compare_values(value, end) > 0)) {
                    continue;
                }
            } else if ((start != null && FirebaseDatabase.compare_keys(child.getKey(), start) < 0)
                    || (end != null && FirebaseDatabase.compare_keys(child.getKey(), end) > 0)) {
                continue;
            }
            out.put(child.getKey(), child.getValue());
        }
        if (limit_last > 0) {
            List<String> keys = new ArrayList<>(out.keySet());
            for (int i = 0; i < keys.size() - limit_last; i++) {
                out.remove(keys.get(i));
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** One attached listener and the view it saw last. Views are delivered on the main looper. */
    static class registration {
        final Query query;
        final Object listener;
        final boolean single;
        volatile boolean active = true;
        private boolean delivered;
        private Object last;

        registration(Query query, Object listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }

        void deliver(Object view) {
            if (!active || (delivered && FirebaseDatabase.same(view, last))) {
                return;
            }
            Map<String, Object> before = children(delivered ? last : null);
            delivered = true;
            last = view;
            if (listener instanceof ValueEventListener) {
                if (single) {
                    query.db.remove(this);
                }
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), view));
                return;
            }
            // This code never calls onChildMoved or onCancelled, unlike Firebase, which calls
            // onChildMoved when a child's place in the query order changes and onCancelled when a
            // read is refused.
            ChildEventListener child_listener = (ChildEventListener) listener;
            Map<String, Object> now = children(view);
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (active && !now.containsKey(child.getKey())) {
                    child_listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                if (!active) {
                    return;
                }
                if (!before.containsKey(child.getKey())) {
                    child_listener.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), previous);
                } else if (!FirebaseDatabase.same(before.get(child.getKey()), child.getValue())) {
                    child_listener.onChildChanged(new DataSnapshot(child.getKey(), child.getValue()), previous);
                }
                previous = child.getKey();
            }
        }

        private static Map<String, Object> children(Object view) {
            return view instanceof Map ? FirebaseDatabase.cast(view) : Collections.emptyMap();
        }
    }
}
