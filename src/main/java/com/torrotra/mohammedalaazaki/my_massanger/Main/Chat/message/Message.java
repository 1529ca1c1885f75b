/*
 * Binds one text message in a chat RecyclerView row from the shared adapterList, in the same way
 * as the image binder but without the tap-to-open viewer. The adapter builds the holder with
 * viewHolder and then passes it to create_message. create_message sets the time, text and tick
 * icon, and marks received messages in the sender's copy. In mode 2 it also loads the sender's
 * avatar. A long-press on the whole row opens a delete dialog whose buttons write type "6" and
 * then dismiss the dialog through the alertDialog field.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class Message  {
    private List<chat_info> adapterList;
    private Context c;
    /**
     * sender_user names the other party's node in one-to-one paths, or the group key under groups
     * when from_wheres is 2.
     */
    private String current_user,sender_user;
    /**
     * Public so it can be read or changed after construction. Both the holder constructor and
     * create_message read it when they run.
     */
    public int from_wheres;
    /**
     * Replaced on every long-press; the buttons dismiss the instance stored at the time they are
     * clicked.
     */
    private AlertDialog alertDialog;
    public Message(Context c, List<chat_info> adapterList, String current_user, int from_wheres,String sender_user) {
        this.c=c;
        this.adapterList=adapterList;
        this.current_user=current_user;
        this.from_wheres=from_wheres;
        this.sender_user=sender_user;
    }
    protected void create_message(int position, RecyclerView.ViewHolder holder){
        // Only holders created by this class's viewHolder pass this cast.
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder;
        adapterViewHolder.txt_time.setText(adapterList.get(position).getTime());
        adapterViewHolder.txt_massage.setText(adapterList.get(position).getMessage());
        // Unlike the image binder, this branch runs in every mode, including mode 2.
        if(adapterList.get(position).getUser_sent().equals(current_user)){
            // Reset to VISIBLE because a recycled holder may still be hidden from an is_show 4
            // row.
            adapterViewHolder.img_check.setVisibility(View.VISIBLE);
            // 1 gives a double tick, 2 a green double tick, 4 hides the icon, and other values
            // fall back to a white single check.
            if(adapterList.get(position).getIs_show()==1) {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator);
            }else if(adapterList.get(position).getIs_show()==2) {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator_green);
            }else if(adapterList.get(position).getIs_show()==4) {
                adapterViewHolder.img_check.setVisibility(View.GONE);
            }else {
                adapterViewHolder.img_check.setImageResource(R.drawable.ic_check_white);
            }
        }else if(adapterList.get(position).getIs_show()!=2&&adapterList.get(position).getIs_show()!=4){
            // mark the received message as seen in the sender's copy
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
            // A one-time read guards the write, so nothing is created under a path the sender no
            // longer holds.
            databaseReference.child("massages").child(adapterList.get(position).getUser_sent()).child(current_user).child(adapterList.get(position).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        databaseReference.child("massages").child(adapterList.get(position).getUser_sent()).child(current_user).child(adapterList.get(position).getId()).child("is_show").setValue("2");
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
        // profile_image exists only for viewType 0 holders built in mode 2, so other rows never
        // query Users.
        if(from_wheres==2&&adapterViewHolder.profile_image!=null){
            adapterViewHolder.profile_image.setVisibility(View.VISIBLE);
            FirebaseDatabase.getInstance().getReference().child("Users").child(adapterList.get(position).getUser_sent()).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {
                        // An empty image URL leaves the view unchanged.
                        if(!snapshot.getValue().toString().isEmpty()){
                            Glide.with(c).load(Uri.parse(snapshot.getValue().toString())).into(adapterViewHolder.profile_image);
                        }
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
        // The listener sits on the whole itemView, not a child view, so long-pressing anywhere on
        // the bubble opens the menu.
        adapterViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In mode 2, messages from others are not consumed and get no menu.
                if(from_wheres==2)
                    if(!current_user.equals(adapterList.get(position).getUser_sent()))
                        return false;
                final AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setCancelable(false);
                final View view = LayoutInflater.from(c).inflate(R.layout.alert_delete, null);
                TextView fulldelete=view.findViewById(R.id.fulldelete);
                TextView delete_for_me=view.findViewById(R.id.delete_for_me);
                View views=view.findViewById(R.id.views);
                TextView cancel=view.findViewById(R.id.cancel);
                // Mode 2 shows only full delete. A received one-to-one message shows only "delete
                // for me". An own one-to-one message shows both.
                if(from_wheres==2){
                    delete_for_me.setVisibility(View.GONE);
                    views.setVisibility(View.GONE);
                }else if(!current_user.equals(adapterList.get(position).getUser_sent())){
                    fulldelete.setVisibility(View.GONE);
                    views.setVisibility(View.GONE);
                }
                fulldelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseReference reference=FirebaseDatabase.getInstance().getReference();
                        if(from_wheres!=2) {
                            // Both directional copies get the same type so the message changes for
                            // each party.
                            reference.child("massages").child(current_user).child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                            reference.child("massages").child(sender_user).child(current_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                        }else {
                            reference.child("groups").child(sender_user).child("massages").child(adapterList.get(position).getId()).child("type").setValue("6");
                        }
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                });
                delete_for_me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the current user's copy is changed.
                        FirebaseDatabase.getInstance().getReference().child("massages").child(current_user).child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                });
                builder.setView(view);
                // Stored before show() so the click handlers can reach the same dialog.
                alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
        });
    }
    protected RecyclerView.ViewHolder viewHolder(View v, int viewType){
        return new AdapterViewHolder(v,viewType);
    }
    protected class AdapterViewHolder extends RecyclerView.ViewHolder {
        private  TextView txt_time;
        private  TextView txt_massage;
        private ImageView img_check;
        private CircleImageView profile_image;
        public AdapterViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            txt_massage=itemView.findViewById(R.id.txt_massage);
            txt_time=itemView.findViewById(R.id.txt_time);
            // Non-zero viewType rows get img_check, and viewType 0 rows get only an optional
            // avatar. Own messages must therefore use a non-zero viewType, or img_check stays null
            // in create_message.
            if(viewType==0){
                if (from_wheres == 2) {
                    profile_image=itemView.findViewById(R.id.profile_image);
                }
            }else {
                img_check=itemView.findViewById(R.id.img_check);
            }
        }
    }
}
