/*
 * Ringing screen for one incoming call, found by id through the bound SinchService.
 * onServiceConnected looks the call up and closes at once if it is gone or already ended.
 * Otherwise it listens to the call and shows the caller through call_screen.show_user, along with
 * whether video is offered. Answer hands the same call id to the in-call screen and closes this
 * one, and an end of the call while ringing closes it through onCallEnded.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;
import com.torrotra.mohammedalaazaki.my_massanger.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Incoming call screen (extra "126854" = call id): the caller's name and picture. Answer opens
 * call_screen (vedio_screen for a video call), Decline hangs up. Closes if the caller hangs up.
 */
public class callcoming extends BaseActivity implements CallListener {

    private TextView txt_name, txt_state;
    private CircleImageView img_user;
    private Button btn_answer, btn_decline;
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callcoming);
        txt_name = findViewById(R.id.txt_name);
        txt_state = findViewById(R.id.txt_state);
        img_user = findViewById(R.id.img_user);
        btn_answer = findViewById(R.id.btn_answer);
        btn_decline = findViewById(R.id.btn_decline);

        btn_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call != null) {
                    call.hangup();
                }
                finish();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        call = getSinchServiceInterface().getCall(getIntent().getStringExtra("126854"));
        // A call that ended before the listener is added would never report onCallEnded, so it is
        // closed here instead of waiting.
        if (call == null || call.getState() == CallState.ENDED) {
            finish();
            return;
        }
        call.addCallListener(this);
        call_screen.show_user(this, call.getRemoteUserId(), txt_name, img_user);
        txt_state.setText(call.getDetails().isVideoOffered() ? R.string.call_incoming_video : R.string.call_incoming_voice);
    }

    private void answer() {
        // Checked again because the service may not be connected yet (call null) or the call may
        // have ended between showing it and the tap.
        if (call == null || call.getState() == CallState.ENDED) {
            finish();
            return;
        }
        call.answer();
        // A call with video offered goes to vedio_screen, any other to call_screen; both read the
        // id from the same extra "126854".
        Intent intent = new Intent(this, call.getDetails().isVideoOffered() ? vedio_screen.class : call_screen.class);
        intent.putExtra("126854", call.getCallId());
        startActivity(intent);
        // Finishing after the start keeps Back on the call screen from returning to the ringing
        // screen, and onDestroy then removes this listener.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.removeCallListener(this);
        }
        super.onDestroy();
    }

    /**
     * Progress and establishment are not shown while ringing; only the end matters here.
     */
    @Override
    public void onCallProgressing(Call call) {

    }

    @Override
    public void onCallEstablished(Call call) {

    }

    @Override
    public void onCallEnded(Call call) {
        finish();
    }
}
