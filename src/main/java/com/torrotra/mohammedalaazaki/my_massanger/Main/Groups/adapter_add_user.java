/*
 * Binds users to rows that toggle a group invite for one group. Each bind shows the name and
 * image, then reads groups_request/<user>/<current_user>/<group_id> and shows either the add
 * button or the delete button. Add first checks groups/<group_id>/block/<user>. A blocked user
 * gets a one-button dialog, and otherwise an empty-string invite is written and the buttons swap
 * once the write succeeds. Delete removes that invite entry and swaps back. The list, group key,
 * database root and inviting user all come from the constructor.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.info;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class adapter_add_user extends RecyclerView.Adapter<adapter_add_user.AdapterViewHolder> {

    private Context c;
    private List<info> adapterList ;
    /**
     * Group key; every invite and block path ends with or passes through it.
     */
    private String group_id;
    private DatabaseReference databaseReference;
    /**
     * Uid of the inviting user, the middle key of each invite path.
     */
    private String current_user;
    /**
     * Dialog for a blocked user. It is held so that its button handler can dismiss it, and it is
     * reset to null afterwards.
     */
    private AlertDialog alertDialog=null;

    /**
     * The list is kept by reference, so the caller's later changes show once a notify call is
     * made.
     */
    public adapter_add_user(Context c, List<info> adapterList, String group_id, DatabaseReference databaseReference, String current_user) {
        this.c = c;
        this.adapterList = adapterList;
        this.group_id = group_id;
        this.databaseReference = databaseReference;
        this.current_user = current_user;

    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_add_user_groups,parent,false);
        return new AdapterViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, final int position) {
        final info info = adapterList.get(position);

        holder.txtname_rec.setText(info.uname);

        // An empty image string means no picture, so a placeholder drawable is loaded instead;
        // image is expected to be non-null.
        if (!info.image.isEmpty())
            Glide.with(c).load(info.image).into(holder.profile_image);
        else
            Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);


        // The invite state is read once per bind. Whether the entry exists decides the state; its
        // value does not matter. The holder is tagged with its row, so an answer that comes after
        // the holder was bound to another row is dropped.
        holder.itemView.setTag(info);
        databaseReference.child("groups_request").child(info.uid).child(current_user).child(group_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (holder.itemView.getTag() != info) return;
                if (snapshot.exists()) {
                    holder.lin_add_freind.setVisibility(View.GONE);
                    holder.lin_delete_freind.setVisibility(View.VISIBLE);
                } else {
                    holder.lin_add_freind.setVisibility(View.VISIBLE);
                    holder.lin_delete_freind.setVisibility(View.GONE);
                }

                // Both click listeners are set inside this callback, once the invite state for
                // this row is known.
                holder.lin_add_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The block list is checked at tap time, not at bind time, so a block
                        // added after binding still stops the invite.
                        databaseReference.child("groups").child(group_id).child("block").child(info.uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists())
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                                    builder.setMessage("المستخدم محظور من المجموعة");
                                    builder.setTitle("عفوا");

                                    builder.setNegativeButton("حسنا", new DialogInterface.OnClickListener()
                                    {
                                        // Dismiss the dialog when the button is clicked.
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                            alertDialog = null;
                                        }
                                    });
                                    // Create the Alert dialog
                                    alertDialog = builder.create();
                                    // Show the Alert Dialog box
                                    alertDialog.show();
                                }
                                else {
                                    // The invite is stored as an empty string; as noted above,
                                    // only its existence is read back.
                                    databaseReference.child("groups_request").child(info.uid).child(current_user).child(group_id).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // The buttons swap only after the write succeeds; a
                                            // failed write leaves the add button showing.
                                            if (task.isSuccessful()) {
                                                holder.lin_add_freind.setVisibility(View.GONE);
                                                holder.lin_delete_freind.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                    }
                });
                holder.lin_delete_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the entry makes the next bind of this row show the add button
                        // again.
                        databaseReference.child("groups_request").child(info.uid).child(current_user).child(group_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    holder.lin_add_freind.setVisibility(View.VISIBLE);
                                    holder.lin_delete_freind.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }


    /**
     * Finds the row's views once per holder, so binds reuse them.
     */
    class AdapterViewHolder extends RecyclerView.ViewHolder{


        private TextView txtname_rec;
        private CircleImageView profile_image;
        private LinearLayout lin_add_freind , lin_delete_freind ;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            txtname_rec = itemView.findViewById(R.id.txtname_rec);
            profile_image = itemView.findViewById(R.id.profile_image);
            lin_add_freind = itemView.findViewById(R.id.lin_add_freind);
            lin_delete_freind = itemView.findViewById(R.id.lin_delete_freind);
        }
    }
}
