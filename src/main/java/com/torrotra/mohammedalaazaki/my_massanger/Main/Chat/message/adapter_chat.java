/*
 * Chat RecyclerView adapter. getItemViewType turns each chat_info's type and sender into a view
 * type number, and onCreateViewHolder uses that number to inflate a layout. onBindViewHolder then
 * hands the row to the matching helper: Message, Song, Video, Image, Progress or date. All helpers
 * share the same list and current user id, and the playback controls and MediaPlayer pass through
 * to Song only.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class adapter_chat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<chat_info> adapterList ;
    private AppCompatActivity activity ;
    protected Song song ;
    protected Image image ;
    protected Video video ;
    protected Message message ;
    protected Progress progress ;
    protected date date;
    private String current_user ;
    public adapter_chat(Context context, AppCompatActivity activity, List<chat_info> adapterList, CardView player_dialog , TextView duration,
    TextView status ,  ImageView play
    , ImageView back, ImageView forward, ImageView close, SeekBar seekBar , MediaPlayer media_player , int from_wheres ,
                        String sender_user
    ) {
        this.context = context ;
        this.activity = activity ;
        this.adapterList= adapterList ;
        // Read once at construction. This requires a signed-in user, since FirebaseAuth returns
        // null when nobody is signed in.
        this.current_user = FirebaseAuth.getInstance().getCurrentUser().getUid() ;

        // Song also receives this adapter, the only helper given a reference to it.
        song = new Song(context , activity , this , adapterList , player_dialog , duration , status ,play ,
                back ,forward , close , seekBar , media_player
                        ,current_user ,from_wheres ,sender_user) ;

        image = new Image(context , activity , adapterList , current_user , from_wheres , sender_user) ;
        video = new Video(context , activity ,adapterList , current_user ,from_wheres , sender_user) ;
        message = new Message(context , adapterList , current_user , from_wheres , sender_user) ;
        progress = new Progress(context , adapterList) ;
        date = new date(adapterList) ;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View types 1–10 pair as received (odd, helper gets 0) and own (even, helper gets 1).
            // Example: a type 2 message from another user gives 5, which inflates chat_type_five
            // and calls video.viewHolder(view, 0). Types 11–13 all use date's holder.
            if (viewType == 1 ) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_one ,parent , false) ;
                return message.viewHolder(view,0) ;
            }else if (viewType == 2) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_two ,parent , false) ;
                return message.viewHolder(view,1) ;
            }else if (viewType == 3) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_three ,parent , false) ;
                return song.viewHolder(view,0) ;
            }else if (viewType == 4) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_four ,parent , false) ;
                return song.viewHolder(view,1) ;
            }else if (viewType == 5) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_five ,parent , false) ;
                return video.viewHolder(view , 0) ;
            }else if (viewType == 6) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_six ,parent , false) ;
                return video.viewHolder(view , 1) ;
            } else if (viewType == 7) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_seven ,parent , false) ;
                return image.viewHolder(view,0) ;
            }else if (viewType == 8) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_eight ,parent , false) ;
                return image.viewHolder(view,1) ;
            }else  if (viewType == 9) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_nine ,parent , false) ;
                return progress.viewHolder(view , 0) ;
            }else  if (viewType == 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_ten ,parent , false) ;
                return progress.viewHolder(view , 1) ;
            }else if (viewType == 11) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_eleven ,parent , false) ;
                return date.viewHolder(view) ;
            }else if (viewType == 12) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_twilve ,parent , false) ;
                return date.viewHolder(view) ;
            }else if (viewType == 13) {
                View view = LayoutInflater.from(context).inflate(R.layout.chat_type_thirteen ,parent , false) ;
                return date.viewHolder(view) ;
            }else { return  null ; }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both view types of each kind go to the same helper, which checks the sender itself.
        if( holder.getItemViewType() == 1 ){
            message.create_message(position,holder);
        }else if( holder.getItemViewType() == 2 ){
            message.create_message(position,holder);
        }else if( holder.getItemViewType() == 3 ){
            song.create_song(position,holder);
        }else if( holder.getItemViewType() == 4 ){
            song.create_song(position,holder);
        }else if( holder.getItemViewType() == 5 ){
            video.create_image(position,holder);
        }else if( holder.getItemViewType() == 6 ){
            video.create_image(position,holder);
        }else if( holder.getItemViewType() == 7 ){
            image.create_image(position,holder);
        }else if( holder.getItemViewType() == 8 ){
            image.create_image(position,holder);
        }else if( holder.getItemViewType() == 9 ){
            progress.create_progress(position,holder);
        }else if( holder.getItemViewType() == 10 ){
            progress.create_progress(position,holder);
        }else if( holder.getItemViewType() == 11 ){
            date.create_date(position,holder);
        }else if( holder.getItemViewType() != 12 ){
            holder.getItemViewType();
        }
    }

    @Override
    public int getItemCount() { return adapterList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: type 0 gives 1/2 (Message), 1 gives 3/4 (Song), 2 gives 5/6 (Video), 3 gives
        // 7/8 (Image), 4 gives 9/10 (Progress), 5 gives 11 for any sender, and 6 (set by the
        // delete buttons) gives 12/13. Any other type returns 0.
        if( adapterList.get(position).getType() == 0){
            if ( !adapterList.get(position).getUser_sent().equals(current_user)){
                return 1 ; // received message
            }else {
                return 2 ; // my message
            }
        }else if( adapterList.get(position).getType() == 1){
            if ( !adapterList.get(position).getUser_sent().equals(current_user)){
                return 3 ; // received message
            }else {
                return 4 ; // my message
            }
        }else if( adapterList.get(position).getType() == 2){
            if ( !adapterList.get(position).getUser_sent().equals(current_user)){
                return 5 ; // received message
            }else {
                return 6 ; // my message
            }
        }else if( adapterList.get(position).getType() == 3){
            if ( !adapterList.get(position).getUser_sent().equals(current_user)){
                return 7 ; // received message
            }else {
                return 8 ; // my message
            }
        }else if( adapterList.get(position).getType() == 4){
            if ( !adapterList.get(position).getUser_sent().equals(current_user)){
                return 9 ; // received message
            }else {
                return 10 ; // my message
            }
        }else if( adapterList.get(position).getType() == 5){
            return 11 ;
        }else if( adapterList.get(position).getType() == 6){
            // The test is inverted compared with the branches above: the user's own message gets
            // the lower number, 12.
            if ( adapterList.get(position).getUser_sent().equals(current_user)){
                return 12 ; // my message
            }else {
                return 13 ; // received message
            }
        } else { return 0 ; }
    }


}
