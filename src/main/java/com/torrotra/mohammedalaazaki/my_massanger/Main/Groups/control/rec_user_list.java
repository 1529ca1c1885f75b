/*
 * Lists the members of one group, and a tap on a row opens an action dialog for that member. The
 * dialog offers delete, block and close. Delete removes group_users/<uid>/<group_id> and then
 * groups/<group_id>/users/<uid>, and each step runs only after the previous one succeeded. Block
 * runs the same two deletions and then writes an entry under groups/<group_id>/block/<uid>, which
 * is the node the blocked-users screen reads. After a successful removal, the entry is taken out
 * of the list shared with the activity, the activity closes if no members remain, and a toast
 * confirms.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.info;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class rec_user_list extends RecyclerView.Adapter<rec_user_list.AdapterViewHolder> {
    private List<info> adapterList;
    private Context c;
    private AlertDialog alertDialog= null;
    private DatabaseReference databaseReference;
    private String group_id;
    /**
     * The same object as c, cast once so the dialog can use the activity's inflater and the screen
     * can be finished; c must be an AppCompatActivity or the constructor throws
     * ClassCastException.
     */
    private AppCompatActivity activity;


    public rec_user_list(Context c, List<info> list, String group_id,DatabaseReference databaseReference) {
        this.c = c;
        this.activity=(AppCompatActivity) c;
        this.adapterList = list;
        this.group_id=group_id;
        this.databaseReference=databaseReference;


    }


    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_user_list, parent, false);
        AdapterViewHolder view_holder = new AdapterViewHolder(view);
        return view_holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        final info info = adapterList.get(position);
        holder.txtname_rec.setText(info.uname);
        // An empty image string shows the ic_user_black drawable instead of loading a URL.
        if (!info.image.isEmpty()) {
            Glide.with(c)
                    .load(info.image)
                    .into(holder.profile_image);
        } else {
            Glide.with(c)
                    .load(R.drawable.ic_user_black)
                    .into(holder.profile_image);
        }
        

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's name and uid together with the adapter's group key.
                add_new_group(info.uname,info.uid,group_id);
            }
        });




    }

    /**
     * Builds a fresh dialog on every tap; its buttons capture uid and group_id, so each dialog
     * acts only on the member it was opened for.
     */
    private void add_new_group(String uname, String uid, String group_id ) {
        AlertDialog alertDialog= new AlertDialog.Builder(activity).create();
        // Back presses and outside touches do not close the dialog; only its three buttons dismiss
        // it.
        alertDialog.setCancelable(false);
        View v=activity.getLayoutInflater().inflate(R.layout.alert_user_list,null);

        Button btn_delete=v.findViewById(R.id.btn_delete_user);
        Button btn_block=v.findViewById(R.id.btn_block);
        Button btn_close=v.findViewById(R.id.btn_close);
        TextView txt_name=v.findViewById(R.id.txt_name_user);




        txt_name.setText(uname);

        btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The per-user group index entry is removed first, and the group's member entry
                // only after that succeeds.
                databaseReference.child("group_users").child(uid).child(group_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure the chain stops silently: no further writes, no list change
                        // and no toast.
                        if (!task.isSuccessful()) return;
                        databaseReference.child("groups").child(group_id).child("users").child(uid).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;
                                // Only the key matters to the block list; the empty-string value
                                // is not read, and this write's completion is not awaited.
                                databaseReference.child("groups").child(group_id).child("block").child(uid).setValue("");
                                // Matches by uid with equals, so the entry is found even if its
                                // position changed while the writes ran.
                                for (int i=0;i<adapterList.size();i++){
                                    if (adapterList.get(i).uid.equals(uid)){
                                        adapterList.remove(i);
                                        notifyDataSetChanged();
                                        // Once the last member row is removed, the screen closes.
                                        if (adapterList.size()==0){
                                            activity.finish();
                                        }

                                    }
                                }
                                Toast.makeText(c, "تم حذف المستخدم", Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                });


                // The dialog closes right away, before the writes finish; the outcome shows later
                // through the list and the toast.
                alertDialog.dismiss();
            }
        });
        // The same two-step removal as block, but with no block entry, so the user is only taken
        // out of the group.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                databaseReference.child("group_users").child(uid).child(group_id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        databaseReference.child("groups").child(group_id).child("users").child(uid).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (!task.isSuccessful()) return;

                                for (int i=0;i<adapterList.size();i++){
                                    if (adapterList.get(i).uid.equals(uid)){
                                        adapterList.remove(i);
                                        notifyDataSetChanged();
                                        if (adapterList.size()==0){
                                            activity.finish();
                                        }

                                    }
                                }
                                Toast.makeText(c, "تم حذف المستخدم", Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                });

                alertDialog.dismiss();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });
        // The inflated view is attached before show so the dialog displays the custom layout.
        alertDialog.setView(v);


        // The window exists once create() has run, so the rounded background can be set before
        // show.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alert_rounded);
        alertDialog.show();

    }


    @Override
    public int getItemCount() {
        return adapterList.size();
    }

    class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView txtname_rec;
        private CircleImageView profile_image;
        private LinearLayout lin_menu;




        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            txtname_rec=(TextView) itemView.findViewById(R.id.txtname_rec);
            profile_image=(CircleImageView) itemView.findViewById(R.id.profile_image);
            lin_menu=(LinearLayout) itemView.findViewById(R.id.lin_menu);




        }
    }
}
