/*
 * Shows one call, found by id through the bound SinchService. onCreate only inflates layout_id(),
 * which vedio_screen overrides; the call is looked up in onServiceConnected. This activity then
 * listens to the call until onDestroy removes the listener. State changes refresh txt_state, and
 * the end path runs once, guarded by ended, before closing the screen. show_user is a static
 * helper shared with callcoming that fills a name and picture from Users/<uid>.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;
import com.torrotra.mohammedalaazaki.my_massanger.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Voice call screen (extra "126854" = call id): the other user's name and picture, the call state
 * and a hang-up button. Closes when the call ends.
 */
public class call_screen extends BaseActivity implements CallListener {

    private TextView txt_name, txt_state;
    private CircleImageView img_user;
    private Button btn_hangup;
    private Call call;
    /**
     * Keeps onCallEnded from running twice: once from onServiceConnected for an already ended call
     * and again from the listener.
     */
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Going through the overridable method lets a subclass swap the layout; the ids looked up
        // below must exist in every layout it returns.
        setContentView(layout_id());
        txt_name = findViewById(R.id.txt_name);
        txt_state = findViewById(R.id.txt_state);
        img_user = findViewById(R.id.img_user);
        btn_hangup = findViewById(R.id.btn_hangup);
        btn_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call is null until the service connects, so a tap before then only closes the
                // screen.
                if (call != null) {
                    call.hangup();
                }
                finish();
            }
        });
    }

    protected int layout_id() {
        return R.layout.activity_call_screen;
    }

    @Override
    protected void onServiceConnected() {
        // A missing or unknown id gives null and the screen closes at once.
        call = getSinchServiceInterface().getCall(getIntent().getStringExtra("126854"));
        if (call == null) {
            finish();
            return;
        }
        call.addCallListener(this);
        show_user(this, call.getRemoteUserId(), txt_name, img_user);
        show_state();
        // A call that ended before the listener was added would never report onCallEnded, so the
        // end path is run here directly.
        if (call.getState() == CallState.ENDED) {
            onCallEnded(call);
        }
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            call.removeCallListener(this);
        }
        super.onDestroy();
    }

    private void show_state() {
        // INITIATING shows calling, PROGRESSING ringing, ESTABLISHED connected; every other state,
        // including ENDED, falls to the default and shows ended.
        switch (call.getState()) {
            case INITIATING:
                txt_state.setText(R.string.call_state_calling);
                break;
            case PROGRESSING:
                txt_state.setText(R.string.call_state_ringing);
                break;
            case ESTABLISHED:
                txt_state.setText(R.string.call_state_connected);
                break;
            default:
                txt_state.setText(R.string.call_state_ended);
        }
    }

    @Override
    public void onCallProgressing(Call call) {
        show_state();
    }

    @Override
    public void onCallEstablished(Call call) {
        show_state();
    }

    @Override
    public void onCallEnded(Call call) {
        if (ended) {
            return;
        }
        ended = true;
        show_state();
        // Only a FAILURE end shows the unavailable toast; a normal hang-up closes without one.
        if (call.getDetails().getEndCause() == CallEndCause.FAILURE) {
            Toast.makeText(this, R.string.call_user_unavailable, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Fills in the name and, if Users/<uid>/can_show_image allows it, the picture of a user.
     */
    static void show_user(final Activity activity, String user_id, final TextView name, final ImageView image) {
        FirebaseDatabase.getInstance().getReference().child("Users").child(user_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The read is asynchronous and can return after the screen is gone, so a
                        // destroyed activity gets no view updates and no image load.
                        if (!dataSnapshot.exists() || activity.isDestroyed()) {
                            return;
                        }
                        Object uname = dataSnapshot.child("uname").getValue();
                        if (uname != null) {
                            name.setText(uname.toString());
                        }
                        Object can_show = dataSnapshot.child("can_show_image").getValue();
                        Object url = dataSnapshot.child("image").getValue();
                        // An image loads when the value is non-empty and can_show_image is absent
                        // or anything but "0", such as "1"; with "0" or no image the view keeps
                        // what the layout set.
                        if (url != null && !url.toString().isEmpty()
                                && (can_show == null || !can_show.toString().equals("0"))) {
                            Glide.with(activity).load(url.toString()).into(image);
                        }
                    }

                    // Read errors are ignored, leaving the name and picture as laid out.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
}
