/*
 * Lists users the current user has blocked, reusing the find-friends row layout with only its
 * delete button shown. Tapping delete removes the block_users entries in both directions. The
 * adapter does not change its own list, and nothing waits for the database writes to finish.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class adapter_list_block extends RecyclerView.Adapter<adapter_list_block.AdapterViewHolder> {
    private Context c;
    private List<info> adapterList;
    private  DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference();
    private final String current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
    public adapter_list_block(Context c, List<info> adapterList) {
        this.c = c;
        this.adapterList = adapterList;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Shares the rec_find_friends layout with the other adapters; the holder hides the add
        // button, so only delete remains on each row.
        View view = LayoutInflater.from(c).inflate(R.layout.rec_find_friends, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterViewHolder holder, int i) {
        final info info=adapterList.get(i);

            {
                holder.btn_add_freind.setImageResource(R.drawable.ic_check_green);
                holder.lin_delete_freind.setVisibility(View.VISIBLE);
                holder.lin_parent.setVisibility(View.VISIBLE);
                holder.textViewName.setText(info.uname);
                // An empty image URL falls back to the bundled user icon.
                if (!info.image.isEmpty()){
                    Glide.with(c).load(info.image).into(holder.profile_image);
                }else
                    Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);

                holder.lin_delete_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One entry is removed under each user, so the block is lifted in both
                        // directions; the two removals run independently and neither result is
                        // checked.
                        databaseReference.child("block_users").child(current_user).child(info.uid).removeValue();
                        databaseReference.child("block_users").child(info.uid).child(current_user).removeValue();
                    }
                });
            }
        }


    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    class AdapterViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewName;
        private CircleImageView profile_image;
        private ImageView btn_add_freind;
        private LinearLayout lin_parent;
        private LinearLayout lin_add_freind;private LinearLayout lin_delete_freind;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.txtname_rec);
            profile_image = itemView.findViewById(R.id.profile_image);
            btn_add_freind = itemView.findViewById(R.id.btn_add_freind);
            lin_parent = itemView.findViewById(R.id.lin_parent);
            lin_add_freind = itemView.findViewById(R.id.lin_add_freind);
            lin_delete_freind = itemView.findViewById(R.id.lin_delete_freind);
            // Set once per inflated row; binding never changes the add button, so it stays hidden
            // on every row, including reused ones.
            lin_add_freind.setVisibility(View.GONE);

            // Delete is forced visible because the shared layout also serves rows where it is
            // hidden.
            lin_delete_freind.setVisibility(View.VISIBLE);

        }
    }
}
