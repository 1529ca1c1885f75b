/*
 * Binds group_info entries to chat-contact rows that show the group name and image. Tapping a row
 * opens the chat screen with that group's key.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class adapter_groups extends RecyclerView.Adapter<adapter_groups.AdapterViewHolder> {

    /**
     * Read when the adapter is constructed, so creating it needs a signed-in user.
     */
    private final String current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();

    private Context c;
    /**
     * Kept by reference; the caller owns the list and must notify after changing it.
     */
    private List<group_info> adapterList ;


    public adapter_groups(Context c, List<group_info> adapterList) {
        this.c = c;
        this.adapterList = adapterList;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_chat_contact,parent,false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        final group_info group_info = adapterList.get(position);

        holder.textViewName.setText(group_info.name_group);

        // An empty image_group means no picture, and the placeholder drawable is loaded instead.
        if (!group_info.image_group.isEmpty())
            Glide.with(c).load(group_info.image_group).into(holder.profile_image);
        else
            Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the group key under the user_id extra and the value 2 under from_where to
                // the chat screen.
                Intent intent = new Intent(c, chat.class);
                intent.putExtra("user_id", group_info.key_group);
                intent.putExtra("from_where",2);
                c.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }


    /**
     * Caches the name and image views once per holder.
     */
    class AdapterViewHolder extends RecyclerView.ViewHolder{


        private TextView textViewName;
        private CircleImageView profile_image;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.txtname_rec);
            profile_image = itemView.findViewById(R.id.profile_image);

        }
    }
}
