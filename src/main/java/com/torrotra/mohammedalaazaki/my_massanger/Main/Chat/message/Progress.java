/*
 * Binds a progress row in the chat list from the item at a position. The adapter builds the holder
 * through viewHolder and then calls create_progress. getProgress is stored as a string and parsed
 * into the bar, while title, current and total are copied as text.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Progress {
    private List<chat_info> adapterList;
    private Context c;
    public Progress(Context c,List<chat_info> adapterList) {
        this.c=c;
        this.adapterList=adapterList;
    }
    protected void create_progress(int position, RecyclerView.ViewHolder holder){
        AdapterViewHolder progressHolder = (AdapterViewHolder) holder;
        // Integer.parseInt throws NumberFormatException if the progress string is null or not an
        // integer, so items must carry a numeric string such as "42".
        progressHolder.progressBar_u.setProgress(Integer.parseInt(adapterList.get(position).getProgress()));
        progressHolder.title.setText(adapterList.get(position).getTitle());
        progressHolder.current.setText(adapterList.get(position).getCurrent());
        progressHolder.total.setText(adapterList.get(position).getTotal());
    }
    protected RecyclerView.ViewHolder viewHolder(View v, int viewType){
        return new AdapterViewHolder(v,viewType);
    }
    protected class AdapterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar_u;
        private TextView title;
        private TextView current;
        private TextView total;
        private CircleImageView profile_image;
        /**
         * profile_image is looked up for viewType 0 rows but never set by create_progress.
         */
        public AdapterViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            progressBar_u=itemView.findViewById(R.id.progressBar_u);
            title=itemView.findViewById(R.id.title);
            current=itemView.findViewById(R.id.current);
            total=itemView.findViewById(R.id.total);
            if(viewType==0){
                profile_image=itemView.findViewById(R.id.profile_image);
            }
        }
    }
}
