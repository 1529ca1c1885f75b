// Stand-in for the Firebase Realtime Database client (not served by any registry here): server-side
// value placeholders.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** TIMESTAMP becomes the current time in milliseconds (a Long) when it is written. */
public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
