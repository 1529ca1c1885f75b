/*
 * Runs one conversation screen, either a one-to-one chat or a group chat chosen by the from_where
 * extra, backed by the Firebase Realtime Database and Storage. onCreate prunes this peer's pending
 * entries from service_network and calls init, which binds the views, attaches value listeners for
 * the header and child listeners for the message list, and wires the input, media pickers and call
 * buttons; when opened from a call, init waits until onServiceConnected supplies the peer id.
 * Outgoing media shows a placeholder row in adapter_chat_list while it uploads to Storage, then
 * send_message or send_video writes the entry and pushes notification records. The paging keys
 * last_key and prev_key and the insertion index item_pos are shared between get_massages and
 * load_more_massage, and each listener kept in a field is detached in onDestroy on the same path
 * it was added to.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.BaseActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.call_screen;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.callcoming;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.vedio_screen;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.add_users;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control.control_group;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.lastseentime;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnKeyboardVisibilityListener so setKeyboardVisibilityListener can report keyboard
 * open and close changes back to onVisibilityChanged on this same instance. BaseActivity supplies
 * the onServiceConnected hook and getSinchServiceInterface used for the call-launched path.
 */
public class chat extends BaseActivity implements OnKeyboardVisibilityListener {

    /**
     * Root reference of the Realtime Database. It is assigned only in init, so it stays null until
     * init runs; when from_where is 1 that happens only after onServiceConnected finds the call.
     */
    private DatabaseReference databaseReference;

    /**
     * The song controls here (card_song, btn_play, btn_pause, btn_close_song, seek and the time
     * labels) are handed to adapter_chat, which drives them; this class itself only swaps
     * card_song and song_play.
     */
    private ImageView social, call, more, video, file_upload, voice, btn_close_song
            , btn_remove_song, btn_pause, btn_play, song_play, btn_back;
    private CircleImageView profile_image;
    private TextView user_name, last_seen,
            time_start, time_end, txt_delete_voice, txt_send_voice,txt_voice_duration;
    /**
     * lin_send_or_voice is the one touch target for both sending text and hold-to-record;
     * lin_write and lin_voice swap visibility for the duration of a recording.
     */
    private LinearLayout lin_send_or_voice, select_camera, select_image, select_song,
            select_video,lin_write,lin_voice;
    private EmojiconEditText input;
    private ImageView emoji_btn;
    private RecyclerView rec_massage;
    /**
     * Pull-to-refresh on this layout loads the next older page through load_more_massage, and each
     * added page row stops the spinner again.
     */
    private SwipeRefreshLayout swip;
    private SeekBar seek;
    private CardView card_select, card_song;

    /**
     * Kept as a field so scrool_pos can scroll to an exact index with a zero offset after older
     * rows are inserted at the top.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Rows in display order, oldest first: get_massages appends at the end, load_more_massage
     * inserts older rows at the front through item_pos, and save_db and save_db_vedio append type
     * 4 upload placeholders that are later found and removed by id.
     */
    private List<chat_info> adapter_chat_list = new ArrayList<>();
    private adapter_chat adapter_chat;

    private FirebaseAuth firebaseAuth;

    /**
     * Uid of the signed-in user; it names this user's side of every one-to-one path and is
     * compared with user_send to tell own messages apart.
     */
    private String current_user;
    private FirebaseUser firebaseUser;

    /**
     * Read from the intent extra with default 0. The value 2 selects the group paths under
     * groups/{sender_user}, 1 defers init to onServiceConnected, and every other value uses the
     * one-to-one paths.
     */
    private int from_where;
    /**
     * The other user's uid in a one-to-one chat or the group id when from_where is 2; it comes
     * from the user_id extra, or from the call's remote user when from_where is 1.
     */
    private String sender_user;
    /**
     * Listener handles are kept so onDestroy can detach them; each stays null until its attach
     * call runs, which is why onDestroy tests every one before removing it.
     */
    private ValueEventListener can_show_image, image, uname, Friends;
    private ChildEventListener massages_get_massages, load_more_massage;
    /**
     * startRecording is called on press and stopRecording on release, which returns the recorded
     * file's Uri or null.
     */
    private voice_recording voice_recording;

    /**
     * Holds the social-apps dialog so its Cancel button can dismiss it; the voice send dialog uses
     * its own local variable instead.
     */
    private AlertDialog alertDialog;

    /**
     * Last picked or captured media Uri, set in onActivityResult just before the upload call that
     * reads it.
     */
    private Uri filePath;
    private AppCompatActivity activity;
    /**
     * True only while the record button is held; the timer thread checks it before each one-second
     * tick.
     */
    private boolean voice_play = false;
    /**
     * The newest timer thread. An older thread sees thread != this and exits, so releasing and
     * pressing again within a second does not leave two counters ticking.
     */
    private Thread thread;
    /**
     * The seconds value -2 is the resting value set on release; the timer's UI update writes
     * nothing while seconds are negative.
     */
    private int voice_duration_sec = -2, voice_duration_min = 0;
    /**
     * Number of rows placed by the current listener pass: get_massages raises it for each loaded
     * message, and a refresh resets it to 0 so older rows go to index 0, 1, 2 and onward in key
     * order.
     */
    private int item_pos = 0;
    /**
     * last_key is the oldest key loaded so far and is the endAt bound of the next older page;
     * prev_key is the key that page repeats at its end, because endAt includes the bound, so that
     * row can be skipped. Both start empty and are first set by get_massages.
     */
    private String last_key = "", prev_key = "";
    /**
     * Mirrors whether the peer's auto_message value is "true"; together with auto_message_mm it
     * decides whether send_message writes an automatic reply after a text message.
     */
    private boolean is_auto_message;
    private ValueEventListener can_account_states
            , online, can_last_seen, is_auto_message_v
            , auto_message_mm_v;
    private String auto_message_mm;

    private ValueEventListener groups_users, groups_gname, groups_gimage;
    private PopupMenu popupMenu;

    /**
     * Group role read from groups/{id}/users/{me}: 3, 2, 1, or 0 for any other value. The initial
     * 4 holds until that value arrives, and because it is not 3 the leave menu item then acts as a
     * plain leave.
     */
    private int permtion_id = 4;

    /**
     * Player shared with adapter_chat for in-chat song playback and released in onDestroy;
     * send_message creates its own short-lived player to measure audio length.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activity=this;

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        // getCurrentUser must return a signed-in user here, since its uid is read without a check
        // and every database path below depends on it.
        current_user = firebaseUser.getUid();

        // from_where and user_id come from the launching intent; when from_where is 1 the user_id
        // extra is replaced later by the call's remote user id.
        from_where = getIntent().getIntExtra("from_where", 0);
        sender_user = getIntent().getStringExtra("user_id");

        // Created before init so the press handler wired in send_message_and_voice has a recorder
        // ready on the first touch.
        voice_recording = new voice_recording(this);
        try {
            // Drops pending message entries and notifications from this sender or group. After each
            // removal, i steps back so the next element, which shifts into slot i, is not skipped.
            // Lists left empty are set to null, and any exception here is ignored so the chat
            // still opens.
            if (service_network.getList_not() != null) {
                if (service_network.getList_message() != null) {
                    for (int i = 0; i < service_network.getList_message().size(); i++) {
                        if (sender_user.equals(service_network.getList_message().get(i).getSender_id()) || sender_user.equals(service_network.getList_message().get(i).getGroup_id())) {
                            service_network.getList_message().remove(i);
                            i = i - 1;
                        }
                    }
                    for (int i = 0; i < service_network.getList_not().size(); i++) {
                        if (sender_user.equals(service_network.getList_not().get(i).getSender_id())) {
                            service_network.getList_not().remove(i);
                            i = i - 1;
                        }
                    }
                    if (service_network.getList_message().size() == 0) {
                        service_network.setList_message(null);
                    }
                    if (service_network.getList_not().size() == 0) {
                        service_network.setList_not(null);
                    }
                }
            }
        } catch (Exception e) {

        }

        // The call-launched path skips init here, because the peer id is only known once
        // onServiceConnected finds the call.
        if (from_where != 1) {
            init();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the open conversation's id to service_network each time the screen comes to
        // the front; onCreate uses the same id to prune service_network's pending lists.
        service_network.setSender_user(sender_user);
    }

    private void init() {

        // Set first because every later step builds its database paths from this root.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // ids must run before the other steps: it binds the views they touch and creates
        // adapter_chat, which get_massages fills.
        ids();
        send_message_and_voice();
        // Header source depends on mode: the peer's Users fields for one-to-one, the group's
        // fields otherwise. In group mode the call buttons are hidden and the more button, whose
        // popup is built only in set_values_group, is shown.
        if (from_where != 2) {
            set_values();
        } else {
            set_values_group();

            call.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            more.setVisibility(View.VISIBLE);
        }

        // Loads the newest messages and sets last_key and prev_key, which the refresh handler
        // registered below needs for paging.
        get_massages();
        init_select();


        // Lets keyboard open events scroll the list to the newest message through
        // onVisibilityChanged.
        setKeyboardVisibilityListener(this);
        refresh();

        RelativeLayout layout = findViewById(R.id.rootview);

        // Attaches the emoji panel to input inside rootview, toggled by emoji_btn, whose icon
        // switches between the two drawable ids given below.
        EmojIconActions emojIconActions = new EmojIconActions(this, layout, input, emoji_btn);
        emojIconActions.ShowEmojIcon();
        emojIconActions.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.ic_smiling_emoticon_square_face);

    }

    @Override
    protected void onServiceConnected() {
        // Only the call-launched path acts here. The call is looked up by the id passed under the
        // same extra key that calls and vedios use, so a missing call leaves init unrun and the
        // screen unbound. After init, a call whose state text is not ENDED is handed to callcoming
        // with the same id.
        if (from_where == 1) {
            Call call = getSinchServiceInterface().getCall(getIntent().getStringExtra("126854"));
            if (call != null) {
                sender_user = call.getRemoteUserId();
                init();
                if (!call.getState().toString().equals("ENDED")) {
                    Intent intent = new Intent(this, callcoming.class);
                    intent.putExtra("126854", call.getCallId());
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Binds every view and wires click handlers; it also builds adapter_chat with the song
     * controls, the shared mediaPlayer, from_where and sender_user, so sender_user must already
     * hold its final value when this runs.
     */
    private void ids() {

        social = findViewById(R.id.social);
        call = findViewById(R.id.call);
        more = findViewById(R.id.more);
        video = findViewById(R.id.video);
        file_upload = findViewById(R.id.file_upload);
        voice = findViewById(R.id.voice);

        profile_image = findViewById(R.id.profile_image);

        user_name = findViewById(R.id.user_name);
        last_seen = findViewById(R.id.last_seen);

        lin_send_or_voice = findViewById(R.id.lin_send_or_voice);
        input = findViewById(R.id.input);
        emoji_btn = findViewById(R.id.emoji_btn);

        rec_massage = findViewById(R.id.rec_massage);

        select_camera = findViewById(R.id.select_camera);
        select_image = findViewById(R.id.select_image);
        select_song = findViewById(R.id.select_song);
        select_video = findViewById(R.id.select_video);
        card_select = findViewById(R.id.card_select);

        time_start = findViewById(R.id.time_start);
        swip = findViewById(R.id.swip);

        time_end = findViewById(R.id.time_end);
        btn_play = findViewById(R.id.btn_play);
        btn_pause = findViewById(R.id.btn_pause);
        song_play = findViewById(R.id.song_play);
        btn_remove_song = findViewById(R.id.btn_remove_song);
        btn_close_song = findViewById(R.id.btn_close_song);
        btn_back = findViewById(R.id.btn_back);
        txt_voice_duration = findViewById(R.id.txt_voice_duration);
        // The back arrow just closes the screen; listeners are detached in onDestroy.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seek = findViewById(R.id.seek);
        card_song = findViewById(R.id.card_song);

        lin_voice=findViewById(R.id.lin_voice);
        lin_write=findViewById(R.id.lin_write);

        // Removing the song card hides the player and brings back the small song_play button;
        // tapping song_play reverses this.
        btn_remove_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_song.setVisibility(View.GONE);
                song_play.setVisibility(View.VISIBLE);
            }
        });
        song_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_song.setVisibility(View.VISIBLE);
                song_play.setVisibility(View.GONE);
            }
        });


        social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socail_open();
            }
        });

        file_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload_file();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls();
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vedios();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_setting();
            }
        });
        // Only the icon changes: a microphone when input is empty, a send arrow otherwise,
        // matching what a press on lin_send_or_voice will do with that input.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (input.getText().toString().isEmpty()) {
                    voice.setImageResource(R.drawable.ic_microphone_black_shape);
                } else {
                    voice.setImageResource(R.drawable.ic_send_black_24dp);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Looked up again; it is the same view already bound above.
        rec_massage = findViewById(R.id.rec_massage);

        // Fixed size lets the list skip re-measuring itself when rows change, since its own size
        // does not depend on its contents.
        rec_massage.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        rec_massage.setLayoutManager(layoutManager);

        // The adapter gets the same adapter_chat_list instance that the rest of this class
        // mutates, each time followed by a notify call so the change is drawn.
        adapter_chat = new adapter_chat(this, this, adapter_chat_list
                ,card_song,time_start,time_end,btn_play,btn_pause,song_play,btn_close_song,seek
                ,mediaPlayer,from_where,sender_user);
        rec_massage.setAdapter(adapter_chat);

    }

    /**
     * Runs a background thread that ticks once a second while voice_play is true and it is still the
     * latest such thread, and writes mm:ss on the UI thread. Example: 75 ticks give 1 minute 15
     * seconds, shown as "01:15". Minutes are zero-padded only below 10, so 12 minutes 3 seconds show
     * as "12:03".
     */
    private void update_voice_duration() {

        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Both flags are checked before each tick: release sets voice_play false, and a
                // newer press replaces thread, so this loop ends within about one second of
                // either.
                while (voice_play && thread == this) {
                    // The first pass raises 0 to 1 before any sleep; at 60 the seconds roll over,
                    // for example 59 then 60 becomes 0 with minutes raised from 0 to 1.
                    voice_duration_sec++;
                    if (voice_duration_sec == 60) {
                        voice_duration_sec = 0;
                        voice_duration_min++;
                    }

                    // Views may be changed only on the main thread, so the text is posted through
                    // activity; the runnable reads the fields when it runs, not when it was
                    // posted.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Writes nothing while seconds are negative, the -2 set on release, so
                            // a tick that lands after release does not overwrite the label.
                            if(voice_duration_sec>=0){
                                if(voice_duration_sec<10&&voice_duration_min<10){
                                    txt_voice_duration.setText("0"+voice_duration_min+":0"+voice_duration_sec);
                                }else if(voice_duration_sec<10&&voice_duration_min>=10){
                                    txt_voice_duration.setText(voice_duration_min+":0"+voice_duration_sec);
                                }else if(voice_duration_sec>=10&&voice_duration_min<10){
                                    txt_voice_duration.setText("0"+voice_duration_min+":"+voice_duration_sec);
                                }else if(voice_duration_sec>=10&&voice_duration_min>=10){
                                    txt_voice_duration.setText(voice_duration_min+":"+voice_duration_sec);
                                }
                            }

                        }
                    });

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        thread.start();
    }


    private void send_message_and_voice() {
        // One touch listener handles both actions: with empty input, press starts recording and
        // release stops it and asks whether to send; with text in input, press does nothing and
        // release sends the text.
        lin_send_or_voice.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(input.getText().toString().isEmpty()){
                            voice_play=true;
                            lin_write.setVisibility(View.GONE);
                            lin_voice.setVisibility(View.VISIBLE);
                            // The recorder starts, then both counters and the label reset to zero
                            // before the timer thread starts, so the shown time counts from 00:00.
                            voice_recording.startRecording();
                            voice_duration_sec=0;
                            voice_duration_min=0;
                            txt_voice_duration.setText("00:00");
                            update_voice_duration();
                        }
                        
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release repeats the emptiness test to pick between ending a recording
                        // and sending text.
                        if(input.getText().toString().isEmpty()){
                            voice_play=false;
                            lin_write.setVisibility(View.VISIBLE);
                            lin_voice.setVisibility(View.GONE);
                            voice_duration_min=0;
                            // Parks the counter at -2 so a tick from the ending thread is not
                            // displayed.
                            voice_duration_sec=-2;
                            // The Uri may be null; that is only checked once Send is chosen, where
                            // null shows the too-short message instead of uploading.
                            final Uri uri=voice_recording.stopRecording();

                            AlertDialog.Builder Builder=new AlertDialog.Builder(chat.this);
                            // Send uploads through save_db with type 1, the same type a picked
                            // audio file uses, so the recording arrives as an audio message with a
                            // stored duration.
                            Builder.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(uri!=null){
                                        save_db(uri,"1");
                                    }else{
                                        Toast.makeText(chat.this,getResources().getString(R.string.the_time_soo_short),Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            // Delete has an empty handler; the dialog closes and nothing is
                            // uploaded.
                            Builder.setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            // Not cancelable, so the recording must end in either Send or Delete.
                            Builder.setCancelable(false);
                            Builder.setTitle(getResources().getString(R.string.send_the_voice));
                            AlertDialog alertDialog= Builder.create();
                            alertDialog.show();


                        }else{
                            // One-to-one text goes to the sender's copy under
                            // massages/{me}/{peer}, the receiver's copy under
                            // massages/{peer}/{me}, and a notification under notifaction/{peer}.
                            if (from_where != 2) {
                                send_message(current_user, input.getText().toString(), "0"
                                        ,databaseReference.child("massages").child(current_user).child(sender_user)
                                        ,databaseReference.child("massages").child(sender_user).child(current_user)
                                        ,databaseReference.child("notifaction").child(sender_user));
                            } else {
                                // Groups have no sender copy: one shared list under
                                // groups/{id}/massages, and send_message builds each member's
                                // notification path itself, so the reference passed last is not
                                // read in this mode.
                                send_message(current_user, input.getText().toString(), "0"
                                        ,null,databaseReference.child("groups").child(sender_user).child("massages")
                                        ,databaseReference.child("notifaction"));
                            }
                        }

                        break;
                }
                // Consuming every event matters: returning true on ACTION_DOWN is what lets this
                // view receive the matching ACTION_UP.
                return true;

            }
        });
    }

    @Override
    protected void onDestroy() {

        // Teardown runs after the superclass so the activity finishes its own cleanup first; the
        // shared player is stopped, reset and released because adapter_chat may still be playing
        // through it.
        super.onDestroy();
        // Stops any playback that the adapter started through the shared player, then frees it.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();

        // Each removal uses exactly the path the listener was added on; a listener removed through
        // a different path would stay attached and keep firing into a finished activity.
        if (uname != null) {
            databaseReference.child("Users").child(sender_user).child("uname").removeEventListener(uname);
        }

        // The group handles are non-null only when set_values_group ran, and the one-to-one
        // handles only when set_values ran, so each block runs only for the mode that attached it.
        if (groups_users != null) {
            databaseReference.child("groups").child(sender_user)
                    .child("users").child(current_user).removeEventListener(groups_users);
        }
        if (groups_gimage != null) {
            databaseReference.child("groups").child(sender_user).child("gimage").removeEventListener(groups_gimage);
        }
        if (groups_gname != null) {
            databaseReference.child("groups").child(sender_user).child("gname").removeEventListener(groups_gname);
        }

        // online and can_last_seen are attached from inside other listeners and may be reassigned
        // several times; only the handle stored last is removed here.
        if (online != null) {
            databaseReference.child("Users").child(sender_user).child("online").removeEventListener(online);
        }

        if (can_account_states != null) {
            databaseReference.child("Users").child(sender_user).child("can_account_states").removeEventListener(can_account_states);
        }

        if (can_last_seen != null) {
            databaseReference.child("Users").child(sender_user).child("can_last_seen").removeEventListener(can_last_seen);
        }

        if (image != null) {
            databaseReference.child("Users").child(sender_user).child("image").removeEventListener(image);
        }

        if (can_show_image != null) {
            databaseReference.child("Users").child(sender_user).child("can_show_image").removeEventListener(can_show_image);
        }

        if (Friends != null) {
            databaseReference.child("Friends").child(current_user).child(sender_user).removeEventListener(Friends);
        }

        if (is_auto_message_v != null) {
            databaseReference.child("Users").child(sender_user).child("auto_message").removeEventListener(is_auto_message_v);
        }

        if (auto_message_mm_v != null) {
            databaseReference.child("Users").child(sender_user).child("auto_message_mm").removeEventListener(auto_message_mm_v);
        }


        // The message listeners live on the mode's message path, so the same from_where test used
        // when attaching picks the path used for removal.
        if (massages_get_massages != null) {
            if (from_where != 2) {
                databaseReference.child("massages").child(current_user).child(sender_user).removeEventListener(massages_get_massages);
            }else{
                databaseReference.child("groups").child(sender_user).child("massages").removeEventListener(massages_get_massages);
            }
        }
        if (load_more_massage != null) {
            if (from_where != 2) {
                databaseReference.child("massages").child(current_user).child(sender_user).removeEventListener(load_more_massage);
            }else{
                databaseReference.child("groups").child(sender_user).child("massages").removeEventListener(load_more_massage);
            }
        }


    }

    /**
     * Builds one message entry and writes the receiver's copy under a new push key, then the
     * sender's copy and notifications. database_message_sender is null in group mode, and
     * database_not is read only in one-to-one mode. message is plain text for type 0 or a Storage
     * download URL for media types.
     */
    private void send_message(final String current_user, String message, final String type
            , final DatabaseReference database_message_sender, final DatabaseReference database_message_recive
            , final DatabaseReference database_not) {
        final HashMap<String, Object> map = new HashMap<>();

        map.put("user_send", current_user);
        map.put("massage", message);
        map.put("type", type);
        // The server replaces this placeholder with its own time in milliseconds; get_date later
        // parses the stored date field as a long.
        map.put("date", ServerValue.TIMESTAMP);

        // The key is generated from the receiver path and reused for the sender copy and the
        // notification content, so both copies share one id and onChildChanged can match rows by
        // key.
        final String key = database_message_recive.push().getKey();

        // Type 1 is audio, from a recording or a picked file; its length is measured before
        // anything is written.
        if(type.equals("1")){
            final MediaPlayer mediaPlayer=new MediaPlayer();
            try {
                // message is the download URL from save_db, so the player reads the uploaded file
                // to learn its duration.
                mediaPlayer.setDataSource(this, Uri.parse(message));
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Writes happen in the prepared callback so the stored entry already
                        // carries soundduration; the local player is released right after, since
                        // only its length was needed.
                        input.setText("");
                        map.put("soundduration",setsoundduration(mediaPlayer));
                        mediaPlayer.release();
                        database_message_recive.child(key).setValue(map);
                        if (from_where != 2) {
                            // is_show "0" is added only for the sender's copy, after the
                            // receiver's write was issued; own messages loaded without this field
                            // are shown with is_show 4.
                            map.put("is_show", "0");
                            database_message_sender.child(key).setValue(map);

                            HashMap<String, Object> map1 = new HashMap<>();
                            map1.put("user_send", current_user);
                            map1.put("not_type", "massages");
                            map1.put("content", key);
                            map1.put("type_content", type);
                            database_not.push().setValue(map1);


                        } else {
                            // Group fan-out: the member list is read once and each member other
                            // than the sender gets a notification carrying group_id, the message
                            // key and its type.
                            databaseReference.child("groups").child(sender_user).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for (DataSnapshot dataSnapshot_str : dataSnapshot.getChildren()) {
                                        if (!current_user.equals(dataSnapshot_str.getKey())) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("user_send", current_user);
                                            map.put("group_id", sender_user);
                                            map.put("not_type", "group");
                                            map.put("content", key);
                                            map.put("type_content", type);
                                            databaseReference.child("notifaction").child(dataSnapshot_str.getKey()).push().setValue(map);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }

                    }
                });



            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // Text clears input at once, before the writes complete, so the watcher switches the
            // button back to the microphone.
            input.setText("");
            database_message_recive.child(key).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (from_where != 2) {
                        // is_auto_message and auto_message_mm mirror the peer's settings through
                        // listeners from set_values. When enabled, a reply stored as sent by
                        // sender_user with type 0 goes under a fresh key into both copies, after
                        // the receiver write finishes.
                        if (is_auto_message) {
                            String key = database_message_recive.push().getKey();
                            map.put("user_send", sender_user);
                            map.put("massage", auto_message_mm);
                            map.put("type", "0");
                            map.put("date", ServerValue.TIMESTAMP);
                            database_message_recive.child(key).setValue(map);
                            database_message_sender.child(key).setValue(map);
                        }
                    }
                }
            });

            // The sender's own copy gets is_show "0"; its completion handler is empty.
            if (from_where != 2) {
                map.put("is_show", "0");
                database_message_sender.child(key).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });

                // The one-to-one notification names the sender, the kind "massages", the shared
                // message key and the message type.
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("user_send", current_user);
                map1.put("not_type", "massages");
                map1.put("content", key);
                map1.put("type_content", type);
                database_not.push().setValue(map1);


            } else {
                databaseReference.child("groups").child(sender_user).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot dataSnapshot_str : dataSnapshot.getChildren()) {
                            if (!current_user.equals(dataSnapshot_str.getKey())) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("user_send", current_user);
                                map.put("group_id", sender_user);
                                map.put("not_type", "group");
                                map.put("content", key);
                                map.put("type_content", type);
                                databaseReference.child("notifaction").child(dataSnapshot_str.getKey()).push().setValue(map);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }


    }


    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The first child of the content frame is the layout set by setContentView; its global
        // layouts are watched for size changes.
        final View parentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // Threshold of 100 dp plus 48 dp on Lollipop and later, giving 148 dp, presumably to
            // cover the bottom system bar there.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Converted to pixels per device: at density 2.0, 148 dp becomes 296 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());

                parentView.getWindowVisibleDisplayFrame(rect);
                // Height covered by the keyboard and system bars: for example a 1920 px root with
                // a 1100 px visible frame gives 820, which is at least 296, so the keyboard counts
                // as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Global layout fires for many reasons, so only a change between shown and hidden
                // is passed on.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // On opening, the list scrolls to its end so the newest message stays visible above the
        // keyboard; closing does nothing.
        if (visible) {
            rec_massage.smoothScrollToPosition(rec_massage.getAdapter().getItemCount());
        }
    }

    private void set_values() {
        // Watches the peer's profile fields and stores every handle for onDestroy; the image
        // listener is nested under can_show_image and replaced each time that value changes.
        can_show_image = databaseReference.child("Users").child(sender_user).child("can_show_image").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A can_show_image value of 0 shows the default icon. Any other number starts
                // watching the image URL, and an empty URL leaves the current picture in place.
                // The value must parse as an int. The earlier watch is dropped first.
                if (image != null) {
                    databaseReference.child("Users").child(sender_user).child("image").removeEventListener(image);
                }
                if (Integer.parseInt(dataSnapshot.getValue().toString()) != 0) {
                    image = databaseReference.child("Users").child(sender_user).child("image").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.getValue().toString().isEmpty()) {
                                Glide.with(chat.this)
                                        .load(Uri.parse(dataSnapshot.getValue().toString())).into(profile_image);

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                } else {
                    Glide.with(chat.this)
                            .load(R.drawable.ic_user_black)
                            .into(profile_image);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // The header name follows uname live, so a rename shows without reopening the chat.
        uname = databaseReference.child("Users").child(sender_user).child("uname").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                user_name.setText(String.valueOf(dataSnapshot.getValue().toString()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Last-seen text comes from a chain: can_account_states "1" attaches can_last_seen, whose
        // "1" attaches online. Any other value at either level detaches the deeper listeners and
        // shows the unknow string; a missing value changes nothing.
        can_account_states = databaseReference.child("Users").child(sender_user).child("can_account_states").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getValue().toString().equals("1")) {
                        can_last_seen = databaseReference.child("Users").child(sender_user).child("can_last_seen").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    if (dataSnapshot.getValue().toString().equals("1")) {
                                        online = databaseReference.child("Users").child(sender_user).child("online").addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    String value = dataSnapshot.getValue().toString();
                                                    // online holds "true" while active, otherwise a
                                                    // timestamp that lastseentime turns into relative
                                                    // text; a value that is neither would fail
                                                    // Long.parseLong.
                                                    if (value.equals("true")) {
                                                        last_seen.setText("active");
                                                    } else {
                                                        Long timeStamp = Long.parseLong(value);
                                                        lastseentime lastseen=new lastseentime();
                                                        last_seen.setText(lastseen.getTimeAgo(timeStamp));

                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    } else {
                                        if (online != null) {
                                            databaseReference.child("Users").child(sender_user).child("online")
                                                    .removeEventListener(online);
                                        }
                                        last_seen.setText(getResources().getString(R.string.unknow));
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    } else {
                        // Detaches both deeper listeners so later online or can_last_seen changes
                        // cannot overwrite the unknow text set here.
                        if (online != null) {
                            databaseReference.child("Users").child(sender_user).child("online")
                                    .removeEventListener(online);
                        }
                        if (can_last_seen != null) {
                            databaseReference.child("Users").child(sender_user).child("can_last_seen")
                                    .removeEventListener(can_last_seen);
                        }
                        last_seen.setText(getResources().getString(R.string.unknow));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Closes the chat whenever no Friends/{me}/{peer} record exists, including when it is
        // removed while the screen is open.
        Friends = databaseReference.child("Friends").child(current_user).child(sender_user).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Only the exact text "true" enables the auto reply; any other value, or no value, turns
        // it off.
        is_auto_message_v = databaseReference.child("Users").child(sender_user).child("auto_message").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getValue().toString().equals("true")) {
                        is_auto_message = true;
                    } else {
                        is_auto_message = false;
                    }
                } else {
                    is_auto_message = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // A missing message text also turns the auto reply off, even if the auto_message flag says
        // "true".
        auto_message_mm_v = databaseReference.child("Users").child(sender_user).child("auto_message_mm").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    auto_message_mm = dataSnapshot.getValue().toString();
                } else {
                    is_auto_message = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void set_values_group() {

        // The popup is built here, anchored to more, so the role listener below can show or hide
        // its items before it is ever opened.
        popupMenu = new PopupMenu(chat.this, more);
        popupMenu.getMenuInflater().inflate(R.menu.chat_menu, popupMenu.getMenu());
        // Groups show no last-seen line, and the group icon stays until a non-empty gimage URL
        // replaces it.
        last_seen.setVisibility(View.GONE);
        Glide.with(chat.this)
                .load(R.drawable.ic_users_group)
                .into(profile_image);
        // The group name follows gname live; a missing value leaves the previous text.
        groups_gname = databaseReference.child("groups").child(sender_user).child("gname").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    user_name.setText(String.valueOf(dataSnapshot.getValue().toString()));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        groups_gimage = databaseReference.child("groups").child(sender_user).child("gimage").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (!dataSnapshot.getValue().toString().isEmpty()) {
                        Glide.with(chat.this)
                                .load(Uri.parse(dataSnapshot.getValue().toString()))
                                .into(profile_image);
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Watches this user's role entry in the group; it drives menu visibility and permtion_id,
        // and its removal closes the screen.
        groups_users = databaseReference.child("groups").child(sender_user).child("users").child(current_user).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String data = dataSnapshot.getValue().toString();
                    // Items are taken by position 0, 1 and 2 of chat_menu, while more_setting
                    // matches clicks by id, so both must name the same three items.
                    MenuItem add_user = popupMenu.getMenu().getItem(0);
                    MenuItem control_group = popupMenu.getMenu().getItem(1);
                    MenuItem leave_group = popupMenu.getMenu().getItem(2);

                    // Role "3" shows every item, retitles the leave item to the close_groups
                    // string, and sets permtion_id 3, which makes leaving delete the whole group.
                    if (data.equals("3")) {
                        permtion_id = 3;
                        add_user.setVisible(true);
                        control_group.setVisible(true);
                        leave_group.setTitle(getResources().getString(R.string.close_groups));

                    } else if (data.equals("1")) {
                        add_user.setVisible(true);
                        control_group.setVisible(false);
                        permtion_id = 1;

                    } else if (data.equals("2")) {
                        add_user.setVisible(true);
                        control_group.setVisible(true);
                        permtion_id = 2;

                    } else {
                        permtion_id = 0;
                        add_user.setVisible(false);
                        control_group.setVisible(false);

                    }

                } else {
                    // The entry is gone when this user leaves or the group node is deleted, so the
                    // chat closes in both cases.
                    finish();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the message's date field as epoch milliseconds and formats its hour and minute in the
     * device's default time zone; for example a local time of 09:05 gives hour1 9 and minute 5.
     */
    private String get_date(DataSnapshot dataSnapshot, String user_sent) {
        String time = "";

        Long message_date = Long.parseLong(dataSnapshot.child("date").getValue().toString());

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(message_date);

        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        time= format_tima_date(hour1, minute, user_sent);

        return time;
    }

    /**
     * Turns a 24-hour time into a 12-hour label: hours 0 to 11 use the sabahan string and 12 to 23
     * the masa string, hour 0 shows as 12, and hours are not padded while minutes below 10 are.
     * Own messages read time, space, label, for example 15:07 gives "3:07 " then masa; others read
     * space, label, time with no space before the time.
     */
    private String format_tima_date(int hour1, int minute, String user_sent) {
        String time = "";
        // Hour 0 maps to 12, so 00:30 becomes 12:30 with the sabahan label.
        if (hour1 <= 11) {
            if (hour1 == 0) {
                if (minute < 10) {
                    if(user_sent.equals(current_user)){
                        time = String.valueOf("12:0" + minute)+" "+getResources().getString(R.string.sabahan);
                    }else{ 
                        time = " "+getResources().getString(R.string.sabahan)+String.valueOf("12:0" + minute);

                    }
                } else {
                    if(user_sent.equals(current_user)) {
                        time = String.valueOf("12:" + minute)+" "+getResources().getString(R.string.sabahan);
                    }else {
                        time = " "+getResources().getString(R.string.sabahan) + String.valueOf("12:" + minute);
                    }

                }
            } else {
                if (minute < 10) {
                    if(user_sent.equals(current_user)) {
                        time = String.valueOf(hour1 + ":0" + minute)+" "+getResources().getString(R.string.sabahan);
                    }else{
                        time = " "+getResources().getString(R.string.sabahan) + String.valueOf(hour1 + ":0" + minute);

                    }
                } else {
                    if(user_sent.equals(current_user)) {
                        time = String.valueOf(hour1 + ":" + minute)+" "+getResources().getString(R.string.sabahan);
                    }else{
                        time = " "+getResources().getString(R.string.sabahan) + String.valueOf(hour1 + ":" + minute);

                    }
                }
            }
        } else {
            // Noon stays 12 with the masa label; later hours subtract 12, so 23:45 becomes 11:45.
            if (hour1 == 12) {
                if (minute < 10) {
                    if(user_sent.equals(current_user)) {
                        time = String.valueOf("12:0" + minute)+" "+getResources().getString(R.string.masa);
                    }else{
                        time = " "+getResources().getString(R.string.masa)+ String.valueOf("12:0" + minute);

                    }
                } else {
                    if(user_sent.equals(current_user)) {
                        time = String.valueOf("12:" + minute)+" "+getResources().getString(R.string.masa);
                    }else{
                        time = " "+getResources().getString(R.string.masa)+String.valueOf("12:" + minute);

                    }

                }
            } else {
                if (minute < 10) {
                    if(user_sent.equals(current_user)) {
                        time = String.valueOf(hour1 - 12 + ":0" + minute)+" "+getResources().getString(R.string.masa);

                    }else{
                        time = " "+getResources().getString(R.string.masa)+String.valueOf(hour1 - 12 + ":0" + minute);

                    }
                } else {
                    if(user_sent.equals(current_user)){
                        time = String.valueOf(hour1 - 12 + ":" + minute)+" "+ getResources().getString(R.string.masa);

                    }else{
                        time = " "+getResources().getString(R.string.masa)+String.valueOf(hour1 - 12 + ":" + minute);

                    }

                }
            }

        }
        return time;
    }

    /**
     * Each pull resets item_pos so the next older page is inserted starting at index 0.
     */
    private void refresh() {
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                item_pos = 0;
                load_more_massage();
            }
        });
    }

    /**
     * Scrolls so row pos sits at the top with no offset; only 1 to 9 act, so 0 or 10 and above
     * leave the scroll where it is.
     */
    private void scrool_pos(int pos) {
        if (pos == 1) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 2) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 3) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 4) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 5) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 6) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 7) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 8) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        } else if (pos == 9) {
            layoutManager.scrollToPositionWithOffset(pos, 0);
        }
    }

    private void load_more_massage() {
        if (from_where != 2) {
            // Keys up to and including last_key, newest 10 of them, delivered in ascending key
            // order; the page therefore ends with the boundary row that is already on screen.
            load_more_massage = databaseReference.child("massages").child(current_user).child(sender_user).orderByKey().endAt(last_key).limitToLast(10).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    chat_info chat_info = new chat_info();
                    chat_info.setUser_sent(dataSnapshot.child("user_send").getValue().toString());
                    chat_info.setId(dataSnapshot.getKey());
                    int type = Integer.parseInt(dataSnapshot.child("type").getValue().toString());
                    chat_info.setMessage(dataSnapshot.child("massage").getValue().toString());
                    chat_info.setType(type);
                    // Type 1 rows carry soundduration and type 2 rows a photo thumbnail URL; those
                    // fields must exist for those types.
                    if(type == 1){
                        chat_info.setSoundduration(dataSnapshot.child("soundduration").getValue().toString());
                    }else if(type == 2){
                        chat_info.setPhoto(dataSnapshot.child("photo").getValue().toString());
                    }
                    // is_show is read only for own messages; when it is absent, as in every group
                    // message, it becomes 4.
                    if (chat_info.getUser_sent().equals(current_user)) {
                        if(dataSnapshot.child("is_show").exists()){
                            chat_info.setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                        }else{
                            chat_info.setIs_show(4);
                        }
                    }
                    chat_info.setTime(get_date(dataSnapshot,chat_info.getUser_sent()));

                    // The message at the page boundary is already in the list, so it is not added again
                    if (!prev_key.equals(dataSnapshot.getKey())) {
                        // Inserting at item_pos shifts every later row down by one, so a
                        // current_song index other than -1 is raised by one to keep pointing at
                        // the same row.
                        if (adapter_chat.song.current_song != -1) {
                            adapter_chat.song.current_song++;
                        }
                        // Ascending keys inserted at 0, 1, 2 keep the page in chronological order
                        // above the rows already shown.
                        adapter_chat_list.add(item_pos++, chat_info);
                        scrool_pos(item_pos);
                    } else {
                        // Trace: with last_key and prev_key at K1, the page is K-9 through K1; K-9
                        // becomes index 0 and sets last_key, and when K1 arrives it is skipped and
                        // prev_key takes K-9, the bound the next page will repeat.
                        prev_key = last_key;
                    }
                    // The first row of a page is its oldest, so it becomes the endAt bound for the
                    // next pull.
                    if (item_pos == 1) {
                        last_key = dataSnapshot.getKey();
                    }
                    adapter_chat.notifyDataSetChanged();
                    swip.setRefreshing(false);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Finds the changed message by key, skipping type 4 placeholders. is_show
                    // refreshes only for own messages in one-to-one chats, type always refreshes,
                    // and only that row is redrawn.
                    for(int i=0;i<adapter_chat_list.size();i++){
                        if(adapter_chat_list.get(i).getType() != 4){
                            if(adapter_chat_list.get(i).getId().equals(dataSnapshot.getKey())){
                                if(dataSnapshot.child("user_send").getValue().toString().equals(current_user)&&from_where!=2){
                                    adapter_chat_list.get(i).setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                                }
                                adapter_chat_list.get(i).setType(Integer.parseInt(dataSnapshot.child("type").getValue().toString()));
                                adapter_chat.notifyItemChanged(i);
                            }
                        }
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            // Group pages use the same paging on the shared groups/{id}/massages list, with
            // identical row building and boundary skipping.
            load_more_massage = databaseReference.child("groups").child(sender_user).child("massages").orderByKey().endAt(last_key).limitToLast(10).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    chat_info chat_info = new chat_info();
                    chat_info.setUser_sent(dataSnapshot.child("user_send").getValue().toString());
                    chat_info.setId(dataSnapshot.getKey());
                    int type = Integer.parseInt(dataSnapshot.child("type").getValue().toString());
                    chat_info.setMessage(dataSnapshot.child("massage").getValue().toString());
                    chat_info.setType(type);
                    if(type == 1){
                        chat_info.setSoundduration(dataSnapshot.child("soundduration").getValue().toString());
                    }else if(type == 2){
                        chat_info.setPhoto(dataSnapshot.child("photo").getValue().toString());
                    }
                    if (chat_info.getUser_sent().equals(current_user)) {
                        if(dataSnapshot.child("is_show").exists()){
                            chat_info.setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                        }else{
                            chat_info.setIs_show(4);
                        }
                    }
                    chat_info.setTime(get_date(dataSnapshot,chat_info.getUser_sent()));

                    // The message at the page boundary is already in the list, so it is not added again
                    if (!prev_key.equals(dataSnapshot.getKey())) {
                        if (adapter_chat.song.current_song != -1) {
                            adapter_chat.song.current_song++;
                        }
                        adapter_chat_list.add(item_pos++, chat_info);
                        scrool_pos(item_pos);
                    } else {
                        prev_key = last_key;
                    }
                    if (item_pos == 1) {
                        last_key = dataSnapshot.getKey();
                    }
                    adapter_chat.notifyDataSetChanged();
                    swip.setRefreshing(false);
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Same change handling as the one-to-one case; the from_where test keeps
                    // is_show untouched for group rows.
                    for(int i=0;i<adapter_chat_list.size();i++){
                        if(adapter_chat_list.get(i).getType() != 4){
                            if(adapter_chat_list.get(i).getId().equals(dataSnapshot.getKey())){
                                if(dataSnapshot.child("user_send").getValue().toString().equals(current_user)&&from_where!=2){
                                    adapter_chat_list.get(i).setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                                }
                                adapter_chat_list.get(i).setType(Integer.parseInt(dataSnapshot.child("type").getValue().toString()));
                                adapter_chat.notifyItemChanged(i);
                            }
                        }
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    private void get_massages() {
        if (from_where != 2) {
            // limitToLast(10) with the listener left attached first delivers the newest 10 in key
            // order and then each newly written message.
            massages_get_massages = databaseReference.child("massages").child(current_user).child(sender_user).limitToLast(10).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    if (dataSnapshot.exists()) {
                        chat_info chat_info = new chat_info();
                        chat_info.setId(dataSnapshot.getKey());
                        chat_info.setUser_sent(dataSnapshot.child("user_send").getValue().toString());
                        int type = Integer.parseInt(dataSnapshot.child("type").getValue().toString());
                        chat_info.setMessage(dataSnapshot.child("massage").getValue().toString());
                        chat_info.setType(type);
                        if(type == 1){
                            chat_info.setSoundduration(dataSnapshot.child("soundduration").getValue().toString());
                        }else if(type == 2){
                            chat_info.setPhoto(dataSnapshot.child("photo").getValue().toString());
                        }
                        if (chat_info.getUser_sent().equals(current_user)) {
                            if(dataSnapshot.child("is_show").exists()){
                                chat_info.setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                            }else{
                                chat_info.setIs_show(4);
                            }
                        }

                        chat_info.setTime(get_date(dataSnapshot,chat_info.getUser_sent()));

                        // Only the first, oldest row sets both paging keys; later rows, including
                        // live arrivals, leave them unchanged.
                        item_pos++;
                        if (item_pos == 1) {
                            last_key = dataSnapshot.getKey();
                            prev_key = dataSnapshot.getKey();
                        }
                        // Appended at the end, then the list scrolls so the newest row is visible.
                        adapter_chat_list.add(chat_info);
                        adapter_chat.notifyDataSetChanged();
                        rec_massage.smoothScrollToPosition(rec_massage.getAdapter().getItemCount());
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Picks up later edits to a shown message, such as a new is_show or type value
                    // on one of the user's own messages.
                    for(int i=0;i<adapter_chat_list.size();i++){
                        if(adapter_chat_list.get(i).getType() != 4){
                            if(adapter_chat_list.get(i).getId().equals(dataSnapshot.getKey())){
                                if(dataSnapshot.child("user_send").getValue().toString().equals(current_user)&&from_where!=2){
                                    adapter_chat_list.get(i).setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                                }
                                adapter_chat_list.get(i).setType(Integer.parseInt(dataSnapshot.child("type").getValue().toString()));
                                adapter_chat.notifyItemChanged(i);
                            }
                        }
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            // Group mode reads the newest 10 of the shared list, building rows the same way as the
            // one-to-one branch.
            massages_get_massages = databaseReference.child("groups").child(sender_user).child("massages").limitToLast(10).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    if (dataSnapshot.exists()) {
                        chat_info chat_info = new chat_info();
                        chat_info.setId(dataSnapshot.getKey());
                        chat_info.setUser_sent(dataSnapshot.child("user_send").getValue().toString());
                        int type = Integer.parseInt(dataSnapshot.child("type").getValue().toString());
                        chat_info.setMessage(dataSnapshot.child("massage").getValue().toString());
                        chat_info.setType(type);
                        if(type == 1){
                            chat_info.setSoundduration(dataSnapshot.child("soundduration").getValue().toString());
                        }else if(type == 2){
                            chat_info.setPhoto(dataSnapshot.child("photo").getValue().toString());
                        }
                        if (chat_info.getUser_sent().equals(current_user)) {
                            if(dataSnapshot.child("is_show").exists()){
                                chat_info.setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                            }else{
                                chat_info.setIs_show(4);
                            }
                        }

                        chat_info.setTime(get_date(dataSnapshot,chat_info.getUser_sent()));

                        item_pos++;
                        if (item_pos == 1) {
                            last_key = dataSnapshot.getKey();
                            prev_key = dataSnapshot.getKey();
                        }
                        adapter_chat_list.add(chat_info);
                        adapter_chat.notifyDataSetChanged();
                        rec_massage.smoothScrollToPosition(rec_massage.getAdapter().getItemCount());
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Same change handling as the one-to-one branch on the group list.
                    for(int i=0;i<adapter_chat_list.size();i++){
                        if(adapter_chat_list.get(i).getType() != 4){
                            if(adapter_chat_list.get(i).getId().equals(dataSnapshot.getKey())){
                                if(dataSnapshot.child("user_send").getValue().toString().equals(current_user)&&from_where!=2){
                                    adapter_chat_list.get(i).setIs_show(Integer.parseInt(dataSnapshot.child("is_show").getValue().toString()));
                                }
                                adapter_chat_list.get(i).setType(Integer.parseInt(dataSnapshot.child("type").getValue().toString()));
                                adapter_chat.notifyItemChanged(i);
                            }
                        }
                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    //------------------- calling system ------------------
    private void calls() {

        try {
            // Places a voice call to sender_user through service_network's call interface and
            // opens call_screen with the call id under the extra key that onServiceConnected also
            // reads.
            Call call = service_network.getSinchServiceInterface().callUser(sender_user);
            if (call == null) {
                // Service failed for some reason, show a Toast and abort
                Toast.makeText(this, getResources().getString(R.string.connot_connection_to_server), Toast.LENGTH_LONG).show();
                return;
            }
            String callId = call.getCallId();

            Intent callScreen = new Intent(this, call_screen.class);
            callScreen.putExtra("126854", callId);
            startActivity(callScreen);
        } catch (MissingPermissionException e) {
            // A missing runtime permission is requested with request code 0; the outcome is
            // reported in onRequestPermissionsResult and the call is not retried.
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }

    }

    private void vedios() {

        try {
            // Same flow as calls, but starts a video call and opens vedio_screen.
            Call call = service_network.getSinchServiceInterface().callUserVideo(sender_user);
            if (call == null) {
                // Service failed for some reason, show a Toast and abort
                Toast.makeText(this, getResources().getString(R.string.connot_connection_to_server), Toast.LENGTH_LONG).show();
                return;
            }
            String callId = call.getCallId();

            Intent callScreen = new Intent(this, vedio_screen.class);
            callScreen.putExtra("126854", callId);
            startActivity(callScreen);
        } catch (MissingPermissionException e) {
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is examined, whatever the request code, since each request here
        // asks for one permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted.
            Toast.makeText(this, getResources().getString(R.string.now_you_can_calling), Toast.LENGTH_LONG).show();
        } else {
            // Permission denied.
            Toast.makeText(this, getResources().getString(R.string.maik_permation), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2, 3 and 4 come from the audio, video and image pickers wired in init_select and
        // return a content Uri; code 5 comes from the camera and returns a bitmap.
        if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.getData() != null) {
                    filePath = data.getData();
                    // Picked audio is sent with type 1, the same as a voice recording.
                    if (requestCode == 2) {
                        save_db(filePath, "1");
                    } else if (requestCode == 3) {
                        // Video needs a file path for the thumbnail, so the DATA column is read
                        // from the first row of the picked item.
                        String[] filePathColumn = {MediaStore.Video.Media.DATA};
                        // Get the cursor
                        Cursor cursor = getContentResolver().query(filePath,
                                filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String videoPath = cursor.getString(columnIndex);
                        cursor.close();

                        // A micro-size thumbnail is inserted into MediaStore to get a content Uri
                        // that Storage can upload alongside the video, and both go to
                        // save_db_vedio with type 2.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                                MediaStore.Images.Thumbnails.MICRO_KIND);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String path = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                                bitmap, "Title", null);
                        Uri photo_uri = Uri.parse(path);
                        save_db_vedio(filePath, "2", photo_uri);

                    } else {
                        // Code 4, a picked image, is uploaded with type 3.
                        save_db(filePath, "3");
                    }
                }
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // A capture started without an output location returns a small bitmap in the data
                // extra; it is inserted into MediaStore so putFile has a Uri, then sent as type 3.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                        photo, "Title", null);
                filePath = Uri.parse(path);
                save_db(filePath, "3");

            }
        }
    }

    /**
     * Uploads one file to Storage while a type 4 placeholder row shows progress, then replaces the
     * row with a real message through send_message. type is "1" for audio or "3" for an image
     * here; "2" only picks the title.
     */
    private void save_db(Uri filePath, final String type) {
        final chat_info chat_info = new chat_info();
        chat_info.setUser_sent(firebaseUser.getUid());
        // The placeholder id is a locally generated push key that is never written, unique enough
        // for the progress and completion loops to find this row.
        chat_info.setId(databaseReference.child("massages").child(current_user).child(sender_user).push().getKey());
        chat_info.setProgress("0");
        if(type.equals("1")){
            chat_info.setTitle(getResources().getString(R.string.send_voice_is_progressing));
        }else if(type.equals("2")){
            chat_info.setTitle(getResources().getString(R.string.send_video_is_progressing));
        }else if(type.equals("3")){
            chat_info.setTitle(getResources().getString(R.string.send_photo_is_progressing));

        }
        chat_info.setCurrent("");
        chat_info.setTotal("");
        chat_info.setType(4);
        adapter_chat_list.add(chat_info);
        rec_massage.smoothScrollToPosition(rec_massage.getAdapter().getItemCount());

        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        final String date_string = dateFormat.format(date);

        // Storage name is the uid followed by the 14-digit yyyyMMddHHmmss local time, under the
        // chat folder.
        final String res_m = current_user + date_string;

        adapter_chat.notifyDataSetChanged();

        mStorageRef.child("chat").child(res_m).putFile(filePath)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Example: 512000 of 2048000 bytes gives 25 percent, shown with "500KB" of
                        // "2000KB".
                        double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot
                                .getTotalByteCount();
                        chat_info.setProgress(String.valueOf((int) progress));
                        chat_info.setCurrent(taskSnapshot.getBytesTransferred() / 1024 + "KB");
                        chat_info.setTotal(taskSnapshot.getTotalByteCount() / 1024 + "KB");
                        // Setting i to the list size ends the loop after the first match, since
                        // only one row has this id.
                        for (int i = 0; i < adapter_chat_list.size(); i++) {
                            if (adapter_chat_list.get(i).getId().equals(chat_info.getId())) {
                                adapter_chat.notifyItemChanged(i);
                                i = adapter_chat_list.size();
                            }
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                        if (task.isSuccessful()) {
                            task.getResult().getStorage().getDownloadUrl()
                                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {

                                            // The placeholder is removed only once the download
                                            // URL is known, just before the message entry is
                                            // written.
                                            for (int i = 0; i < adapter_chat_list.size(); i++) {
                                                if (adapter_chat_list.get(i).getId().equals(chat_info.getId())) {
                                                    adapter_chat_list.remove(i);
                                                    adapter_chat.notifyItemRemoved(i);
                                                }
                                            }
                                            // The download URL becomes the message text, so the
                                            // stored message points at the uploaded file.
                                            if (from_where != 2) {
                                                send_message(current_user, uri.toString(), type
                                                        ,databaseReference.child("massages").child(current_user).child(sender_user)
                                                        ,databaseReference.child("massages").child(sender_user).child(current_user)
                                                        ,databaseReference.child("notifaction").child(sender_user));
                                            } else {
                                                send_message(current_user, uri.toString(), type
                                                        ,null,databaseReference.child("groups").child(sender_user).child("massages")
                                                        ,null);
                                            }

                                        }
                                    });
                        } else {
                            // On failure the upload exception's message is shown as a toast and
                            // nothing is written to the database.
                            Toast.makeText(chat.this, "" + task.getException().getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Two-stage upload: the video first, then its thumbnail, both reported on one placeholder row;
     * when both URLs are known, send_video writes a single type 2 message holding both.
     */
    private void save_db_vedio(final Uri filePathv, final String type_w, final Uri photo_uri) {
        final chat_info chat_info = new chat_info();
        chat_info.setUser_sent(firebaseUser.getUid());
        chat_info.setId(databaseReference.child("massages").child(current_user).child(sender_user).push().getKey());
        chat_info.setProgress("0");
        // Fixed title for the first stage; it is replaced by the send_video_is_progressing string
        // when the thumbnail upload starts.
        chat_info.setTitle("جاري ارسال الفيديو 1/2");
        chat_info.setCurrent("");
        chat_info.setTotal("");
        chat_info.setType(4);
        adapter_chat_list.add(chat_info);
        rec_massage.smoothScrollToPosition(rec_massage.getAdapter().getItemCount());

        adapter_chat.notifyDataSetChanged();

        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();
        mStorageRef = mStorageRef.child("chat");
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        final String date_string = dateFormat.format(date);

        // The thumbnail uses the same stamp plus "v", while the video is stored under the stamp
        // alone, so the pair share a name.
        final String res_m = current_user + date_string + "v";
        mStorageRef.child(current_user + date_string).putFile(filePathv)
                .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {
                            task.getResult().getStorage().getDownloadUrl()
                                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(final Uri uri_v) {
                                            chat_info.setTitle(getResources().getString(R.string.send_video_is_progressing));
                                            FirebaseStorage.getInstance().getReference().child("chat")
                                                    .child(res_m).putFile(photo_uri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        task.getResult().getStorage().getDownloadUrl()
                                                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                    @Override
                                                                    public void onSuccess(Uri uri) {
                                                                        // uri_v is the video URL and uri the thumbnail URL;
                                                                        // group mode passes no sender reference.
                                                                        if (from_where != 2) {
                                                                            send_video(uri_v, type_w, uri
                                                                                    ,databaseReference.child("massages").child(current_user).child(sender_user)
                                                                                    ,databaseReference.child("massages").child(sender_user).child(current_user)
                                                                                    ,databaseReference.child("notifaction").child(sender_user));
                                                                        } else {
                                                                            send_video(uri_v, type_w, uri
                                                                                    ,null,databaseReference.child("groups").child(sender_user).child("massages")
                                                                                    ,databaseReference.child("notifaction").child(sender_user));
                                                                        }

                                                                    }
                                                                });
                                                        // The placeholder is removed as soon as the
                                                        // thumbnail upload succeeds, while its URL lookup is
                                                        // still pending.
                                                        for (int i = 0; i < adapter_chat_list.size(); i++) {
                                                            if (adapter_chat_list.get(i).getId().equals(chat_info.getId())) {
                                                                adapter_chat_list.remove(i);
                                                                adapter_chat.notifyItemRemoved(i);
                                                            }
                                                        }

                                                    }
                                                }
                                            })
                                                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                        // The second stage reports on the same row, so the
                                                        // shown percentage starts again from 0 for the
                                                        // thumbnail.
                                                        @Override
                                                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                                                            double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot
                                                                    .getTotalByteCount();
                                                            chat_info.setProgress(String.valueOf((int) progress));
                                                            chat_info.setCurrent(taskSnapshot.getBytesTransferred() / 1024 + "KB");
                                                            chat_info.setTotal(taskSnapshot.getTotalByteCount() / 1024 + "KB");
                                                            for (int i = 0; i < adapter_chat_list.size(); i++) {
                                                                if (adapter_chat_list.get(i).getId().equals(chat_info.getId())) {
                                                                    adapter_chat.notifyItemChanged(i);
                                                                    i = adapter_chat_list.size();
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    });

                        }
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    // First-stage progress for the video upload itself, computed the same way as
                    // in save_db.
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot
                                .getTotalByteCount();
                        chat_info.setProgress(String.valueOf((int) progress));
                        chat_info.setCurrent(taskSnapshot.getBytesTransferred() / 1024 + "KB");
                        chat_info.setTotal(taskSnapshot.getTotalByteCount() / 1024 + "KB");
                        for (int i = 0; i < adapter_chat_list.size(); i++) {
                            if (adapter_chat_list.get(i).getId().equals(chat_info.getId())) {
                                adapter_chat.notifyItemChanged(i);
                                i = adapter_chat_list.size();
                            }
                        }
                    }
                });

    }

    /**
     * Writes a type 2 video entry holding the video URL as massage and the thumbnail URL as photo,
     * under one key shared by both copies, then notifies as send_message does; there is no auto
     * reply here.
     */
    private void send_video(final Uri uri_v, final String type, Uri uri, final DatabaseReference database_message_sender
            , final DatabaseReference database_message_recive, final DatabaseReference database_not) {

        final HashMap<String, Object> map = new HashMap<>();
        map.put("user_send", current_user);
        map.put("massage", uri_v.toString());
        map.put("type", type);
        map.put("photo", uri.toString());
        map.put("date", ServerValue.TIMESTAMP);
        input.setText("");
        final String key = database_message_recive.push().getKey();
        database_message_recive.child(key).setValue(map);

        // One-to-one: the sender's copy adds is_show "0" and one notification goes to the peer.
        if (from_where != 2) {
            map.put("is_show", "0");
            database_message_sender.child(key).setValue(map);

            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("user_send", current_user);
            map1.put("not_type", "massages");
            map1.put("content", key);
            map1.put("type_content", type);
            database_not.push().setValue(map1);


        } else {
            // Group: every member except the sender gets a group notification carrying the message
            // key.
            databaseReference.child("groups").child(sender_user).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot dataSnapshot_str : dataSnapshot.getChildren()) {
                        if (!current_user.equals(dataSnapshot_str.getKey())) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("user_send", current_user);
                            map.put("group_id", sender_user);
                            map.put("not_type", "group");
                            map.put("content", key);
                            map.put("type_content", type);
                            databaseReference.child("notifaction").child(dataSnapshot_str.getKey()).push().setValue(map);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Each picker's request code selects its branch in onActivityResult: 5 camera, 2 audio, 3
     * video, 4 image.
     */
    private void init_select() {
        select_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture intent starts only if some app can handle it; otherwise the tap does
                // nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, 5);
                }
            }
        });
        select_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        });
        select_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 3);
            }
        });
        select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * Toggles the attachment card that holds the four picker buttons.
     */
    private void upload_file() {
        if (card_select.getVisibility() == View.VISIBLE) {
            card_select.setVisibility(View.GONE);
        } else {
            card_select.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats a player's duration as hh:mm:ss with the hour always prefixed by 0. Example: 3725000
     * ms gives 3725 s, 62 minutes and 1 hour, so minutes drop to 2 and seconds are 5, giving
     * "01:02:05".
     */
    private String setsoundduration(MediaPlayer mediaPlayer) {
        String time = "";
        try {
            int timeInMilliseconds = mediaPlayer.getDuration();

            int time_f = timeInMilliseconds / 1000;
            int min = time_f / 60;
            int h = min / 60;
            // Minutes are reduced by whole hours only for 1 to 3 hours.
            if (h == 1) {
                min = min - 60;
            }
            if (h == 2) {
                min = min - 120;
            }
            if (h == 3) {
                min = min - 180;
            }
            int sec_f = time_f % 60;
            if (sec_f < 10 && min < 10) {
                try {
                    time = "0" + h + ":0" + min + ":0" + sec_f;

                } catch (Exception e) {
                    time = "0" + h + ":0" + min + ":0" + timeInMilliseconds / 1000;

                }
            } else if (sec_f < 10 && min >= 10) {
                time = "0" + h + ":" + min + ":0" + sec_f;

            } else if (sec_f >= 10 && min < 10) {
                time = "0" + h + ":0" + min + ":" + sec_f;

            } else if (sec_f >= 10 && min >= 10) {
                time = "0" + h + ":" + min + ":" + sec_f;

            }
        } catch (Exception e) {
            // Any failure while reading the duration stores an empty string as soundduration.
            time = "";
        }
        return time;
    }


    private void more_setting() {

        // The click listener is set again on each open before showing the popup, which exists only
        // in group mode.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int item_id = item.getItemId();
                if (item_id == R.id.add_users) {

                    Intent intent = new Intent(chat.this, add_users.class);
                    intent.putExtra("group_id", sender_user);
                    startActivity(intent);

                } else if (item_id == R.id.control_group) {

                    Intent intent = new Intent(chat.this, control_group.class);
                    intent.putExtra("group_id", sender_user);
                    startActivity(intent);

                } else if (item_id == R.id.leave_group) {
                    // Without role 3, leaving removes this user's group_users entry and then the
                    // group's member entry, and closes the screen once both writes complete.
                    if (permtion_id != 3) {
                        databaseReference.child("group_users").child(current_user).child(sender_user).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                databaseReference.child("groups").child(sender_user).child("users").child(current_user).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        // Role 3 removes the whole group node, then each member's group_users
                        // entry for it; the removal also fires the role listener, which closes
                        // this screen.
                        databaseReference.child("groups").child(sender_user).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    for (final DataSnapshot dataSnapshot_str : dataSnapshot.getChildren()) {
                                        databaseReference.child("groups").child(sender_user).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                databaseReference.child("group_users").child(dataSnapshot_str.getKey()).child(sender_user).removeValue();
                                            }
                                        });

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        popupMenu.show();

    }


    /**
     * Shows a dialog of buttons that each launch an installed app by package name; the dialog is
     * kept in alertDialog so Cancel can dismiss it.
     */
    private void socail_open() {
        AlertDialog.Builder Builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_social, null);
        view.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.facebook.katana");
            }
        });
        view.findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.whatsapp");
            }
        });
        view.findViewById(R.id.viber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.viber.voip");
            }
        });
        view.findViewById(R.id.telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("org.telegram.messenger");
            }
        });
        view.findViewById(R.id.tiktok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.zhiliaoapp.musically");
            }
        });
        view.findViewById(R.id.messannger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.facebook.orca");
            }
        });
        view.findViewById(R.id.youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.google.android.youtube");
            }
        });
        view.findViewById(R.id.snapchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.snapchat.android");
            }
        });
        view.findViewById(R.id.pinterest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.pinterest");
            }
        });
        view.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_app("com.instagram.android");
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        Builder.setView(view);
        alertDialog = Builder.create();
        alertDialog.show();


    }

    private void open_app(String package_name) {
        // A null launch intent means no installed app with that package can be launched, which
        // triggers the install prompt toast.
        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(package_name);
        if (LaunchIntent != null) {
            startActivity(LaunchIntent);    // Launch the selected app
        } else {
            Toast.makeText(activity, getResources().getString(R.string.please_install_app_and_try_agian), Toast.LENGTH_SHORT).show();
        }
    }
}
