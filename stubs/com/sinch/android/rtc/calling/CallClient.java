// Stand-in for the Sinch calling SDK (not served by any registry here): places calls to other
// user ids through the in-process registry, keeps this user's calls by id and hands incoming
// calls to its listeners on the main looper.
package com.sinch.android.rtc.calling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.MissingPermissionException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CallClient {

    private final Context context;
    private final String user_id;
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final List<CallClientListener> listeners = new ArrayList<>();
    final Handler main = new Handler(Looper.getMainLooper());

    /** Made by SinchClient for its user. */
    public CallClient(Context context, String user_id) {
        this.context = context;
        this.user_id = user_id;
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    public Call callUser(String remote_user_id) {
        return place(remote_user_id, false);
    }

    public Call callUserVideo(String remote_user_id) {
        return place(remote_user_id, true);
    }

    /** This user's call with that id (live or ended), or null. */
    public Call getCall(String call_id) {
        return call_id == null ? null : calls.get(call_id);
    }

    /** Called by SinchClient.start(): makes this user reachable. */
    public void attach() {
        CallRegistry.clients().put(user_id, this);
    }

    /** Called by SinchClient.terminate(): makes this user unreachable and ends its live calls. */
    public void detach() {
        Map<String, CallClient> clients = CallRegistry.clients();
        if (clients.get(user_id) == this) {
            clients.remove(user_id);
        }
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.getState() != CallState.ENDED) {
                call.end_both(CallEndCause.FAILURE);
            }
        }
    }

    private Call place(String remote_user_id, boolean video) {
        require(Manifest.permission.RECORD_AUDIO);
        if (video) {
            require(Manifest.permission.CAMERA);
        }
        if (CallRegistry.clients().get(user_id) != this) {
            throw new IllegalStateException("client is not started");
        }
        String call_id = UUID.randomUUID().toString();
        Call outgoing = new Call(this, call_id, remote_user_id, video, false);
        calls.put(call_id, outgoing);

        final CallClient callee = remote_user_id == null || remote_user_id.equals(user_id)
                ? null : CallRegistry.clients().get(remote_user_id);
        if (callee == null) {
            outgoing.end(CallEndCause.FAILURE);
            return outgoing;
        }
        final Call incoming = new Call(callee, call_id, user_id, video, true);
        outgoing.peer = incoming;
        incoming.peer = outgoing;
        callee.calls.put(call_id, incoming);
        outgoing.move_to(CallState.PROGRESSING);
        callee.main.post(new Runnable() {
            @Override
            public void run() {
                for (CallClientListener l : new ArrayList<>(callee.listeners)) {
                    l.onIncomingCall(callee, incoming);
                }
            }
        });
        return outgoing;
    }

    private void require(String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionException(permission);
        }
    }
}
