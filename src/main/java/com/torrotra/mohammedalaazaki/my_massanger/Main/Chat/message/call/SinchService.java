/*
 * Holds at most one Sinch client, created by start_client and torn down by stop_client. Bound
 * activities reach it through a single SinchServiceInterface instance that every onBind returns.
 * The client's listener reports start success or failure to the one StartFailedListener set
 * through the binder. A failed start also drops the client, so a later startClient can build a new
 * one. Call helpers return null until the client has started, while getCall only needs a client to
 * exist.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;

/**
 * Bound service that owns the call client of the signed-in user. An incoming call opens chat with
 * from_where 1 and the call id in the extra "126854".
 */
public class SinchService extends Service {

    private final SinchServiceInterface sinch_service_interface = new SinchServiceInterface();
    private SinchClient sinch_client;
    private String user_name;
    private StartFailedListener start_listener;

    @Override
    public IBinder onBind(Intent intent) {
        return sinch_service_interface;
    }

    @Override
    public void onDestroy() {
        stop_client();
        super.onDestroy();
    }

    private void start_client(String name) {
        // A second startClient while a client exists does nothing, even with another name;
        // stopClient must run first to switch users.
        if (sinch_client != null) {
            return;
        }
        user_name = name;
        sinch_client = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(name).build();
        sinch_client.addSinchClientListener(new SinchClientListener() {
            @Override
            public void onClientStarted(SinchClient client) {
                // The listener may be null or set late; a start that already completed is not
                // reported again to a listener set afterwards.
                if (start_listener != null) {
                    start_listener.onStarted();
                }
            }

            @Override
            public void onClientFailed(SinchClient client, SinchError error) {
                Log.e("SinchService", "start failed: " + error.getMessage());
                // The identity check tears down only the current client, leaving alone one that
                // has already replaced the failed one.
                if (sinch_client == client) {
                    stop_client();
                }
                if (start_listener != null) {
                    start_listener.onStartFailed(error);
                }
            }
        });
        sinch_client.getCallClient().addCallClientListener(new CallClientListener() {
            @Override
            public void onIncomingCall(CallClient callClient, Call call) {
                Intent intent = new Intent(SinchService.this, chat.class);
                intent.putExtra("from_where", 1);
                intent.putExtra("126854", call.getCallId());
                // NEW_TASK is needed because this activity is started from a Service context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        sinch_client.start();
    }

    private void stop_client() {
        if (sinch_client != null) {
            sinch_client.terminate();
            sinch_client = null;
        }
        // user_name is cleared with the client, so getUserName returns null after a stop or a
        // failed start.
        user_name = null;
    }

    private boolean is_started() {
        // A client that is built but not yet started counts as not started, so callUser and
        // callUserVideo return null until onClientStarted.
        return sinch_client != null && sinch_client.isStarted();
    }

    /**
     * What the bound callers use.
     */
    public class SinchServiceInterface extends Binder {

        /** Null when no client is started. */
        public Call callUser(String user_id) {
            return is_started() ? sinch_client.getCallClient().callUser(user_id) : null;
        }

        public Call callUserVideo(String user_id) {
            return is_started() ? sinch_client.getCallClient().callUserVideo(user_id) : null;
        }

        public String getUserName() {
            return user_name;
        }

        public boolean isStarted() {
            return is_started();
        }

        public void startClient(String name) {
            start_client(name);
        }

        public void stopClient() {
            stop_client();
        }

        public void setStartListener(StartFailedListener listener) {
            start_listener = listener;
        }

        public Call getCall(String call_id) {
            // Unlike the call helpers, this checks only that a client exists, not that it has
            // started.
            return sinch_client == null ? null : sinch_client.getCallClient().getCall(call_id);
        }
    }

    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }
}
