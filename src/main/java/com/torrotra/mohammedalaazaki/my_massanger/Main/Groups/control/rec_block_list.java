/*
 * Lists the blocked users of one group, each row showing a name and a profile picture. Every row
 * has one button that unblocks that user. The unblock first deletes groups/<group_id>/block/<uid>,
 * and only after that write succeeds is the entry removed from the list the activity also holds.
 * When the last blocked user is gone, the hosting activity closes.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.google.firebase.database.DatabaseReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class rec_block_list extends RecyclerView.Adapter<rec_block_list.AdapterViewHolder> {
    private List<info> adapterList;
    private Context c;
    private AlertDialog alertDialog= null;
    private DatabaseReference databaseReference;
    private String group_id;


    /**
     * The list is the activity's own list object, so entries the activity appends later show up
     * here after notify.
     */
    public rec_block_list(Context c, List<info> list, String group_id, DatabaseReference databaseReference) {
        this.c = c;
        this.adapterList = list;
        this.group_id=group_id;
        this.databaseReference=databaseReference;

    }


    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the rec_add_user_groups row layout; the holder swaps its button icon.
        View view = LayoutInflater.from(c).inflate(R.layout.rec_add_user_groups, parent, false);
        AdapterViewHolder view_holder = new AdapterViewHolder(view);
        return view_holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        final info info = adapterList.get(position);


        holder.txtname_rec.setText(info.uname);
        // An empty image string falls back to the ic_user_black drawable; image itself must be
        // non-null.
        if (!info.image.isEmpty()) {
            Glide.with(c)
                    .load(info.image)
                    .into(holder.profile_image);
        } else {
            Glide.with(c)
                    .load(R.drawable.ic_user_black)
                    .into(holder.profile_image);
        }

        holder.lin_add_freind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the uid key is what unblocks the user, since the block mode lists the
                // keys of this node.
                databaseReference.child("groups").child(group_id).child("block").child(info.uid).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            // Searches the list for the tapped user's entry instead of using the
                            // bound position, which may be stale by the time the write completes.
                            for (int i=0;i<adapterList.size();i++)
                            {
                                if (adapterList.get(i).uid==info.uid)
                                {
                                    adapterList.remove(i);
                                    notifyDataSetChanged();
                                    // Closing on an empty list needs c to be an Activity, because
                                    // of the cast.
                                    if (adapterList.size()==0)
                                    {
                                        ((Activity)c).finish();
                                    }

                                }
                            }

                        }
                    }
                });

            }
        });



    }


    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView txtname_rec;
        private CircleImageView profile_image;
        private LinearLayout lin_add_freind,lin_delete_freind;



        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            txtname_rec=(TextView) itemView.findViewById(R.id.txtname_rec);
            profile_image=(CircleImageView) itemView.findViewById(R.id.profile_image);
            lin_add_freind=(LinearLayout) itemView.findViewById(R.id.lin_add_freind);
            lin_delete_freind=(LinearLayout) itemView.findViewById(R.id.lin_delete_freind);
            // The add-friend icon is replaced with ic_remove so the shared layout reads as an
            // unblock action.
            ImageView imageView=(ImageView) itemView.findViewById(R.id.btn_add_freind);
            imageView.setImageResource(R.drawable.ic_remove);



        }
    }
}
