// Stand-in for the Firebase Realtime Database client (not served by any registry here): the error
// given to onCancelled.
package com.google.firebase.database;

/** Reads are never refused in process, so no instance is ever made. */
public class DatabaseError {

    private DatabaseError() {
    }
}
