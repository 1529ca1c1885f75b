// Stand-in for the Sinch calling SDK (not served by any registry here): the in-process "server".
// Started call clients by user id, kept per Application so each new Application (e.g. each
// Robolectric test) starts with nobody online.
package com.sinch.android.rtc.calling;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class CallRegistry {

    private static final Map<Object, Map<String, CallClient>> by_app = new WeakHashMap<>();

    private CallRegistry() {
    }

    /** The started clients of the current Application, by user id. */
    static synchronized Map<String, CallClient> clients() {
        Object app = current_application();
        Map<String, CallClient> clients = by_app.get(app);
        if (clients == null) {
            clients = new HashMap<>();
            by_app.put(app, clients);
        }
        return clients;
    }

    private static Object current_application() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
