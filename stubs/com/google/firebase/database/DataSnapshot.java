// Stand-in for the Firebase Realtime Database client (not served by any registry here): an
// unchanging copy of the data at one location, as handed to listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Key plus value; children keep the order of the query that produced the snapshot. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, or a fresh HashMap for a node with children; null if absent. */
    public Object getValue() {
        return copy(value);
    }

    public DataSnapshot child(String path) {
        String[] keys = FirebaseDatabase.split(path);
        return new DataSnapshot(keys.length == 0 ? key : keys[keys.length - 1], FirebaseDatabase.child_at(value, path));
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.cast(value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.cast(node).entrySet()) {
            out.put(child.getKey(), copy(child.getValue()));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
