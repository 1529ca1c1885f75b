// Stand-in for Firebase Instance ID (not served by any registry here): a random device token,
// made once per running Application and stable within it.
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseInstanceId {

    private static final Map<Object, FirebaseInstanceId> INSTANCES = new WeakHashMap<>();

    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        token = sb.toString();
    }

    public static FirebaseInstanceId getInstance() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            app = null;
        }
        synchronized (INSTANCES) {
            FirebaseInstanceId id = INSTANCES.get(app);
            if (id == null) {
                id = new FirebaseInstanceId();
                INSTANCES.put(app, id);
            }
            return id;
        }
    }

    public String getToken() {
        return token;
    }
}
