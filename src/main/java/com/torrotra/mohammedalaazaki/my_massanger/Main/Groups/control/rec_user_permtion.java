/*
 * Lists group members with a label for each stored permission code in type_req. Tapping a row
 * opens a dialog with radio buttons for codes "0", "1" and "2", preset to the member's current
 * code. The shared field type follows the checked button, and Save writes type to
 * groups/<group_id>/users/<uid>. Only after that write succeeds are the entry and the list
 * updated. The alertDialog field keeps the open dialog so the Save handler can dismiss it, and a
 * second button in the dialog opens the read_permtion activity.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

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

public class rec_user_permtion extends RecyclerView.Adapter<rec_user_permtion.AdapterViewHolder> {
    private List<info> adapterList;
    private Context c;
    /**
     * Holds the dialog created in the row click handler so the Save handler can dismiss it.
     */
    private AlertDialog alertDialog= null;
    private DatabaseReference databaseReference;
    private String group_id;
    private AppCompatActivity activity;
    /**
     * Code to be saved by the open dialog; it is reset to the member's current code each time a
     * dialog opens and is changed by the radio listeners.
     */
    private String type;


    public rec_user_permtion(Context c, List<info> list, String group_id,DatabaseReference databaseReference) {
        this.c = c;
        this.activity=(AppCompatActivity) c;
        this.adapterList = list;
        this.group_id=group_id;
        this.databaseReference=databaseReference;


    }


    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(c).inflate(R.layout.rec_user_permtion, parent, false);
        AdapterViewHolder view_holder = new AdapterViewHolder(view);
        return view_holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
        final info info = adapterList.get(position);
        holder.txtname_rec.setText(info.uname);
        if (!info.image.isEmpty()) {
            Glide.with(c)
                    .load(info.image)
                    .into(holder.profile_image);
        } else {
            Glide.with(c)
                    .load(R.drawable.ic_user_black)
                    .into(holder.profile_image);
        }
        // type_req must be non-null, which control_list ensures only in mode 2; codes outside "0"
        // to "3" leave txt_permtion as it was.
        if (info.type_req.equals("0")){
            holder.txt_permtion.setText("عضو");
        }
        else if (info.type_req.equals("1")){
            holder.txt_permtion.setText("عضو متقدم");
        }
        else if (info.type_req.equals("2")){
            holder.txt_permtion.setText("مشرف");
        }
        else if (info.type_req.equals("3")){
            // Code "3" gets a label here, but the dialog has no radio button for it, so it can be
            // shown but not chosen.
            holder.txt_permtion.setText("رئيس");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder b=new AlertDialog.Builder(c);
                View v2= LayoutInflater.from(c).inflate(R.layout.alert_user_permtion,null);
                RadioButton rdio_user=v2.findViewById(R.id.rdio_user );
                RadioButton rdio_advance=v2.findViewById(R.id.rdio_advance_user);
                RadioButton rdio_moshref=v2.findViewById(R.id.rdio_moshref);
                CircleImageView profile_image=v2.findViewById(R.id.profile_image);
                TextView tv_name=v2.findViewById(R.id.txt_name_user);
                TextView save=(TextView) v2.findViewById(R.id.save);
                TextView read_peimtion=(TextView) v2.findViewById(R.id.read_peimtion);
                // The dialog reads the entry at the position captured at bind time; info refers to
                // the same entry.
                tv_name.setText(adapterList.get(position).uname);
                if (!adapterList.get(position).image.isEmpty()) {
                    Glide.with(c)
                            .load(adapterList.get(position).image)
                            .into(profile_image);
                } else {
                    Glide.with(c)
                            .load(R.drawable.ic_user_black)
                            .into(profile_image);
                }
                // For code "3" no radio is checked; type still starts as "3", so saving without a
                // choice rewrites "3".
                if (info.type_req.equals("0")){
                    rdio_user.setChecked(true);
                }
                else if (info.type_req.equals("1")){
                    rdio_advance.setChecked(true);

                }
                else if (info.type_req.equals("2")){
                    rdio_moshref.setChecked(true);
                }
                // Worked case: a member at "1" opens with rdio_advance checked and type "1";
                // tapping rdio_moshref sets type to "2", and Save writes "2".
                type=adapterList.get(position).type_req;
                // Listeners are attached after the preset check, so presetting does not fire them;
                // each one acts only when its button becomes checked.
                rdio_advance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            type="1";
                        }
                    }
                });
                rdio_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            type="0";
                        }
                    }
                });
                rdio_moshref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            type="2";
                        }
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice dialog closes first, and a progress dialog covers the
                        // database write.
                        alertDialog.dismiss();
                        ProgressDialog progressDialog= new ProgressDialog(c);
                        progressDialog.setTitle("الرجاء الأنتظار قليلا");
                        progressDialog.setMessage("جاري اعداد صلاحية المستخدم");
                        progressDialog.show();
                        // Writes the code as a string into the same node whose keys control_list
                        // reads for modes 1 and 2.
                        databaseReference.child("groups").child(group_id).child("users").child(adapterList.get(position).uid).setValue(type).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The list shows the new permission only once it is stored.
                                if (task.isSuccessful()) {
                                    adapterList.get(position).type_req=type;
                                    notifyDataSetChanged();
                                }
                                // The progress dialog closes whether the write succeeded or
                                // failed.
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
                read_peimtion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens read_permtion with no extras.
                        c.startActivity(new Intent(c,read_permtion.class));
                    }
                });


                b.setView(v2);
                // Stored in the field before show, so the Save click can find it to dismiss.
                alertDialog=b.create();
                alertDialog.show();

            }
        });

    }






    @Override
    public int getItemCount() {
        // Counts the activity's shared list, which grows as profile reads complete.
        return adapterList.size();
    }

    class AdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView txtname_rec,txt_permtion;
        private CircleImageView profile_image;
        private LinearLayout lin_menu;




        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            txtname_rec=(TextView) itemView.findViewById(R.id.txtname_rec);
            txt_permtion=(TextView) itemView.findViewById(R.id.txt_permtion);
            profile_image=(CircleImageView) itemView.findViewById(R.id.profile_image);
            lin_menu=(LinearLayout) itemView.findViewById(R.id.lin_menu);



        }
    }
}
