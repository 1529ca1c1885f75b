// Stand-in for the Sinch calling SDK (not served by any registry here): one side of a call between
// two clients in this process. Both sides share the call id; answer() and hangup() change the
// state of both sides at once and tell each side's listeners on the main looper.
package com.sinch.android.rtc.calling;

import java.util.ArrayList;
import java.util.List;

public class Call {

    final CallClient client;
    private final String call_id;
    private final String remote_user_id;
    private final boolean incoming;
    private final CallDetails details;
    private final List<CallListener> listeners = new ArrayList<>();
    private CallState state = CallState.INITIATING;
    Call peer;

    Call(CallClient client, String call_id, String remote_user_id, boolean video, boolean incoming) {
        this.client = client;
        this.call_id = call_id;
        this.remote_user_id = remote_user_id;
        this.incoming = incoming;
        this.details = new CallDetails(video);
    }

    public String getCallId() {
        return call_id;
    }

    public String getRemoteUserId() {
        return remote_user_id;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCallListener(CallListener listener) {
        listeners.remove(listener);
    }

    /** The callee takes the call: both sides become ESTABLISHED. */
    public void answer() {
        if (!incoming || peer == null || state == CallState.ESTABLISHED || state == CallState.ENDED) {
            return;
        }
        move_to(CallState.ESTABLISHED);
        peer.move_to(CallState.ESTABLISHED);
    }

    /** Either side ends the call: both sides become ENDED. */
    public void hangup() {
        if (state == CallState.ENDED) {
            return;
        }
        CallEndCause cause;
        if (state == CallState.ESTABLISHED) {
            cause = CallEndCause.HUNG_UP;
        } else {
            cause = incoming ? CallEndCause.DENIED : CallEndCause.CANCELED;
        }
        end_both(cause);
    }

    void end_both(CallEndCause cause) {
        end(cause);
        if (peer != null) {
            peer.end(cause);
        }
    }

    void end(CallEndCause cause) {
        if (state == CallState.ENDED) {
            return;
        }
        details.end_cause = cause;
        move_to(CallState.ENDED);
    }

    void move_to(final CallState new_state) {
        state = new_state;
        client.main.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener l : new ArrayList<>(listeners)) {
                    if (new_state == CallState.PROGRESSING) {
                        l.onCallProgressing(Call.this);
                    } else if (new_state == CallState.ESTABLISHED) {
                        l.onCallEstablished(Call.this);
                    } else if (new_state == CallState.ENDED) {
                        l.onCallEnded(Call.this);
                    }
                }
            }
        });
    }
}
