/*
 * Binds audio-message rows in a chat list and drives one shared MediaPlayer plus a playback card
 * (seek bar, time labels, play, pause and close buttons) handed in by the caller. create_song
 * fills a row: it sets delivery ticks on the user's own messages, marks incoming ones as seen in
 * Firebase, picks the row's play, spinner or pause icon from current_song and type_song, and wires
 * tap and long-press handlers. Tapping a new row resets the player and prepares the message URI
 * asynchronously; once prepared, playback starts, the card shows and init_card hooks up the seek
 * bar, a progress thread and completion handling. card_option wires the card buttons from the
 * constructor, and seeks runs on worker threads, posting progress back through the activity.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

/**
 * Row and player state live in this one object, so every row bound through it shares a single
 * current track.
 */
public class Song {

    /**
     * Adapter position of the row loaded into the player, or -1 when none; each bind compares it
     * with its own position to choose icons.
     */
    protected int current_song=-1;
    /**
     * Playback state as a Visable_Invisable mode: 0 paused or idle (play icon), 1 preparing
     * (spinner), 2 playing (pause icon).
     */
    private int type_song=0;
    private Context context;
    private String current_user;
    private ImageView btn_close_song,btn_pause,song_play;
    private SeekBar seek;
    private MediaPlayer mediaPlayer;
    /**
     * Last seek bar progress in milliseconds, applied to the player only when the user lets go of
     * the thumb.
     */
    private int seekto=0;
    private TextView time_end,time_start;
    private CardView cardView;
    private List<chat_info> adapterList;
    /**
     * Value 2 selects group behaviour: sender avatars, the group message path on delete, and
     * long-press only on the user's own messages.
     */
    public int from_wheres;
    /**
     * Written by seeks on a worker thread and read later inside posted runnables, so a label shows
     * whatever the fields hold when the runnable runs.
     */
    private int sec ,minut ,hour;
    private AppCompatActivity activity;
    /**
     * Latest progress thread; each start or resume creates a new one, and it ends by itself once
     * isPlaying turns false.
     */
    private Thread seekThread;
    private String sender_user;
    /**
     * Most recent delete dialog, kept so its buttons can dismiss it.
     */
    private AlertDialog alertDialog;
    private adapter_chat adapter_chat;
    private ImageView btn_play;

    /**
     * Takes the shared card views and player; card_option runs at the end, so the card buttons,
     * seek views and player must already be non-null.
     */
    public Song(Context context, AppCompatActivity activity, adapter_chat adapter_chat,
                List<chat_info> adapterList, CardView cardView, TextView time_end,
                TextView time_start, ImageView btn_play, ImageView btn_pause,
                ImageView song_play, ImageView btn_close_song, SeekBar seek, MediaPlayer mediaPlayer,
                String current_user, int from_wheres, String sender_user) {
        this.adapterList = adapterList;
        this.context = context;
        this.activity=activity;
        this.adapter_chat=adapter_chat;
        this.current_user=current_user;
        this.btn_close_song = btn_close_song;
        this.btn_pause = btn_pause;
        this.song_play = song_play;
        this.btn_play = btn_play;
        this.seek = seek;
        this.mediaPlayer = mediaPlayer;
        this.time_end = time_end;
        this.time_start = time_start;
        this.cardView = cardView;
        this.from_wheres = from_wheres;
        this.sender_user = sender_user;
        card_option();
    }


    /**
     * The holder must come from viewHolder; the tap and long-press lambdas capture position, so
     * they act on the item at that position when they fire.
     */
    protected void create_song(int position, RecyclerView.ViewHolder holder) {

        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder ;

        adapterViewHolder.txt_time.setText(adapterList.get(position).getTime());

        // For the user's own messages is_show picks the icon: 1 double tick, 2 green double tick,
        // 4 hides it, any other value a single check; img_check is only found for viewType other
        // than 0.
        if (adapterList.get(position).getUser_sent().equals(current_user)) {
            adapterViewHolder.img_check.setVisibility(View.VISIBLE);
            if(adapterList.get(position).getIs_show()==1)
            {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator);
            }
            else if(adapterList.get(position).getIs_show()==2)
            {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator_green);
            }
            else if (adapterList.get(position).getIs_show() == 4) {
                adapterViewHolder.img_check.setVisibility(View.GONE);
            }
            else {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_check_white);
            }
        } else {
            // For an incoming message not yet at state 2, reads the sender's copy once and, only
            // if it exists, writes is_show as the string "2", so no node is created for a message
            // that is gone.
            if(adapterList.get(position).getIs_show()!=2){
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                databaseReference.child("massages").child(adapterList.get(position).getUser_sent()).child(current_user).child(adapterList.get(position).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            databaseReference.child("massages").child(adapterList.get(position).getUser_sent()).child(current_user).child(adapterList.get(position).getId()).child("is_show").setValue("2");
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) { }
                });
            }
        }

        // Only the row matching current_song shows type_song; every other row is forced to the
        // play icon, so a recycled holder does not keep a stale spinner or pause icon.
        if(current_song==position) {
            if(type_song==0) {
                Visable_Invisable(adapterViewHolder,0);
            }
            else if(type_song==1) {
                Visable_Invisable(adapterViewHolder,1);
            }
            else if(type_song==2){
                Visable_Invisable(adapterViewHolder,2);
            }

        }
        else
            Visable_Invisable(adapterViewHolder,0);


        adapterViewHolder.lin_song.setOnClickListener(v -> {

                if(current_song==position) {

                    // State 0 on the current row means paused: resume and start a fresh progress
                    // thread, because the previous one left its loop when playback paused.
                    if(type_song==0){
                        Visable_Invisable(adapterViewHolder,2);
                        btn_pause.setVisibility(View.VISIBLE);
                        btn_play.setVisibility(View.GONE);
                        mediaPlayer.start();
                        type_song=2;
                        seekThread=new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                seeks();
                            }
                        };
                        seekThread.start();
                    }
                    else if(type_song==2){
                        Visable_Invisable(adapterViewHolder,0);
                        btn_pause.setVisibility(View.GONE);
                        btn_play.setVisibility(View.VISIBLE);
                        type_song=0;
                        mediaPlayer.pause();
                    }

                }
                else {
                    // Rebinding happens later, after current_song is set to the new position, so
                    // the old row then fails the current_song check and shows its play icon.
                    if(current_song!=-1){
                        adapter_chat.notifyItemChanged(current_song);
                    }
                    song_play.setVisibility(View.GONE);
                    Visable_Invisable(adapterViewHolder,1);
                    type_song=1;
                    current_song=position;

                    try {
                        // Shows the message's stored duration text while the track loads.
                        time_start.setText(adapterList.get(position).getSoundduration());

                        // stop and reset return the player to its idle state so a new data source
                        // can be set; prepareAsync loads without blocking the UI thread, and the
                        // prepared listener does the starting.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(context, Uri.parse(adapterList.get(position).getMessage()));
                        mediaPlayer.prepareAsync();

                        // Seek bar max is the duration in milliseconds, e.g. 95000 for a 1:35
                        // track, so progress values from getCurrentPosition map onto it directly.
                        mediaPlayer.setOnPreparedListener(mp -> {
                            Visable_Invisable(adapterViewHolder,2);
                            mediaPlayer.start();
                            type_song=2;
                            seek.setMax(mediaPlayer.getDuration());
                            btn_pause.setVisibility(View.VISIBLE);
                            btn_play.setVisibility(View.GONE);
                            song_play.setVisibility(View.VISIBLE);
                            init_card(adapterViewHolder);
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The row goes back to its play icon, so it can be tapped again.
                        type_song=0;
                        current_song=-1;
                        Visable_Invisable(adapterViewHolder,0);
                    }
                }
            });


        // In groups, loads the sender's avatar from Users/<sender>/image; skipped when the holder
        // found no profile_image or the stored value is empty.
        if(from_wheres==2){
            if(adapterViewHolder.profile_image!=null){
                adapterViewHolder.profile_image.setVisibility(View.VISIBLE);
                FirebaseDatabase.getInstance().getReference().child("Users").child(adapterList.get(position).getUser_sent()).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            if(!snapshot.getValue().toString().isEmpty())
                                Glide.with(context).load(Uri.parse(snapshot.getValue().toString())).into(adapterViewHolder.profile_image);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }

            // In groups only the user's own messages open the dialog; returning false leaves the
            // long press unconsumed.
            adapterViewHolder.lin_song.setOnLongClickListener(v -> {
                if (from_wheres==2&&!current_user.equals(adapterList.get(position).getUser_sent()))return false;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                View view = LayoutInflater.from(context).inflate(R.layout.alert_delete, null);
                TextView fulldelete = view.findViewById(R.id.fulldelete);
                TextView delete_for_me = view.findViewById(R.id.delete_for_me);
                View views=view.findViewById(R.id.views);
                TextView cancel = view.findViewById(R.id.cancel);

                // Groups offer only full delete; incoming one-to-one messages only delete-for-me;
                // the user's own one-to-one messages get both.
                if (from_wheres==2){
                    delete_for_me.setVisibility(View.GONE);
                    views.setVisibility(View.GONE);
                }
                else if(!adapterList.get(position).getUser_sent().equals(current_user)){
                    fulldelete.setVisibility(View.GONE);
                    views.setVisibility(View.GONE);
                }


                // Deleting marks type "6" instead of removing nodes: on both users' copies in a
                // one-to-one chat, or on the single copy under the group.
                fulldelete.setOnClickListener(v1 -> {
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                    if(from_wheres!=2) {
                        databaseReference.child("massages").child(current_user).child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                        databaseReference.child("massages").child(sender_user).child(current_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                    }
                    else
                        databaseReference.child("groups").child(sender_user).child("massages").child(adapterList.get(position).getId()).child("type").setValue("6");
                    if (alertDialog != null)
                        alertDialog.dismiss();
                });
                // Marks only the current user's copy, leaving the other side's message unchanged.
                delete_for_me.setOnClickListener(v12 -> {
                    FirebaseDatabase.getInstance().getReference().child("massages").child(current_user).child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                    if (alertDialog != null)
                        alertDialog.dismiss();
                });
                cancel.setOnClickListener(v13 -> {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                });

                builder.setView(view);
                // Stored in the field so each button's handler can dismiss it.
                alertDialog = builder.create();
                alertDialog.show();
                return true;
            });
        }

    /**
     * Runs once per prepared track; it replaces the seek listener and completion listener each
     * time, and starts the first progress thread for that track.
     */
    private void init_card(AdapterViewHolder adapterViewHolder) {

            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for both user drags and the thread's setProgress calls, but seeking
                    // happens only on stop tracking, so programmatic updates never move playback.
                    seekto=progress;
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(mediaPlayer!=null)
                        mediaPlayer.seekTo(seekto);
                }
            });

        seekThread=new Thread(){
            @Override
            public void run() {
                super.run();
                seeks();
            }
        };
        seekThread.start();

        // Same teardown as the close button; notifyItemChanged reads current_song before it is set
        // to -1, so the finished row is the one rebound to its play icon.
        mediaPlayer.setOnCompletionListener(mp -> {
            time_start.setText("00:00:00");
            time_end.setText("00:00:00");
            seek.setProgress(0);
            cardView.setVisibility(View.GONE);
            song_play.setVisibility(View.GONE);
            type_song=0;
            adapter_chat.notifyItemChanged(current_song);
            current_song=-1;
            mediaPlayer.stop();
            mediaPlayer.reset();

        });

    }


    /**
     * Wires the card's own buttons; each notifies the current row so its icons follow the card.
     */
    private void card_option() {
        // Resuming from the card sets state 2 before rebinding, so the row shows its pause icon,
        // and starts a new progress thread.
        btn_play.setOnClickListener(v -> {
            mediaPlayer.start();
            type_song=2;
            adapter_chat.notifyItemChanged(current_song);
            btn_play.setVisibility(View.GONE);
            btn_pause.setVisibility(View.VISIBLE);
            seekThread=new Thread(){
                @Override
                public void run() {
                    super.run();
                    seeks();
                }
            };
            seekThread.start();
        });
        // State 0 is set before the rebind so the row returns to its play icon.
        btn_pause.setOnClickListener(v -> {
            type_song=0;
            adapter_chat.notifyItemChanged(current_song);
            mediaPlayer.pause();
            btn_pause.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);
        });
        // Clears the card and labels, rebinds the old row using current_song before it becomes -1,
        // then stops and resets the player for the next track.
        btn_close_song.setOnClickListener(v -> {
            time_start.setText("00:00:00");
            time_end.setText("00:00:00");
            seek.setProgress(0);
            cardView.setVisibility(View.GONE);
            song_play.setVisibility(View.GONE);
            type_song=0;
            adapter_chat.notifyItemChanged(current_song);
            current_song=-1;
            mediaPlayer.stop();
            mediaPlayer.reset();
        });
    }

    /**
     * Mode 0 shows only play, mode 1 only the spinner, mode 2 only pause; any other value changes
     * nothing.
     */
    private void Visable_Invisable(AdapterViewHolder adapterViewHolder, int i) {
        if(i==0){
            adapterViewHolder.btn_pause.setVisibility(View.GONE);
            adapterViewHolder.btn_play.setVisibility(View.VISIBLE);
            adapterViewHolder.progressBar.setVisibility(View.GONE);
        }
        else if(i==1){
            adapterViewHolder.btn_pause.setVisibility(View.GONE);
            adapterViewHolder.btn_play.setVisibility(View.GONE);
            adapterViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        else if(i==2){
            adapterViewHolder.btn_pause.setVisibility(View.VISIBLE);
            adapterViewHolder.btn_play.setVisibility(View.GONE);
            adapterViewHolder.progressBar.setVisibility(View.GONE);
        }
    }


        /**
         * Polls every 200 ms while playing and posts progress and an H:M:S label. E.g. 3725000 ms
         * gives sec 3725, minut 62, hour 1, then minut 2 and sec 5, shown as "01:02:05".
         */
        private void seeks() {

        try
            {
            // Exits when playback pauses, stops or resets; any exception, such as
            // IllegalStateException from a player in a wrong state, ends the loop through the
            // empty outer catch.
            while(mediaPlayer.isPlaying())
                {
                int currentPostion = mediaPlayer.getCurrentPosition();
                // currentPostion is a local captured by the runnable, so the posted progress is
                // the value read in this pass.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seek.setProgress(currentPostion);
                    }
                });

                sec = (currentPostion / 1000);
                minut = sec / 60;
                hour = minut / 60;
                // Removes 60 minutes per whole hour for hours 1 to 3, leaving minut as the minutes
                // within the hour.
                if (hour == 1) {
                    minut = minut - 60;
                }
                if (hour == 2) {
                    minut = minut - 120;
                }
                if (hour == 3) {
                    minut = minut - 180;
                }
                sec = sec % 60;

                // sec % 60 keeps sec in 0..59, so a whole minute shows its minutes, not 00:00:00.
                if(sec>=60 || sec<0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time_end.setText("00:00:00");
                        }
                    });
                }
                else {
                    // The branches pad minute and second below 10 with a leading zero, and the
                    // hour always gets a "0" prefix; e.g. 65000 ms gives minut 1, sec 5 and
                    // "00:01:05".
                    if (sec < 10 && minut < 10) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time_end.setText("0" + hour + ":0" + minut + ":0" + sec);
                            }
                        });
                    } else if (sec < 10 && minut >= 10) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time_end.setText("0" + hour + ":" + minut + ":0" + sec);
                            }
                        });
                    } else if (sec >= 10 && minut < 10) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time_end.setText("0" + hour + ":0" + minut + ":" + sec);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time_end.setText("0" + hour + ":" + minut + ":" + sec);
                            }
                        });
                    }
                }
                // Sets the update rate; an interrupt is only logged and the loop carries on.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Has an empty body, so calling it does nothing.
     */
    protected void reset_image_when_stop_chat() {
    }

    /**
     * Builds the row holder; viewType decides which optional view it looks up.
     */
    protected RecyclerView.ViewHolder viewHolder (View view, int viewType){return new AdapterViewHolder(view,viewType);}

    /**
     * Inner class, so it reads from_wheres from the enclosing Song when deciding which views to
     * find.
     */
    private class AdapterViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout lin_song;
        private TextView txt_time;
        private ProgressBar progressBar;
        private ImageView img_check,btn_play,btn_pause;
        private CircleImageView profile_image;


        public AdapterViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            lin_song=itemView.findViewById(R.id.lin_song);
            progressBar=itemView.findViewById(R.id.progressBar);
            btn_play=itemView.findViewById(R.id.btn_play);
            btn_pause=itemView.findViewById(R.id.btn_pause);
            txt_time = itemView.findViewById(R.id.txt_time);
            // viewType 0 looks up profile_image only in groups; any other viewType looks up
            // img_check, so the other field stays null.
            if(type==0) {
                if (from_wheres == 2) {
                    profile_image = itemView.findViewById(R.id.profile_image);
                }
            }
            else
                img_check = itemView.findViewById(R.id.img_check);
        }
    }
}
