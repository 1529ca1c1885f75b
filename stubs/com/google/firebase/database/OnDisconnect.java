// Stand-in for the Firebase Realtime Database client (not served by any registry here): writes
// the server would make when this client's connection drops.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Records the write per path (a later one replaces an earlier one). There is no connection in
 * process and the app never goes offline, so the recorded writes are only kept.
 */
public class OnDisconnect {

    private final FirebaseDatabase db;
    private final String path;

    OnDisconnect(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        synchronized (db) {
            db.on_disconnect.put(path, value);
        }
        return Tasks.forResult(null);
    }
}
