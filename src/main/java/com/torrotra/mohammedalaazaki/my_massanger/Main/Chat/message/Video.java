/*
 * Binds video message rows in the chat list. It shows the send time and a thumbnail, opens the
 * video in an external player on tap, and sets read ticks on the user's own messages. For messages
 * from others, it marks them seen in Firebase. In group mode (from_wheres == 2) it also loads the
 * sender's avatar. A long press opens a delete dialog that writes type "6" to the message in
 * Firebase. viewHolder must build the holder that create_image later casts, and the chat_info list
 * is the one the adapter reads, so positions match.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Video {
    private Context context;
    private AppCompatActivity activity;
    private List<chat_info> adapterList ;
    private String current_user ;
    /**
     * The value 2 switches to group behaviour: sender avatars, the group delete path, and long
     * press limited to the user's own messages.
     */
    public int from_wheres ;
    private String sender_user ;
    /**
     * One field is shared by every row, holding the dialog created most recently so the dialog's
     * buttons can dismiss it.
     */
    private AlertDialog alertDialog ;
    public Video(Context context, AppCompatActivity activity, List<chat_info> adapterList , String current_user
    , int from_wheres , String sender_user) {
        this.context = context ;
        this.activity = activity;
        this.adapterList = adapterList ;
        this.current_user = current_user ;
        this.from_wheres = from_wheres ;
        this.sender_user = sender_user ;
    }

    /**
     * The holder must come from viewHolder, or the cast throws ClassCastException. The listeners
     * capture position and read adapterList only when they fire, so they use whatever entry sits
     * at that index at that moment.
     */
    protected  void create_image(int position , RecyclerView.ViewHolder holder) {
        AdapterViewHolder adapterViewHolder=(AdapterViewHolder) holder ;
        adapterViewHolder.txt_time.setText(adapterList.get(position).getTime());
        // getPhoto supplies the preview image, while getMessage holds the video URI used on tap.
        // thumbnail(0.1f) shows a tenth-size version while the full image loads.
        Glide.with(context).load(adapterList.get(position).getPhoto()).thumbnail(0.1f).into(adapterViewHolder.videoView);
        adapterViewHolder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(adapterList.get(position).getMessage()), "video/*");
                context.startActivity(intent);
            }
        });
        // On the user's own message, is_show selects the tick: 1 gives a double tick, 2 a green
        // double tick, 4 hides it, and any other value gives a single check.
        if (adapterList.get(position).getUser_sent().equals(current_user)) {
            // Set visible first so a recycled holder that last showed an is_show 4 row shows its
            // tick again.
            adapterViewHolder.img_check.setVisibility(View.VISIBLE);
            if (adapterList.get(position).getIs_show() == 1) {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator );
            }else if (adapterList.get(position).getIs_show() == 2){
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator_green );
            }else if (adapterList.get(position).getIs_show() == 4){
                adapterViewHolder.img_check.setVisibility(View.GONE);
            }else {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_check_white);
            }
        } else {
            // For a received message not yet at 2, the code reads the sender's copy at
            // massages/<sender>/<current_user>/<id> before writing. The existence check keeps a
            // message that is no longer there from being recreated as a node holding only is_show.
            if (adapterList.get(position).getIs_show() !=2){
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference() ;
                databaseReference.child("massages").child(adapterList.get(position).getUser_sent()).child(current_user)
                        .child(adapterList.get(position).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            // is_show is written as the string "2", while the read side compares
                            // getIs_show() against ints.
                            databaseReference.child("massages").child(adapterList.get(position).getUser_sent()).
                                    child(current_user).child(adapterList.get(position).getId()).child("is_show").setValue("2");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }
        if (from_wheres == 2){
            // Only the received layout (holder type 0, group mode) looks up profile_image, so it
            // is null on the user's own rows and they are skipped.
            if (adapterViewHolder.profile_image!=null){
                adapterViewHolder.profile_image.setVisibility(View.VISIBLE);
                FirebaseDatabase.getInstance().getReference().child("Users").child(adapterList.get(position).getUser_sent()).child("image")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // An empty image value skips the load, so the view keeps whatever
                                // it showed before.
                                if (snapshot.exists() && !snapshot.getValue().toString().isEmpty()){
                                    Glide.with(context).load(Uri.parse(snapshot.getValue().toString())).into(adapterViewHolder.profile_image);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
            }
        }
        adapterViewHolder.videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false in a group leaves the press unconsumed, so no dialog opens for
                // other members' videos.
                if (from_wheres == 2 && !current_user.equals(adapterList.get(position).getUser_sent())){
                    return false ;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context) ;
                // Not cancelable, so the dialog closes only through one of its three buttons.
                builder.setCancelable(false);
                View view = LayoutInflater.from(context).inflate(R.layout.alert_delete, null) ;
                TextView fulldelete = view.findViewById(R.id.fulldelete);
                TextView delete_for_me = view.findViewById(R.id.delete_for_me);
                View views = view.findViewById(R.id.views);

                TextView cancel = view.findViewById(R.id.cancel);
                // Group: full delete only. Private received message: delete for me only. Private
                // own message: both options.
                if (from_wheres == 2){
                    delete_for_me.setVisibility(View.GONE);
                    views.setVisibility(View.GONE);
                }else if (!adapterList.get(position).getUser_sent().equals(current_user)) {
                    fulldelete.setVisibility(View.GONE);
                    views.setVisibility(View.GONE);
                }
                fulldelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference() ;
                        // A private full delete marks type 6 in both users' copies, while a group
                        // delete marks the single group copy. adapter_chat maps type 6 to view
                        // types 12 and 13.
                        if (from_wheres != 2){
                            databaseReference.child("massages").child(current_user)
                                    .child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                            databaseReference.child("massages").child(sender_user)
                                    .child(current_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                        }else {
                            databaseReference.child("groups").child(sender_user).child("massages")
                                    .child(adapterList.get(position).getId()).child("type").setValue("6");
                        }
                        if (alertDialog != null){
                            alertDialog.dismiss();
                        }
                    }
                });
                delete_for_me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference() ;

                        // Only the current user's copy is marked, so the other side's copy keeps
                        // its type.
                        databaseReference.child("massages").child(current_user)
                                .child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");

                        if (alertDialog != null){
                            alertDialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null){
                            alertDialog.dismiss();
                        }
                    }
                });
                builder.setView(view) ;
                // Assigned before show so the button listeners dismiss this dialog instance.
                alertDialog = builder.create();
                alertDialog.show();
                // Returning true consumes the long press, so the release does not open the player.
                return  true ;
            }
        });
    }

    /**
     * adapter_chat passes 0 for the received layout and 1 for the user's own layout.
     */
    protected RecyclerView.ViewHolder viewHolder(View view ,int type) {
        return new Video.AdapterViewHolder(view, type);
    }
    protected class AdapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView videoView , img_check;
        private TextView txt_time;
        private CircleImageView profile_image ;

        /**
         * Type 0 finds profile_image only in group mode, and other types find img_check. The view
         * not looked up stays null.
         */
        public  AdapterViewHolder(@NonNull View itemView ,int type) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videoView);
            txt_time = itemView.findViewById(R.id.txt_time);
            if (type == 0){
                if (from_wheres == 2) {
                    profile_image = itemView.findViewById(R.id.profile_image);
                }
            }else {
                img_check = itemView.findViewById(R.id.img_check) ;
            }
        }
    }
}
