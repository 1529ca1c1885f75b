/*
 * Lists incoming friend requests with an accept and a decline button, reusing the find-friends row
 * layout. Accepting writes Friends entries for both users, one after the other, then removes both
 * request entries and creates an empty massages entry for the pair in each direction. Declining
 * only removes both request entries. The adapter never removes rows from its list; the holder's
 * tag ties each holder to the request it currently shows, so a late callback leaves a rebound row
 * alone.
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class adapter_request extends RecyclerView.Adapter<adapter_request.AdapterViewHolder> {
    private Context c;
    private List<info> adapterList;
    private  DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference();
    private final String current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
    public adapter_request(Context c, List<info> adapterList) {
        this.c = c;
        this.adapterList = adapterList;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_find_friends, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterViewHolder holder, int i) {
        final info info=adapterList.get(i);
        // Tags the holder with its row, so a late accept hides the decline button only if the
        // holder still shows this request.
        holder.itemView.setTag(info);

            {
                // The add button serves as accept, so every row shows the check icon.
                holder.btn_add_freind.setImageResource(R.drawable.ic_check_green);
                // Decline is made visible on each bind because a finished accept may have hidden
                // it on this holder before it was reused.
                holder.lin_delete_freind.setVisibility(View.VISIBLE);
                holder.lin_parent.setVisibility(View.VISIBLE);
                holder.textViewName.setText(info.uname);
                // An empty image URL falls back to the bundled user icon.
                if (!info.image.isEmpty()){
                    Glide.with(c).load(info.image).into(holder.profile_image);
                }else
                    Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);

                holder.lin_add_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Accepting writes Friends for the current user first, then the mirror
                            // entry once the first write succeeded. The follow-up steps run inside
                            // that second callback.
                            databaseReference.child("Friends").child(current_user).child(info.uid).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // A failed first write stops the accept: no mirror, request
                                    // cleanup or massages entries are written.
                                    if (!task.isSuccessful()) return;
                                    databaseReference.child("Friends").child(info.uid).child(current_user).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task2) {
                                            // The two request entries are removed without waiting
                                            // for each other.
                                            databaseReference.child("request").child(current_user).child(info.uid).removeValue();
                                            databaseReference.child("request").child(info.uid).child(current_user).removeValue();
                                            // Compares by identity: the tag is still this same
                                            // info object only if the holder was not rebound to
                                            // another row meanwhile.
                                            if (holder.itemView.getTag() == info)
                                                holder.lin_delete_freind.setVisibility(View.GONE);
                                            // Empty massages entries are created under both users
                                            // for the new pair.
                                            databaseReference.child("massages").child(info.uid).child(current_user).setValue("");
                                            databaseReference.child("massages").child(current_user).child(info.uid).setValue("");
                                        }
                                    });
                                }
                            });
                    }
                });
                // Declining removes the request from both users at once, without waiting for
                // either removal or checking its result.
                holder.lin_delete_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        databaseReference.child("request").child(current_user).child(info.uid).removeValue();
                        databaseReference.child("request").child(info.uid).child(current_user).removeValue();
                    }
                });
            }
        }


    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    /**
     * Finds the row's views once per inflated row; binding only updates them.
     */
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
        }
    }
}
