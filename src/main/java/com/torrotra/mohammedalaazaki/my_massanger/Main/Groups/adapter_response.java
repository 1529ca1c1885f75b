/*
 * Lists pending group invitations for the current user and lets each one be accepted or rejected.
 * Each info row reuses fields: uid holds the inviter and type_req holds the group key, matching
 * the path groups_request/<current_user>/<uid>/<type_req>. Accept records membership on both sides
 * and then deletes the invite, while reject only deletes it. Either way the row is dropped
 * locally, and the hosting activity finishes once the list is empty.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.info;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class adapter_response extends RecyclerView.Adapter<adapter_response.AdapterViewHolder> {


    /**
     * Both are read when the adapter is constructed, so it needs a signed-in user.
     */
    private DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
    private final String current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
    private  Context c;
    private AppCompatActivity activity ;
    private List<info> adapterList ;


    public adapter_response(Context c, List<info> adapterList) {
        this.c = c;
        // The context must be an AppCompatActivity, or this cast throws; it is kept so that the
        // screen can be finished.
        this.activity = (AppCompatActivity) c ;
        this.adapterList = adapterList;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_find_friends,parent,false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, final int position) {
        final info info = adapterList.get(position);
        // The layout is shared with friend search. The add icon becomes a check, and the buttons
        // and row are set visible on every bind because holders are reused.
        holder.btn_add_freind.setImageResource(R.drawable.ic_check_green);
        holder.lin_delete_freind.setVisibility(View.VISIBLE);
        holder.lin_parent.setVisibility(View.VISIBLE);

        holder.textViewName.setText(info.uname);

        if (!info.image.isEmpty())
            Glide.with(c).load(info.image).into(holder.profile_image);
        else
            Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);

       holder.lin_add_freind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Membership is written under both the user's group list and the group's user
                // list. The writes are not awaited before the row is removed.
                databaseReference.child("group_users").child(current_user).child(info.type_req).setValue("");
                databaseReference.child("groups").child(info.type_req).child("users").child(current_user).setValue("0");

               // Removing the invite keeps the group from being offered again.
               databaseReference.child("groups_request").child(current_user).child(info.uid).child(info.type_req).removeValue();
                adapterList.remove(position);
                notifyDataSetChanged();
               // Handling the last invite closes the screen.
               if (adapterList.size()==0){
                   activity.finish();
               }
            }
        });

        holder.lin_delete_freind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject deletes the invite only and writes no membership.
                databaseReference.child("groups_request").child(current_user).child(info.uid).child(info.type_req).removeValue();
                adapterList.remove(position);
                notifyDataSetChanged();
                if (adapterList.size()==0){
                    activity.finish();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }


    class AdapterViewHolder extends RecyclerView.ViewHolder{


        private TextView textViewName;
        private CircleImageView profile_image;
        private ImageView btn_add_freind;
        private LinearLayout lin_parent , lin_add_freind , lin_delete_freind ;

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
