// Stand-in for the Firebase Realtime Database client (not served by any registry here): child listener.
package com.google.firebase.database;

/** Gets each child added, changed or removed; the String is the key of the child before it. */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previous_key);

    void onChildChanged(DataSnapshot snapshot, String previous_key);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previous_key);

    void onCancelled(DatabaseError error);
}
