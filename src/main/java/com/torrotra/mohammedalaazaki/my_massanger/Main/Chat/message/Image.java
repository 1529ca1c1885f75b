/*
 * Binds one image message inside a chat RecyclerView row, reading the item at a given position
 * from a shared adapterList. The adapter first builds the holder through viewHolder, then calls
 * create_image with that same holder. create_image fills in the time and the tick icon, marks
 * received messages, loads the picture with Glide, and opens show_image when the picture is
 * tapped. In mode 2 it also loads the sender's avatar. A long-press shows a delete dialog, and
 * each choice writes type "6" to one or more database paths. The alertDialog field holds the last
 * dialog built, so its buttons can dismiss it later.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

public class Image {
    private List<chat_info> adapterList;
    private Context c;
    /**
     * In one-to-one mode sender_user is the other party's id in massages paths; when from_wheres
     * is 2 it is the key under groups.
     */
    private String current_user,sender_user;
    /**
     * The value 2 switches the class to group paths, avatar loading and the narrower delete menu;
     * any other value takes the one-to-one branches.
     */
    private int from_wheres;
    /**
     * Holds only the most recently built dialog, because each long-press overwrites it; the button
     * handlers dismiss whatever it points to when they run.
     */
    private AlertDialog alertDialog;
    /**
     * Used only to build the scene transition; c starts activities and gives Glide its context.
     */
    private AppCompatActivity activity;
    public Image(Context c, AppCompatActivity activity,List<chat_info> adapterList, String current_user, int from_wheres,String sender_user){
        this.c=c;
        this.activity=activity;
        this.adapterList=adapterList;
        this.current_user=current_user;
        this.from_wheres=from_wheres;
        this.sender_user=sender_user;
    }
    protected void create_image(int position, RecyclerView.ViewHolder holder){
        // The cast works only on holders made by this class's viewHolder; a holder of any other
        // class throws ClassCastException here.
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder;
        adapterViewHolder.txt_time.setText(adapterList.get(position).getTime());
        // In mode 2 neither the tick icon nor the seen write below is applied to the row.
        if(from_wheres!=2) {
            if (adapterList.get(position).getUser_sent().equals(current_user)) {
                // Visibility is reset to VISIBLE first because holders are recycled, and a row
                // that earlier had is_show 4 would otherwise stay hidden.
                adapterViewHolder.img_check.setVisibility(View.VISIBLE);
                // is_show mapping: 1 shows a double tick, 2 a green double tick, 4 hides the icon,
                // and any other value (e.g. 0 or 3) a white single check.
                if (adapterList.get(position).getIs_show() == 1) {
                    adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator);
                } else if (adapterList.get(position).getIs_show() == 2) {
                    adapterViewHolder.img_check.setImageResource(R.drawable.ic_double_tick_indicator_green);
                }else if(adapterList.get(position).getIs_show()==4) {
                    adapterViewHolder.img_check.setVisibility(View.GONE);
                }else {
                    adapterViewHolder.img_check.setImageResource(R.drawable.ic_check_white);
                }
            }else if(adapterList.get(position).getIs_show()!=2) {
                // mark the received message as seen in the sender's copy
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                // This is a one-time read of massages/<sender>/<current>/<id>. The exists() check
                // stops setValue from creating a stub node holding only is_show when the sender's
                // copy is gone.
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
        }
        // getMessage holds the image URI string. thumbnail(0.1f) first shows the same image at a
        // tenth of its size, so a 1000x800 target briefly gets about a 100x80 render before the
        // full load.
        Glide.with(c).load(Uri.parse(adapterList.get(position).getMessage())).thumbnail(0.1f).into(adapterViewHolder.display_image);
        adapterViewHolder.display_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(c,show_image.class);
                // show_image gets the URI under "uri_image" and the message id under "key".
                intent.putExtra("uri_image",adapterList.get(position).getMessage());
                intent.putExtra("key",adapterList.get(position).getId());
                // Scene transition options need API 21, so older devices start the activity with
                // no options.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    c.startActivity(intent);
                } else {
                    try {
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(activity);
                        c.startActivity(intent, options.toBundle());
                    }catch (Exception e){
                        c.startActivity(intent);
                    }
                }
            }
        });
        // profile_image is non-null only when the holder was built with viewType 0 in mode 2, so
        // other rows skip the avatar lookup.
        if(from_wheres==2&&adapterViewHolder.profile_image!=null){
            adapterViewHolder.profile_image.setVisibility(View.VISIBLE);
            FirebaseDatabase.getInstance().getReference().child("Users").child(adapterList.get(position).getUser_sent()).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {
                        // An empty string skips the load, and the recycled view keeps whatever
                        // avatar it showed before.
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
        adapterViewHolder.display_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In mode 2 only the user's own messages get the menu; returning false leaves the
                // long-press unconsumed.
                if(from_wheres==2)
                    if(!current_user.equals(adapterList.get(position).getUser_sent()))
                        return false;
                final AlertDialog.Builder builder = new AlertDialog.Builder(c);
                // Non-cancelable, so only the three buttons close the dialog.
                builder.setCancelable(false);
                final View view = LayoutInflater.from(c).inflate(R.layout.alert_delete, null);
                TextView fulldelete=view.findViewById(R.id.fulldelete);
                TextView delete_for_me=view.findViewById(R.id.delete_for_me);
                View views=view.findViewById(R.id.views);
                TextView cancel=view.findViewById(R.id.cancel);
                // Group rows hide "delete for me" and the divider. Received one-to-one rows hide
                // full delete. Own one-to-one rows show both options.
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
                            // Full delete in one-to-one mode marks both copies, current→sender and
                            // sender→current, with the same id.
                            reference.child("massages").child(current_user).child(sender_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                            reference.child("massages").child(sender_user).child(current_user).child(adapterList.get(position).getId()).child("type").setValue("6");
                        }else {
                            // A group keeps one shared node per message, so a single write covers
                            // every member.
                            reference.child("groups").child(sender_user).child("massages").child(adapterList.get(position).getId()).child("type").setValue("6");
                        }
                        if (alertDialog != null)
                            alertDialog.dismiss();
                    }
                });
                delete_for_me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Touches only the current user's copy; the other party's node keeps its
                        // type.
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
                // Assigned before show(), so the button handlers, which run later, find this
                // dialog in the field.
                alertDialog = builder.create();
                alertDialog.show();
                // Returns true once the dialog is shown, so the long-click is consumed and the
                // release does not also open the viewer.
                return true;
            }
        });
    }
    /**
     * Forwards viewType to the holder, which uses it to decide which optional views exist.
     */
    protected RecyclerView.ViewHolder viewHolder(View v, int viewType){
        return new AdapterViewHolder(v,viewType);
    }
    /**
     * viewType 0 rows get profile_image (mode 2 only) and no img_check, and non-zero rows get
     * img_check. create_image therefore needs own one-to-one messages to use a non-zero viewType,
     * or img_check is null.
     */
    protected class AdapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView display_image;
        private ImageView img_check;
        private TextView txt_time;
        private CircleImageView profile_image;
        public AdapterViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            display_image=itemView.findViewById(R.id.display_image);
            txt_time=itemView.findViewById(R.id.txt_time);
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
