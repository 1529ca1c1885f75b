// Stand-in for the Sinch calling SDK (not served by any registry here): a client for one user id.
// start() registers its call client in the in-process registry so other clients can reach it;
// terminate() removes it and ends its live calls. Listeners hear about it on the main looper.
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.ArrayList;
import java.util.List;

public class SinchClient {

    private final String user_id;
    private final CallClient call_client;
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;

    SinchClient(Context context, String user_id) {
        this.user_id = user_id;
        this.call_client = new CallClient(context, user_id);
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public String getLocalUserId() {
        return user_id;
    }

    public CallClient getCallClient() {
        return call_client;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        if (user_id == null || user_id.isEmpty()) {
            final SinchError error = new SinchError("no user id");
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (SinchClientListener l : new ArrayList<>(listeners)) {
                        l.onClientFailed(SinchClient.this, error);
                    }
                }
            });
            return;
        }
        started = true;
        call_client.attach();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (SinchClientListener l : new ArrayList<>(listeners)) {
                    l.onClientStarted(SinchClient.this);
                }
            }
        });
    }

    public void terminate() {
        if (!started) {
            return;
        }
        started = false;
        call_client.detach();
    }
}
