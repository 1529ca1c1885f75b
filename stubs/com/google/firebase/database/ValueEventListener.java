// Stand-in for the Firebase Realtime Database client (not served by any registry here): value listener.
package com.google.firebase.database;

/** Gets the whole data at a location (or under a query) first and after every real change. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
