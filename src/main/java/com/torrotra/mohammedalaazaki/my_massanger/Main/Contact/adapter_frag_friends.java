/*
 * Shows the current user's friends as rows of picture and name. Tapping a row copies that friend's
 * name and picture into a card owned by the hosting screen, makes the card visible, and stores the
 * friend's uid in the static field frag_contact.user_id. The adapter only reads its list and never
 * writes to the database.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class adapter_frag_friends extends RecyclerView.Adapter<adapter_frag_friends.AdapterViewHolder> {
    private Context c;
    private List<info> adapterList;

    /**
     * Views of the host screen, shared by every row; a tap on any row overwrites what they show.
     */
    private CardView card_freinds;
    private CircleImageView profile_img;
    private TextView txt_name_user;
    public adapter_frag_friends(Context c, List<info> adapterList, CardView card_freinds, CircleImageView profile_img, TextView txt_name_user) {
        this.c = c;
        this.adapterList = adapterList;
        this.card_freinds=card_freinds;
        this.profile_img=profile_img;
        this.txt_name_user=txt_name_user;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_friends, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterViewHolder holder, final int position) {

        final info info = adapterList.get(position);
        // A row with no image URL shows the bundled user icon.
        if (!info.image.isEmpty()) {
            Glide.with(c).load(info.image).into(holder.profile_image);
        } else
            Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);
        holder.txtname_rec.setText(info.uname);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list entry is read again at tap time through the position captured at bind.
                frag_contact.user_id=adapterList.get(position).uid;
                txt_name_user.setText(adapterList.get(position).uname);
                // With no image URL, the card shows the default user icon.
                if (!info.image.isEmpty()) {
                    Glide.with(c).load(info.image).into(profile_img);
                } else
                    Glide.with(c).load(R.drawable.ic_user_black).into(profile_img);
                // The card is shown only after its name and picture are set.
                card_freinds.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    /**
     * Finds the row's picture, name and menu views once per inflated row.
     */
    class AdapterViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profile_image;
        private ImageView btn_menu;
        private TextView txtname_rec;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            profile_image = itemView.findViewById(R.id.profile_image);
            txtname_rec = itemView.findViewById(R.id.txtname_rec);
            btn_menu = itemView.findViewById(R.id.btn_menu);
        }
    }
}
