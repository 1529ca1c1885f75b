/*
 * Lists other users with an add and a delete button per row, and keeps each row's state in step
 * with the Firebase Realtime Database paths request/<me>/<them> and Friends/<me>/<them>. A row's
 * info.type_req holds that state: empty until it has been looked up, then "sent", "receiver",
 * "friends" or "no_request". onBindViewHolder hides a row whose state is empty and hands it to
 * check_if_requet_or_freinds. That method's listeners fill type_req and call notifyDataSetChanged,
 * so the next bind shows the row with buttons picked from the state. The click handlers write
 * request and Friends entries for both users, one side after the other, and remove_listeners
 * detaches the listeners the lookups attached.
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class adapter_find_friends extends RecyclerView.Adapter<adapter_find_friends.AdapterViewHolder> {
    private Context c;
    private List<info> adapterList;
    /**
     * Root of the database; every path in this adapter is built from it with child().
     */
    private  DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference();
    /**
     * Read once when the adapter is built, so a user must be signed in by then; a null
     * getCurrentUser() would throw here.
     */
    private final String current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
    /**
     * Each row's request and Friends listeners by uid, so a row has one of each and
     * remove_listeners can detach them when the screen is destroyed.
     */
    private final HashMap<String,ValueEventListener> request_listeners=new HashMap<>(),friends_listeners=new HashMap<>();
    /**
     * Keeps the caller's list itself, not a copy; the listeners and click handlers set entries of
     * it back by position.
     */
    public adapter_find_friends(Context c, List<info> adapterList) {
        this.c = c;
        this.adapterList = adapterList;
    }

    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params come from it.
        View view = LayoutInflater.from(c).inflate(R.layout.rec_find_friends, parent, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterViewHolder holder,final int position) {
        final info info=adapterList.get(position);
        // An empty type_req marks a row whose request state has not been read yet.
        if (info.type_req.equals("")){
            // request state not known yet: hide the row and look it up first
            holder.lin_parent.setVisibility(View.GONE);
            // The lookup fills info.type_req and calls notifyDataSetChanged, so this row is bound
            // again and then takes the else branch.
            check_if_requet_or_freinds(current_user, holder.btn_add_freind, holder.lin_add_freind, holder.lin_delete_freind, info, position);
        }else{
            {
                holder.lin_parent.setVisibility(View.VISIBLE);
                holder.textViewName.setText(info.uname);
                // A reused holder still shows the buttons of its earlier row, so they are set from
                // this row's type_req.
                holder.lin_add_freind.setVisibility(info.type_req.equals("sent") ? View.GONE : View.VISIBLE);
                holder.lin_add_freind.setEnabled(!info.type_req.equals("friends"));
                // Worked through the four states: "sent" hides add and shows delete; "receiver"
                // shows add with the check icon plus delete; "friends" shows a disabled add with
                // the check icon and hides delete; "no_request" shows an enabled add with the
                // add-user icon and hides delete.
                holder.btn_add_freind.setImageResource(info.type_req.equals("no_request") ? R.drawable.ic_add_user : R.drawable.ic_check_green);
                holder.lin_delete_freind.setVisibility(info.type_req.equals("sent") || info.type_req.equals("receiver") ? View.VISIBLE : View.GONE);
                // An empty image URL falls back to the bundled user icon.
                if (!info.image.isEmpty()){
                    Glide.with(c).load(info.image).into(holder.profile_image);
                }else
                    Glide.with(c).load(R.drawable.ic_user_black).into(holder.profile_image);
                // type_req is read when the button is tapped, not when the row is bound, so later
                // updates from the listeners decide the action; for "sent" or "friends" the tap
                // does nothing.
                holder.lin_add_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.type_req.equals("no_request")){
                            // The sender's own entry is written first; the mirror entry and the
                            // notification are written only after it succeeds.
                            databaseReference.child("request").child(current_user).child(info.uid).setValue("sent").addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()){
                                        // The other user's mirror entry holds "receiver", the
                                        // value check_if_requet_or_freinds reads as an incoming
                                        // request.
                                        databaseReference.child("request").child(info.uid).child(current_user).setValue("receiver");
                                        //notfication
                                        HashMap<String,String>notificationdata=new HashMap<>();
                                        notificationdata.put("user_send",current_user);
                                        notificationdata.put("not_type","req_freinds");
                                        // push() creates a new child key for each notification, so
                                        // repeated requests add entries under that user instead of
                                        // replacing one.
                                        databaseReference.child("notifaction").child(info.uid).push().setValue(notificationdata);
                                    }
                                }
                            });
                        }else if (info.type_req.equals("receiver")){
                            // "receiver" means the other user sent the request, so this accepts
                            // it: Friends is written in both directions (the mirror only once the
                            // first write succeeded), then both request entries are cleared.
                            databaseReference.child("Friends").child(current_user).child(info.uid).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // If the current user's Friends entry was not written, no
                                    // mirror is written and the request entries stay.
                                    if (!task.isSuccessful()) return;
                                    databaseReference.child("Friends").child(info.uid).child(current_user).setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task2) {
                                            // Removing both request entries makes this row's
                                            // request listener see no entry, so it attaches the
                                            // Friends listener, which finds the new entry and sets
                                            // type_req to "friends".
                                            databaseReference.child("request").child(current_user).child(info.uid).removeValue();
                                            databaseReference.child("request").child(info.uid).child(current_user).removeValue();
                                            holder.lin_delete_freind.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                // Cancels a sent request or declines a received one: the current user's entry is
                // removed first, and the other side's only after that succeeds.
                holder.lin_delete_freind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        databaseReference.child("request").child(current_user).child(info.uid).removeValue()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()){
                                            databaseReference.child("request").child(info.uid).child(current_user)
                                                    .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()){
                                                        // The row is reset to "no_request" with the add-user
                                                        // icon only once both sides are removed.
                                                        info.type_req="no_request";
                                                        adapterList.set(position,info);
                                                        holder.btn_add_freind.setImageResource(R.drawable.ic_add_user);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }
    /**
     * Uses addValueEventListener, so the listener stays attached and runs again on every later
     * change to these entries, until remove_listeners. A row gets it once, on its first bind.
     * pos is the adapter position captured at bind time.
     */
    private void check_if_requet_or_freinds(final String current_user, final ImageView btn_add, final LinearLayout lin_add, final LinearLayout lin_del, final info info, final int pos){
        // Keyed by uid, so a second bind of the same user attaches nothing more.
        if (request_listeners.containsKey(info.uid))
            return;
        // addValueEventListener returns the listener it was given, and the map keeps it so it can
        // be removed later.
        request_listeners.put(info.uid, databaseReference.child("request").child(current_user).child(info.uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // Only the value "receiver" counts as incoming; any other existing value is
                    // treated as a request this user sent.
                    if (dataSnapshot.getValue().toString().equals("receiver")){
                        info.type_req="receiver";
                        adapterList.set(pos,info);
                        lin_add.setVisibility(View.VISIBLE);
                        btn_add.setImageResource(R.drawable.ic_check_green);
                        lin_del.setVisibility(View.VISIBLE);
                    }else{
                        info.type_req="sent";
                        adapterList.set(pos,info);
                        lin_add.setVisibility(View.GONE);
                        lin_del.setVisibility(View.VISIBLE);
                    }
                    // Rebinds every row, so this one goes through the visible branch now that
                    // type_req is set.
                    notifyDataSetChanged();
                }else{
                    // No request entry exists in either state, so Friends decides between
                    // "friends" and "no_request". Its listener replaces the row's earlier one.
                    if (friends_listeners.containsKey(info.uid))
                        databaseReference.child("Friends").child(current_user).child(info.uid).removeEventListener(friends_listeners.get(info.uid));
                    friends_listeners.put(info.uid, databaseReference.child("Friends").child(current_user).child(info.uid).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                            // An existing Friends entry, whatever its value, means the two are
                            // friends; the accept path writes an empty string there.
                            if (dataSnapshot1.exists()){
                                btn_add.setImageResource(R.drawable.ic_check_green);
                                // Disabling the add button makes a tap on a friend row do nothing.
                                lin_add.setEnabled(false);
                                lin_add.setVisibility(View.VISIBLE);
                                lin_del.setVisibility(View.GONE);
                                info.type_req="friends";
                            }else{
                                btn_add.setImageResource(R.drawable.ic_add_user);
                                lin_add.setVisibility(View.VISIBLE);
                                lin_del.setVisibility(View.GONE);
                                info.type_req="no_request";
                                adapterList.set(pos,info);
                                lin_add.setEnabled(true);
                            }
                            notifyDataSetChanged();
                        }

                        // A failed read leaves type_req and the buttons as they were.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    }));
                }

            }

            // If the request read fails, type_req stays empty and the row stays hidden.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));
    }

    /**
     * Detaches every row's request and Friends listener. find_friends calls it in onDestroy.
     */
    public void remove_listeners(){
        // Each listener is removed from the path it was attached to, rebuilt from the same uid.
        for (String uid : request_listeners.keySet())
            databaseReference.child("request").child(current_user).child(uid).removeEventListener(request_listeners.get(uid));
        for (String uid : friends_listeners.keySet())
            databaseReference.child("Friends").child(current_user).child(uid).removeEventListener(friends_listeners.get(uid));
    }

    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    /**
     * Looks up the row's views once per inflated row; onBindViewHolder only updates them.
     */
    class AdapterViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewName;
        private CircleImageView profile_image;
        private ImageView btn_add_freind;private ImageView btn_delete_freind;

        private LinearLayout lin_parent;
        private LinearLayout lin_add_freind;private LinearLayout lin_delete_freind;

        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.txtname_rec);
            profile_image = itemView.findViewById(R.id.profile_image);
            btn_add_freind = itemView.findViewById(R.id.btn_add_freind);
            btn_delete_freind = itemView.findViewById(R.id.btn_delete_freind);
            lin_parent = itemView.findViewById(R.id.lin_parent);
            lin_add_freind = itemView.findViewById(R.id.lin_add_freind);
            lin_delete_freind = itemView.findViewById(R.id.lin_delete_freind);
        }
    }
}
