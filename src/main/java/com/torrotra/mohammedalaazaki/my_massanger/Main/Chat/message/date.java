/*
 * Binds date separator rows by putting the chat_info's getMessage text at that position into one
 * TextView. adapter_chat builds this holder for view types 11–13 but calls create_date only for
 * 11.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.R;

import java.util.List;

public class date {

    private Context context ;
    private List<chat_info> adapterList ;
    public date(List<chat_info> adapterList) {
        this.context = context ;
        this.adapterList = adapterList ;
    }
    /**
     * The separator label is taken from the message field. The holder must come from viewHolder or
     * the cast fails.
     */
    protected void create_date(int position , RecyclerView.ViewHolder holder) {
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder ) holder ;
        adapterViewHolder.date.setText(adapterList.get(position).getMessage());
    }
    protected RecyclerView.ViewHolder viewHolder(View view) {
        return  new date.AdapterViewHolder(view);
    }
    protected class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView date ;

        public  AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            // Every layout passed in must contain R.id.date, or this is null and setText throws.
            date = itemView.findViewById(R.id.date);
        }
    }
}
