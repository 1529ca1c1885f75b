// Stand-in for the Firebase Realtime Database client (not served by any registry here): a location
// in the in-process tree that can be written, pushed under and listened to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;

/**
 * A path in the tree. Writes apply at once; the returned Task is already successful and runs its
 * listeners on the main looper, after the listener events of the write.
 */
public class DatabaseReference extends Query {

    private static final String push_chars = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long last_push_time = -1;
    private static final int[] last_push_tail = new int[12];

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String child) {
        String joined = path + "/" + child;
        return new DatabaseReference(db, String.join("/", FirebaseDatabase.split(joined)));
    }

    /** A child with a new key: 8 characters of time, then 12 that keep keys of one millisecond in order. */
    public DatabaseReference push() {
        return child(next_push_key());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        db.write(path, FirebaseDatabase.normalize(value, System.currentTimeMillis()));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        db.write(path, null);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }

    private static synchronized String next_push_key() {
        long now = System.currentTimeMillis();
        if (now > last_push_time) {
            last_push_time = now;
            for (int i = 0; i < 12; i++) {
                last_push_tail[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && last_push_tail[i] == 63) {
                last_push_tail[i--] = 0;
            }
            if (i >= 0) {
                last_push_tail[i]++;
            }
        }
        char[] key = new char[20];
        long time = last_push_time;
        for (int i = 7; i >= 0; i--) {
            key[i] = push_chars.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = push_chars.charAt(last_push_tail[i]);
        }
        return new String(key);
    }
}
